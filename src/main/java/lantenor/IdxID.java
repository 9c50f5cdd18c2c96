/*
 * Stands for the point index, named "[i]"; all IdxID objects are equal.
 */
package lantenor;

public class IdxID extends VarID {
	public VarID doclone() { return new IdxID(); }
	public String get_name() { return "[i]"; }

	public boolean equals(Object obj) {
		return (obj != null)
			&& (obj instanceof IdxID);
	}
}
