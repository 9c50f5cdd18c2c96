/*
 * Overrides the RunMultiple hooks so each only prints its own name; init returns -1 and step
 * returns false.
 */
package elvimex;

public class RunCheckDT extends RunMultiple {

	private int sym_index;
	private double op;
	private int exceptions;

	public RunCheckDT(Document d) {
		super(d);

		// Only the single-document constructor calls var_imeth on the model.
		model.var_imeth();
	}

	public RunCheckDT(Document d, Run r) {
		super(d, r);
	}

	@Override
	protected int init() {
		System.out.println("RunCheckDT.init()");
		return -1;
	}

	@Override
	protected boolean step() {
		System.out.println("RunCheckDT.step()");
		return false;
	}

	@Override
	protected void finish() {
		System.out.println("RunCheckDT.finish()");
	}
}
