/*
 * List item that holds its own YVarID built from a VarID or another YVarID, plus an index, and
 * whose label and string form are that variable's name.
 */
package elvimex;

import lantenor.ODItem;
import lantenor.VarID;
import lantenor.YVarID;

public class YItem extends ODItem {
    public YVarID yvarid;
    /**
     * Stored as passed and exposed only through get_idx.
     */
    private int idx;

    public YItem(VarID v, int i){
        this.yvarid = new YVarID(v);
        this.idx = i;
    }

    public YItem(YVarID v, int i){
        this.yvarid = new YVarID(v);
        this.idx = i;
    }

    public int get_idx(){
        return idx;
    }

    public YVarID getYVarID () {
        return yvarid;
    }
    
    public String get_label () {
        return yvarid.get_name();
    }

    public String toString () {
        return get_label();
    }
    
}
