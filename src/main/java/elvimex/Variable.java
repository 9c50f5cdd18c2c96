/*
 * Describes one model variable by name and model index, plus flags the GUI uses to decide how the
 * variable is shown.
 */
package elvimex;

import WellaVan.Model;

import lantenor.ODItem;

public class Variable extends ODItem implements Cloneable {
    public String name;
    public int modelIdx;

    // fields used by GUI presentation.

    public boolean buttonIsDisplayed = false;
    public boolean isVisible = false;
    public boolean isRightYAxis = false;
    public boolean xAxis = false;
    public int dimensions = 0;

    public Variable (String name, int modelIdx) {
        this.name = name;
        this.modelIdx = modelIdx;
    }
    
    /**
     * Takes the name and initial visibility from the model entry at index i; the other display
     * flags keep their defaults.
     */
    public Variable (Model m, int i) {
        modelIdx = i;
        name = m.getname(i);
        isVisible = m.isdisplay(i);
    }

    /**
     * Public override that delegates to the superclass clone, which Cloneable permits to return a
     * copy.
     */
    public Object clone () throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString () {
        return name;
    }

    public String get_label () {
        return name;
    }
}
