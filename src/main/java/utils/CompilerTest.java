/*
 * Compiles model text with WellaVan.Model, runs it once, and records the outcome as a result enum
 * plus an error string. The default model is a tiny Euler system. The fast and xstop settings, and
 * the model text, must be set before run. It implements Runnable so it can be run on its own
 * thread; results are read afterwards through the getters.
 */
package utils;

import WellaVan.Model;

public class CompilerTest implements Runnable {
	private String testmodel = "method euler starttime = 0 stoptime = 2 dt = 1 init a = 0 d/dt (a) = 0";
	private boolean fast = true;

	public static enum compilerResult {
		SUCCESS,
		COMPILE_FAILED,
		RUN_FAILED,
		UNRUN
    };
	
	private String error = "Not run yet.";
	private compilerResult result = compilerResult.UNRUN;
	/**
	 * Holds only the compile outcome; it stays true even when the run step fails.
	 */
	private boolean success;
	private boolean xstop = true;

	public String getError()
	{
		return error;
	}

	public boolean getSuccess()
	{
		return success;
	}

	public compilerResult getResult()
	{
		return result;
	}
	
	public void setFast(boolean b)
	{
		fast = b;
	}

	public void setXstop(boolean b)
	{
		xstop = b;
	}

	public void setModel(String text)
	{
		testmodel = text;
	}

	public void run()
	{
		run(testmodel, fast);
	}

	/**
	 * Result is SUCCESS only when compile succeeds, the run leaves error() null, and at least one
	 * point comes back. Each failure sets the error text and returns early.
	 */
	private void run(String modeltext, boolean isfast)
	{
		WellaVan.Model m = new WellaVan.Model();
		success = m.compile(modeltext, isfast);
		if (!success) {
			error = m.error();
			result = compilerResult.COMPILE_FAILED;
			return;
		}
		
		m.set_xstop(xstop);
		// Asks for two variables: the symbol named "time" and the last symbol in the table.
		int[] vars = new int[2];
		vars[0] = m.findsym("time");
		vars[1] = m.countsym() - 1;
		int npts = m.run(vars, false);
		if (m.error() != null) {
			error = m.error();
			result = compilerResult.RUN_FAILED;
			return;
		}
		if (npts <= 0) {
			error = "Model returned no points.";
			result = compilerResult.RUN_FAILED;
			return;
		}
		error = "";
		result = compilerResult.SUCCESS;
	}
}
