/*
 * Batch-run contract: takes a thread count, reports run count and mode, and finishes.
 */
package elvimex;

public interface CustomBatchRun
{
	public void setParameters(int threads);
	public int getNumberOfRuns();
	public int getMode();
	public void finish();
}
