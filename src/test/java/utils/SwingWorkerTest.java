/*
 * One test starts a SwingWorker whose construct loops until it is interrupted, then checks the
 * value construct returned, and that finished ran on the event thread and saw that value.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SwingWorkerTest {

	/** As in RunDialog: interrupt() ends the polling loop, and finished() reads its result. */
	@Test
	void interruptedWorkerFinishesOnEventThreadWithItsResult() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		String[] seen = new String[1];
		SwingWorker w = new SwingWorker() {
			public Object construct() {
				try {
					while (true)
						Thread.sleep(20);
				} catch (InterruptedException e) {
					return "Interrupted";
				}
			}

			public void finished() {
				seen[0] = SwingUtilities.isEventDispatchThread() + " " + get();
				done.countDown();
			}
		};
		w.start();
		// construct sleeps in a loop, so only this interrupt ends it.
		w.interrupt();
		// get returns the value that construct returned from its catch.
		assertEquals("Interrupted", w.get());
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("true Interrupted", seen[0]);
	}
}
