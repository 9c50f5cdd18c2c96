package utils.math;

/**
 * One variable of a minimization: its name, bounds, current value, the value at the start of the
 * current step (valLeft), and the first and second derivatives the minimizers keep for it.
 */
public class MinimizerVariable {

    public String name;
    public double val;
    public double valLeft;
    public double min;
    public double max;
    public double grad1 = 0;
    public double grad2 = 0;

    public MinimizerVariable(String name, double initial, double min, double max) {
        this.name = name;
        this.val = initial;
        // valLeft starts equal to val, so the first step begins at the initial value. min and max
        // are not enforced here.
        this.valLeft = initial;
        this.min = min;
        this.max = max;
    }
}
