/*
 * Reads a text field and parses it as a double, turning parse failures and infinite values into an
 * InputError that carries the field.
 */
package lantenor;

import javax.swing.JTextField;

public class input {
  public static String string_input(JTextField f) {
    return f.getText();
  }
  public static double float_input(JTextField f) throws InputError {
    double val;
    try {
           val=Double.parseDouble(string_input(f));
    }
    catch (Exception ex) {
      throw new InputError(f,ex.getMessage());
    }
    if (Double.isInfinite(val)){
        throw new InputError(f,"value is not finite");
    }
    return val;
  }
}
