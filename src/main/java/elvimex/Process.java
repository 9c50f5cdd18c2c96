/*
 * Runnable whose run does nothing and whose progress always returns zero.
 */
package elvimex;

public class Process implements Runnable {
	public Process() {
	}

	public void run() {
	}

	protected long progress() {
		return 0;
	}
}
