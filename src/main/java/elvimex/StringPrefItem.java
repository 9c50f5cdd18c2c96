/*
 * A labelled text field that edits one string preference, stored in a shared Properties table
 * under fullname, with a default written when the key is missing.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

public
class
StringPrefItem extends PrefItem implements ActionListener
	{
	protected JTextField jTextField1 = new JTextField();
	JLabel myLabel = new JLabel();
	String defaultValue;

public
StringPrefItem(Properties props, String category, String name, String _defaultValue)
	{
	super(props, category, name);
	defaultValue = _defaultValue;

	add(myLabel);
	add(jTextField1, null);
	jTextField1.setMinimumSize(new Dimension(30, 23));
	jTextField1.setPreferredSize(new Dimension(60, 23));
	jTextField1.setText("");
	myLabel.setText(Util.convertToDisplay(name));
	// Stores the default under fullname at construction, replacing any value the key already held.
	putDefault();
	jTextField1.addActionListener(this);
	}

public void
setChanged()
	{
	super.setChanged();
	// The label turns red while the base class reports changed and black otherwise.
	if ( changed ) myLabel.setForeground(Color.red);
	else myLabel.setForeground(Color.black);
	}

public void
init()
	{
	// A missing key both shows the default and writes it back, so the table holds a value for this
	// key afterwards.
	String str = (String)props.get(fullname);
	String curValue;
	if ( str == null )
		{
		curValue = defaultValue;
		putDefault();
		}
	else curValue = str;
	jTextField1.setText(""+curValue);
	}

public void
putDefault()
	{
	props.put(fullname, defaultValue);
	}

public String
getGuiValue()
	{
	return jTextField1.getText();
	}

public void
applyChange()
	{
	props.put(fullname, jTextField1.getText());
	super.applyChange();
	}

public void
setValue(String value)
	{
	// Writes straight to the properties without touching the text field, so the field keeps its
	// old text until init runs again.
	props.put(fullname, value);
	super.applyChange();
	}

}
