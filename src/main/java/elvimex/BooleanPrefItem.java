/*
 * Preference entry shown as a checkbox that stores its value as "true" or "false" text in a shared
 * Properties object under fullname. The constructor writes the default in straight away; init
 * loads the stored value or restores the default, and applyChange copies the checkbox state back.
 */
package elvimex;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.JCheckBox;

public class BooleanPrefItem extends PrefItem {
	boolean defaultValue;
	JCheckBox cb;

	public BooleanPrefItem( Properties props, String category, String name, boolean defaultValue ) {
		super(props,category,name);
		this.defaultValue = defaultValue;
		cb = new JCheckBox(Util.convertToDisplay(name),defaultValue);
		setLayout( new FlowLayout(FlowLayout.LEFT) );
		add(cb);
		putDefault();
		cb.addActionListener(this);
	}

	public void setChanged() {
		super.setChanged();
		if ( changed )
			cb.setForeground(Color.red);
		else
			cb.setForeground(Color.black);
	}

	public void init() {
		String value = (String)props.get(fullname);
		if ( value != null ) {
			// Any stored text other than "true" unchecks the box.
			cb.setSelected( value.equals("true") );
		}
		else {
			cb.setSelected(defaultValue);
			putDefault();
		}
	}

	public void putDefault() {
		props.put(fullname,Boolean.valueOf(defaultValue).toString());
	}

	public String getGuiValue() {
		return Boolean.valueOf( cb.isSelected() ).toString();
	}

	public void applyChange() {
		props.put(fullname,Boolean.valueOf( cb.isSelected() ).toString());
		super.applyChange();
	}

}
