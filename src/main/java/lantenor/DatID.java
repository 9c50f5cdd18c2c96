/*
 * Identifies a variable by dataset name; two DatIDs are equal when their names match, and the
 * manager is used only to build clones.
 */
package lantenor;

import elvimex.DatasetManager;

public class DatID extends VarID {
	public DatID(DatasetManager m, String nam) {
		dsm = m; name = nam;
	}
	public VarID doclone() { return new DatID(dsm, name); }
	public String get_name() { return name; }
	public void setName(String name) { this.name = name; }

	public boolean equals(Object obj) {
		if (obj == null
		||  obj instanceof DatID == false)
			return false;

		DatID did = (DatID) obj;
		return (did != null)
			&& did.name.equals(get_name());
	}
	public String get_id() { return name; }

	private DatasetManager dsm;
}
