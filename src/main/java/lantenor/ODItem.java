/*
 * Base for labelled items with an enable flag that starts true.
 */
package lantenor;

public abstract class ODItem {
	public boolean get_enable() { return en; }
	public void set_enable(boolean e) { en = e; }
	public abstract String get_label();
	private boolean en = true;
}
