/*
 * Preference row that edits one integer setting: a label and a formatted text field bound to the
 * Properties entry under fullname. init loads the stored string into the field, writing the
 * default when none exists. applyChange parses the field and stores the result. Every key event in
 * the field refreshes the changed flag, which setChanged shows as a red label.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.Properties;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class IntegerPrefItem extends PrefItem implements KeyListener {
  int defaultValue;
  private DecimalFormat   df = new DecimalFormat("#########0");
  protected JFormattedTextField jTextField1 = new JFormattedTextField(df);
  JLabel myLabel = new JLabel();
  public IntegerPrefItem(Properties props, String category, String name, int defaultValue) {
    super(props, category, name);
    this.defaultValue = defaultValue;
    add(myLabel);
    add(jTextField1, null);
    jTextField1.setMinimumSize(new Dimension(30, 23));
    jTextField1.setPreferredSize(new Dimension(60, 23));
    jTextField1.setText("");
    myLabel.setText(Util.convertToDisplay(name));
    // Seeds props with the default as soon as the item is built.
    putDefault();
    jTextField1.addKeyListener(this);
  }
  public void setChanged() {
    super.setChanged();
    if (changed) {
      myLabel.setForeground(Color.red);
    }
    else {
      myLabel.setForeground(Color.black);
    }
  }
  public void keyTyped(KeyEvent ke) {
    setChanged();
  }
  public void keyReleased(KeyEvent ke) {
    setChanged();
  }
  public void keyPressed(KeyEvent ke) {
    setChanged();
  }
  public String getCurValue() {
    return (String) props.get(fullname);
  }
  public String getGuiValue() {
    return jTextField1.getText();
  }
  public void init() {
    // Values are kept in props as decimal strings.
    String str = (String) props.get(fullname);
    int curValue;
    if (str == null) {
      curValue = defaultValue;
      putDefault();
    }
    else
      curValue = Integer.parseInt(str);
    jTextField1.setText("" + curValue);
  }
  public void putDefault() {
    props.put(fullname, ((Integer) defaultValue).toString());
  }
  public void applyChange() {
    // Integer.parseInt throws NumberFormatException on empty or non-integer text, and in that case
    // nothing is stored.
    int value = Integer.parseInt(jTextField1.getText());
    props.put(fullname, "" + value);
    super.applyChange();
  }
}
