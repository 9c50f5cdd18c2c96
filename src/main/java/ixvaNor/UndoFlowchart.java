/*
 * Undo step that swaps the page's entry list between a before snapshot and an after snapshot.
 * Connectors point to their ends by object reference, so the constructor records each connector's
 * end names. Undo or redo installs a snapshot, then rebuilds those references by looking the names
 * up in that same list. It also re-registers name entries and readjusts links before repairing the
 * view.
 */
package ixvaNor;

import java.util.Vector;

import elvimex.Undoable;

public class UndoFlowchart extends Undoable {

private Vector<PageEntry> before;
private Vector<PageEntry> after;

 private PageView view;

 public String getText()
   {
     return "flowchart";
   }


  public PageEntry search(Vector<PageEntry> entries, String target) {
    // This is a linear scan that returns the first entry whose name equals target; a null target
    // or no match gives null.
    PageEntry pe = null;
    for (int i = 0; i < entries.size(); i++) {
      pe = entries.elementAt(i);
      String name = pe.getName();
      if (name != null && name.equals(target)) {
        return pe;
      }
    }
    return null;
  }

  private void updateNamesFromPageEntries(Vector<PageEntry> entries) {
    for (int i = 0; i < entries.size(); i++) {
        PageEntry pe = entries.elementAt(i);
        if (pe instanceof Connector) {
          Connector con = (Connector) pe;
          // The name is copied so each snapshot keeps its own record of the connector's ends.
          if (con.fromPe != null && con.fromPe.getName() != null)
            con.fromName = new String(con.fromPe.getName());
          if (con.toPe != null && con.toPe.getName() != null)
            con.toName = new String(con.toPe.getName());
        }
    }
  }

  private void updatePageEntriesFromNames(Vector<PageEntry> entries) throws Exception {
    PageEntry pe;
    for (int i=0; i<entries.size(); i++) {
        pe = entries.elementAt(i);
        if (pe instanceof Connector) {
          Connector con = (Connector)pe;
          con.fromPe = search(entries, con.fromName);
          con.toPe = search(entries, con.toName);
        }
        if (pe.nameEntry != null)
          view.modelInfo.addEntry(pe.nameEntry);
    }
    // This pass runs only after every connector in the list has had both ends resolved.
    for (int i=0; i<entries.size(); i++) {
      pe = entries.elementAt(i);
      pe.readjustLinks();
    }

  }

  public void dump(Vector<PageEntry> entries) {
    for (int i = 0; i < entries.size(); i++) {
      PageEntry pe = entries.elementAt(i);
      pe.dump();
    }
  }

 public UndoFlowchart(PageView view, Vector<PageEntry> before, Vector<PageEntry> after)
   {
    this.view = view;

    this.before = before;
    // Names are recorded now, while the connector references in each snapshot still point at their
    // ends.
    updateNamesFromPageEntries(this.before);

    this.after = after;
    updateNamesFromPageEntries(this.after);
   }

 public void undo() {
   try {
   view.modelInfo.setEntries(before);
   updatePageEntriesFromNames(this.before);
   view.repair();
   } catch (Exception e) {}
 }
 public void redo() {
 try {  
   view.modelInfo.setEntries(after);
   updatePageEntriesFromNames(this.after);
   view.repair();
 } catch (Exception e) {}
 }

}
