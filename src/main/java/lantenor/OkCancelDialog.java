/*
 * Accept and dismiss callbacks for a dialog; FocusTextField calls OnOK on Enter.
 */
package lantenor;

public interface OkCancelDialog {
	public void OnOK();
	public void OnCancel();
}
