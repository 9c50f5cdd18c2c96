/*
 * Holds an optional VarID as its own doclone copy. With no id it has an empty name, is not valid
 * and yields no SymID.
 */
package lantenor;

public class XVarID
{
   protected VarID vid = null;
   
   public XVarID()
   { vid = null; }
   
   public XVarID(VarID v)
   { vid = v.doclone(); }
   
   public XVarID(XVarID x)
   {
      if ( x.vid != null )
         this.vid = x.vid.doclone();
   }
   
   public String get_name()
   {
      if ( vid != null )
         return vid.get_name();
      return "";
   }
   
   /**
    * Compares through the argument's id, so x must hold one.
    */
   public boolean match(XVarID x)
   {
      return x.vid.equals(this.vid);
   }
   
   public VarID getVarID()
   {
      return vid;
   }
   
   public SymID get_SymID()
   {
      if ( this.vid instanceof SymID )
      {
         return (SymID)this.vid;
      }
      return null;
   }
   
   public boolean valid()
   { return vid != null; }
}
