/*
 * Arc connection tool that allows links only between converters, flows and reservoirs. It refuses
 * a link that would create a cycle or repeat an existing connection.
 */
package ixvaNor;

 class ArcTool extends ConnectorTool {
 
public ArcTool (Toolbar tb){
 super ("arc", tb);
}

protected boolean canConnect (PageEntry from, PageEntry to) throws Exception {
 String err = null;
 
 // A null end also falls into the "is not permitted" case.
 if ((from == null || to == null) || !((from.isConverter() || from.isFlow() || from.isReservoir()) && (to.isConverter() || to.isFlow() || to.isReservoir()))) 
  err = "is not permitted";
 else if (from.getOriginal().dependsOn (to.getOriginal()))
  err = "would create a circular reference";
 else if (from.getOriginal().connectedTo (to.getOriginal()))
  err = "already exists";
 // Any refusal shows a drag alert naming both ends, using "nothing" for a missing end, and returns
 // false.
 if (err != null){
  StringBuffer msg = new StringBuffer ("Arc connection from \"");
  msg.append (from != null ? from.getName() : "nothing");
  msg.append ("\" to \"");
  msg.append (to != null ? to.getName() : "nothing");
  msg.append ("\" ");
  msg.append (err);
  
  app.getVm().dragAlert1 (myToolbar.view.modelInfo.getModelPanel(), msg.toString());
  return false;
 }
 return true;
}
}
