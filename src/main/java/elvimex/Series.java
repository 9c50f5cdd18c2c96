/*
 * Describes the parameter values of a run sweep. The values are spread over numRuns runs in one of
 * three ways: linear interpolation, geometric interpolation, or an explicit array. value(i)
 * computes the value for run i. saveMe and loadMe write and read the same <Series> text block.
 */
package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Series
{
    public static final int ARITHMETIC = 0;
    public static final int GEOMETRIC  = 1;
    public static final int ARRAY      = 2;

    public static final int mrm_separate = 0;
    public static final int mrm_mean = 1;
    public static final int mrm_meansd = 2;
    public static final int mrm_count = 3;

    /**
     * Stays -1 unless a constructor sets it. value returns -1.0 for any type other than the three
     * listed.
     */
    public int seriesType    = -1;
    public int numRuns;
    public double initialValue;
    public double finalValue;
    private double[] paramValues;

    public Series (int seriesType,
                   int numRuns,
                   double initialValue,
                   double finalValue)
    {
        this.seriesType    = seriesType;
        this.numRuns       = numRuns;
        this.initialValue  = initialValue;
        this.finalValue    = finalValue;
    }
    public Series (double[] paramValues)
    {
        seriesType = ARRAY;
        this.paramValues = paramValues;
        this.numRuns = paramValues.length;
    }
    /**
     * Index i runs from 0 to numRuns-1. For example, arithmetic 0..10 over 3 runs gives 0, 5, 10.
     * Geometric 1..100 over 3 runs gives 1, 10, 100. A single run takes initialValue.
     */
    public double value(int i) {
        double v=-1.0;
        // Keeps the divisor at least 1, so a single run avoids dividing by zero and i=0 yields
        // initialValue.
        int e = Math.max(numRuns-1, 1);
        // Geometric mode interpolates the logarithms of the magnitudes and then reapplies the sign
        // of initialValue. For example, -1 to -100 over 3 runs gives -1, -10, -100.
        double sign = initialValue<0.0?-1.0:1.0;
        if(seriesType == ARITHMETIC) {
              v=(i*finalValue+(e-i)*initialValue)/e;
        }else if(seriesType == GEOMETRIC) {
              v=i*Math.log(Math.abs(finalValue))+(e-i)*Math.log(Math.abs(initialValue));
              v=Math.exp(v/e);
              v=v*sign;
            }
      else if(seriesType ==  ARRAY) {
        v = paramValues[i];
      }
      return v;
    }
    public void saveMe(BufferedWriter bw) throws IOException {
        // Writes "<Series>", then one data line, then "</Series>". An arithmetic series with 3
        // runs from 0 to 10 writes "0 3 0.0 10.0". An array writes the type, its length and each
        // value, as in "2  3 1.0 2.0 5.0".
        bw.write("<Series>\n"+seriesType+ " ");
        if(seriesType == ARRAY) {
          bw.write(" "+ paramValues.length);
          for(double v : paramValues)
            bw.write(" "+v);
        }else{
          bw.write(numRuns+ " "  + initialValue + " " + finalValue);
        }
        bw.write("\n</Series>\n");
    }
    /**
     * The caller must already have consumed the "<Series>" line. This method reads the data line,
     * then reads and discards the closing line. The token order matches saveMe: the type, then the
     * run count or array length.
     */
    public static Series loadMe(LineNumberReader br)
        throws IOException,java.util.NoSuchElementException {
        String line=br.readLine();
        StringTokenizer st = new StringTokenizer(line);
        int seriesType = Integer.parseInt(st.nextToken());
        int numRuns =  Integer.parseInt(st.nextToken());

        double initialValue=0.0;
        double finalValue=0.0;
        if(seriesType == ARRAY) {
          double paramValues[] = new double[numRuns];
          // If the line has fewer values than the declared count, the remaining entries stay 0.0.
          for(int i=0;st.hasMoreTokens() && i<numRuns;i++) {
            paramValues[i] = Double.parseDouble(st.nextToken());
          }
          line = br.readLine();
          return new Series(paramValues);
        }else{
          initialValue = Double.parseDouble(st.nextToken());
          finalValue =  Double.parseDouble(st.nextToken());
          line = br.readLine();
          return new Series(seriesType,numRuns,initialValue,finalValue);
        }
    }
}
