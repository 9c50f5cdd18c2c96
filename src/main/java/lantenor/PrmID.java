/*
 * Identifies a model parameter by symbol index, with its name from ModelUtils.parm_name; equality
 * compares indices only, ignoring the model.
 */
package lantenor;

import WellaVan.Model;

import elvimex.ModelUtils;

public class PrmID extends VarID {
	public PrmID(Model m, int s) {
		model = m;
		symidx = s;
	}
	public VarID doclone() { return new PrmID(model, symidx); }
	public String get_name() { return ModelUtils.parm_name(model, symidx); }

	public boolean equals(Object obj) {
		if (obj != null
		&&  obj instanceof PrmID) {
			PrmID p = (PrmID) obj;
			return p.symidx == symidx;
		}
		return false;
	} 
}
