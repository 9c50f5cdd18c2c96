/*
 * Holds the optimise settings, namely the selected parameters, the minimise expression and the
 * tolerance, and writes or reads them as a tagged text block. saveMe writes an opening tag, a
 * tolerance line, an expression line, each parameter through OptParm.saveMe, and a closing tag.
 * loadMe reads the same order but starts at the tolerance line, so the caller must already have
 * consumed the opening tag.
 */
package elvimex.services;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.OptParm;

public class OptimizeInfo
{
  public Vector<OptParm> paramSelected = new Vector<OptParm>(); //Guess vars

  /**
   * Saved and loaded as one line, so an expression containing a newline would not load back the
   * same.
   */
  String minimizeExpression = "";

  public double tolerance;

  public void saveMe(BufferedWriter bw) throws IOException
  {
    bw.write("<optimizeInfo>\n");
    bw.write(tolerance + "\n");
    bw.write(minimizeExpression + "\n");
    if (!paramSelected.isEmpty())
    {
      for (OptParm gp : paramSelected)
      {
        gp.saveMe(bw);
      }
    }
    bw.write("</optimizeInfo>\n");
  }

  public void loadMe(LineNumberReader br) throws IOException, NoSuchElementException
  {
    String line = br.readLine();
    StringTokenizer st = new StringTokenizer(line);
    tolerance = Double.parseDouble(st.nextToken());

    minimizeExpression = br.readLine(); //read minimize expression

    // Lines whose first token is <OptParm> load one parameter, any other line is skipped, and the
    // loop ends at </optimizeInfo>; a blank line makes nextToken throw NoSuchElementException.
    while (true)
    {
      line = br.readLine();
      st = new StringTokenizer(line);
      String tok = st.nextToken();
      if ("<OptParm>".equals(tok))
      {
        OptParm gp = OptParm.loadMe(br);
        if (gp != null)
          paramSelected.addElement(gp);
      }
      else if ("</optimizeInfo>".equals(tok))
        return;
    }
  }
}
