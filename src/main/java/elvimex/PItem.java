/*
 * Ties a parameter name to a model, for use in lists. toString shows the model's label when the
 * name resolves to a symbol, otherwise the raw name, and null when there is no model.
 */
package elvimex;

import WellaVan.Model;

import lantenor.ODItem;

public class PItem extends ODItem {
    public String name;
		private Model model;

    public PItem(Model m, String name) {
	model = m;
	this.name = name;
    }
    public String toString() { return get_label(); }
    public String get_label() {
	if (model != null) {
	    int symidx = model.findsym(name);
	    String label = name;
	    if (symidx >= 0) {
		label = ModelUtils.parm_name(model, symidx);
	    }
	    return label;
	}
	return null;
    }
    public String getName(){return name;}
}
