/*
 * Holds one minimizer parameter: its name, lower and upper bound, and two starting guesses. The
 * public constructor derives these from a model symbol, while loadGuessParam rebuilds them from
 * the text line written by saveMe.
 */
package elvimex.services;

import WellaVan.Model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import elvimex.parm_info;

/**
 * a class that holds information about a parameter
 * what is it?  what are its limits?  and what are some initial guesses?
 */
public class GuessParam {
    private Model model;
    private String name;
    private double min, max;
    private double guess1, guess2;


    /**
     * Bounds default to -1e100 and 1e100, and the first guess is the parameter's current value in
     * the model.
     */
    public GuessParam(
            Model model,
            parm_info param
    ) {
        this.model = model;
        name = model.getname(param.symidx);
        min = -1e100;
        max = 1e100;
        guess1 = model.getparam(param.symidx);
        // The second guess is 1.5 times the first, e.g. 4.0 gives 6.0; when the two come out
        // equal, as for 0.0, it becomes 1.0 so the guesses differ.
        guess2 = 3.0 * guess1 / 2.0;
        if (guess1 == guess2) guess2 = 1.0;
    }


    private
    GuessParam(
            String name,
            double min,
            double max,
            double guess1,
            double guess2
    ) {
        // Used only by loadGuessParam; the model stays null for parameters built this way.
        this.name = name;
        this.min = min;
        this.max = max;
        this.guess1 = guess1;
        this.guess2 = guess2;
    }


    public String getName() {
        return name;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getGuess1() {
        return guess1;
    }

    public double getGuess2() {
        return guess2;
    }

    public void setMin(double d) {
        min = d;
    }

    public void setMax(double d) {
        max = d;
    }

    public void setGuess1(double d) {
        guess1 = d;
    }

    public void setGuess2(double d) {
        guess2 = d;
    }

    public
    void saveMe(
            BufferedWriter bw
    ) throws IOException {
        // Values go on a single space-separated line between the tags, in the order name, min,
        // max, guess1, guess2.
        bw.write("<guessparam>\n");
        bw.write(name + " " +
                min + " " +
                max + " " +
                guess1 + " " +
                guess2 + "\n");
        bw.write("</guessparam>\n");
    }


    public static
    GuessParam loadGuessParam(
            LineNumberReader br
    ) throws IOException {
        GuessParam gp;
        try {
            // Reads just the one data line, leaving the closing tag line unread.
            String line = br.readLine();
            StringTokenizer st = new StringTokenizer(line);
            String name = st.nextToken();
            double min = Double.parseDouble(st.nextToken());
            double max = Double.parseDouble(st.nextToken());
            double guess1 = Double.parseDouble(st.nextToken());
            double guess2 = Double.parseDouble(st.nextToken());
            gp = new GuessParam(name, min, max, guess1, guess2);
        } catch (NoSuchElementException ex) {
            return null;
        }
        return gp;
    }
}
