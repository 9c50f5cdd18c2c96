/*
 * GridBagConstraints that sets grid position and gap-based insets in one chained call.
 */
package ixvaNor;

import java.awt.GridBagConstraints;

public class GBC extends GridBagConstraints
{
    public GBC(int gap) {
        this.gap = gap;
    }
    
    public void setGap(int gap) {
        this.gap = gap;
    }
    
    /**
     * The gap goes only before cells that are not in the first row or column. Example: gap 4 with
     * cell(0,2) gives left 4 and top 0.
     */
    public GBC cell(int row, int col)
    {
        gridx = col;
        gridy = row;
        insets.left = col > 0 ? gap : 0;
        insets.right = 0;
        insets.top = row > 0 ? gap : 0;
        insets.bottom = 0;
        return this;
    }
    
    /**
     * Right and bottom always get the gap, and left and top get it only in the first column or
     * row. This puts a gap border around the whole grid; with gap 4, bcell(0,0) gives 4 on all
     * sides.
     */
    public GBC bcell(int row, int col)
    {
        gridx = col;
        gridy = row;
        insets.left = col == 0 ? gap : 0;
        insets.right = gap;
        insets.top = row == 0 ? gap : 0;
        insets.bottom = gap;
        return this;
    }
    
    private int gap;
}
