/*
 * Base for a sampling distribution: subclasses draw values through getNextValue and return fresh
 * instances through duplicate. The public fields hold the sampling settings, which are mean,
 * stdDev and the lower and upper bounds. They also hold the name and limit fields that subclasses
 * set and dump prints.
 */
package MonteCarlo;

public abstract class Distribution {
    public abstract double getNextValue(MParam param, int run);
    public abstract Distribution duplicate();
    public void dump() {
        System.out.println("name = " + name);
        System.out.println("showMeanAndStd = " + showMeanAndStd);
        System.out.println("absLowerLimit = " + absLowerLimit);
        System.out.println("defaultLowerLimit = " + defaultLowerLimit);
        System.out.println("defaultUpperLimit = " + defaultUpperLimit);
        System.out.println("absUpperLimit = " + absUpperLimit);
    }
    public String name;
    public boolean showMeanAndStd = true;
    public double absLowerLimit;
    public double defaultLowerLimit;
    public double defaultUpperLimit;
    public double absUpperLimit;
    public double mean = 0;
    public double stdDev = 1;
    /**
     * Defaults of ±1e99 leave the sampling window effectively open until a caller narrows it.
     */
    public double lower = -1.0e99;
    public double upper = 1.0e99;
    public boolean isTruncated = true;
}
