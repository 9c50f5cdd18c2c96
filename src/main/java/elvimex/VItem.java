/*
 * Wraps a VarID in a new XVarID as a list item whose label and string form are that variable's
 * name.
 */
package elvimex;

import lantenor.ODItem;
import lantenor.VarID;
import lantenor.XVarID;

public class VItem extends ODItem {
    public XVarID xvar;

    public VItem (VarID v) {
        this.xvar = new XVarID(v);
    }

    public String get_label () {
        return xvar.get_name();
    }

    public String toString () {
        return get_label();
    }
    
}
