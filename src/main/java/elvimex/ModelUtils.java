/*
 * Static helpers for the model interface. They build a floating-point exception message from bit
 * flags, label model parameters, and parse numbers typed into text fields. They also load a
 * numeric matrix from a text file. load_matrix reads rows of numbers, checks that they form a
 * rectangle of at least two rows and two columns, and returns a Matrix, or null after showing an
 * error dialog.
 */
package elvimex;

import WellaVan.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import lantenor.input;

import utils.math.Matrix;

public class ModelUtils {

    /**
     * Each set bit adds an indented line; flags 5 (bits 1 and 4) give the prefix plus the invalid
     * and zero-divide lines. Higher bits are ignored.
     */
    public static String error_fpex(int flags) {
        String msg = cn.IDS_FPEX_PREFIX;

        if ((flags & 1) != 0)
            msg += "\n     " + cn.IDS_FPEX_INVALID;

        if ((flags & 2) != 0)
            msg += "\n     " + cn.IDS_FPEX_OVERFLOW;

        if ((flags & 4) != 0)
            msg += "\n     " + cn.IDS_FPEX_ZERODIV;

        return msg;
    }//error_fpex

    public static String parm_name(Model model, int sym) {
        String name;

        // Example: a variable named x gives "INIT x"; any other symbol gives just its name.
        if (model.isvar(sym)) {
            name = "INIT " + model.getname(sym);
        } else {// not isvar
            name = model.getname(sym);
        }

        return name;
    }//parm_name

    /**
     * On a parse failure with msg true, the field is focused and an invalid-expression message is
     * shown; the exception is rethrown in either case.
     */
    public static double eval_field(JTextField field, boolean msg) throws Exception {
        double x = 0;

        try {
            x = ModelUtils.eval_expr(input.string_input(field));

            if (Double.isInfinite(x)) {
                String err = cn.IDS_EXPR_NONFINITE;
            }
        } catch (Exception ex) {
            String err = cn.IDS_EXPR_INVALID;
            if (msg) {
                field.select(0, -1);
                field.requestFocus(true);
                JOptionPane.showMessageDialog(field, err);
            }
            throw ex;
        }

        return x;
    }//eval_field

    public static double eval_expr(String text) {
        // Accepts only a plain numeric literal, with surrounding whitespace trimmed; text such as
        // "1+2" throws NumberFormatException.
        return Double.parseDouble(text);
    }//eval_expr

    public static Matrix load_matrix(String filename) {
        int numCols = 0;
        // Counts every line read, blank ones included, so the error message refers to the file's
        // own line.
        int lineNumber = 0;

        try (BufferedReader in = new BufferedReader(new FileReader(new File(filename)))) {

            Vector<Vector<Double>> rows = new Vector<>();
            Vector<Double> buf = new Vector<>();
            String tok;
            String line;
            while ((line = in.readLine()) != null) {
                lineNumber++;

                // Numbers may be separated by spaces, tabs, semicolons or commas.
                StringTokenizer st = new StringTokenizer(line, " \t;,");

                buf = new Vector<>(); // each line is a new matrix row

                int countTokens = st.countTokens();

                //if blank line then skip this line
                if (countTokens == 0)
                    continue; //skip blank line

                while (st.hasMoreTokens()) {
                    tok = st.nextToken();

                    try {
                        double value = Double.parseDouble(tok);

                        buf.add(Double.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        // The first non-numeric token drops the rest of the line: "1 2 x 3" gives
                        // [1, 2], and a text header gives an empty row that is skipped.
                        break;
                    }
                }

                if (buf.size() > 0) {
                    if (rows.size() == 0) {
                        // The first non-empty row fixes the column count; every later row must
                        // match it.
                        numCols = buf.size();
                    } else {
                        //if number of columns is not constant raise exception
                        if (buf.size() != numCols) {
                            throw new Exception("number of columns is not constant");
                        }
                    }

                    rows.addElement(buf); // add new row
                }
            }

            // Fewer than two rows or two columns raise an exception, which is caught below like
            // the others.
            if (rows.size() < 2 || numCols < 2) {
                throw new Exception("file must contain at least two rows and two columns of data");
            }

            //create matrix of the correct dimensions and fill with values
            Matrix mat = new Matrix(rows.size(), numCols);

            for (int row = 0; row < rows.size(); row++) {
                buf = rows.elementAt(row);

                for (int col = 0; col < buf.size(); col++) {
                    Double cell = buf.elementAt(col);

                    mat.set(row, col, cell.doubleValue());
                }
            }

            return mat;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Error importing file at line " + lineNumber + " - " + ex.getMessage());
        }

        return null;
    }//load_matrix
}//ModelUtils
