/*
 * Exposes DefaultTableModel's protected columnIdentifiers vector through a public getter.
 */
package elvimex.services;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class MyDefaultTableModel extends DefaultTableModel
{
    public Vector getColumnIdentifiers()
    {
        return columnIdentifiers;
    }
}
