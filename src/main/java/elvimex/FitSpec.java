package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Specifies the dataset and variable name used for fitting.
 *
 * This object is mutable.  You can change the weight to whatever you want.
 *
 */
public class FitSpec {

    public String svar, dset;
    public double weight;

    /**
     *  Construct a FitSpec object.
     */
    private FitSpec (String sV, String dS, double wt) {
        svar = sV;
        dset = dS;
        weight = wt;
    }


    /**
     *  Construct a FitSpec object with weight 1.0.
     */
    public FitSpec (String dS, String sV) {
        this(sV, dS, 1.0);
    }


    /**
     * For svar "x", dset "d" and weight 1.0 this gives "x: d(1.0)".
     */
    public String getName() {
        return svar + ": " + dset + "(" + weight + ")";
    }



    public void saveMe (BufferedWriter bw) throws IOException {
        bw.write("<FitSpec>\n");
        // One whitespace-separated line in the order dset, svar, weight, which is the order
        // loadFitSpec reads.
        bw.write(dset + " " + svar + " " + weight + "\n");
        bw.write("</FitSpec>\n");
    }


    public static FitSpec loadFitSpec (LineNumberReader br) throws IOException {
        try {
            // Reads only the data line. Fewer than three tokens gives null, and an unparsable
            // weight throws NumberFormatException.
            String line = br.readLine();
            StringTokenizer st = new StringTokenizer(line);
            String datasetName = st.nextToken();
            String varName = st.nextToken();
            double weight = Double.parseDouble(st.nextToken());
            return new FitSpec(varName, datasetName, weight);
        } catch (NoSuchElementException ex) {
            return null;
        }
    }

}
