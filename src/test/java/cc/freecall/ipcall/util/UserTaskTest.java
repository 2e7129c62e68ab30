/*
 * Runs a recording UserTask subclass and checks the order of its hooks and the thread each one
 * runs on. Each hook appends its name and whether it ran on the test's main thread. The test polls
 * the task's status while idling the main looper, because the hooks that follow the background
 * step are delivered on that looper.
 */
package cc.freecall.ipcall.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class UserTaskTest {

	/**
	 * A Vector, because doInBackground appends from another thread.
	 */
	final List<String> calls = new Vector<String>();
	/**
	 * The thread that builds the test instance; the "pre main=true" entry that the first test
	 * expects shows it is the thread the hooks call main.
	 */
	final Thread main = Thread.currentThread();

	class Recorder extends UserTask<String, Void, String> {
		/**
		 * Released once doInBackground has recorded its entry, so the cancel test cancels only
		 * after "background" is in the list.
		 */
		final CountDownLatch started = new CountDownLatch(1);
		long sleep;

		@Override
		protected void onPreExecute() {
			calls.add("pre main=" + (Thread.currentThread() == main));
		}

		@Override
		protected String doInBackground(String... params) {
			calls.add("background main=" + (Thread.currentThread() == main));
			started.countDown();
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				Exceptions.ignore(e);
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			calls.add("post " + result + " main=" + (Thread.currentThread() == main));
		}

		@Override
		protected void onCancelled() {
			calls.add("cancelled main=" + (Thread.currentThread() == main));
		}
	}

	/**
	 * Tries up to 500 times, sleeping 10 ms and then idling the main looper, about 5 seconds in
	 * all; on timeout it returns without failing and leaves the failure to the assertions.
	 */
	static void waitFinished(UserTask<?, ?, ?> task) throws InterruptedException {
		for (int i = 0; i < 500 && task.getStatus() != UserTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void runsTheHooksInOrderOnTheirThreads() throws Exception {
		Recorder task = new Recorder();
		assertEquals(UserTask.Status.PENDING, task.getStatus());
		task.execute("x");
		waitFinished(task);
		assertEquals(Arrays.asList("pre main=true", "background main=false", "post x main=true"), calls);
		assertEquals(UserTask.Status.FINISHED, task.getStatus());
	}

	@Test
	public void cancelCallsOnCancelledInsteadOfOnPostExecute() throws Exception {
		Recorder task = new Recorder();
		// A 10-second sleep keeps doInBackground running while cancel is called.
		task.sleep = 10000;
		task.execute("x");
		task.started.await(5, TimeUnit.SECONDS);
		// The expected list has "cancelled" where "post" would be, so no onPostExecute may follow
		// a cancel, even though doInBackground still returns normally after its sleep ends or is
		// interrupted.
		task.cancel(true);
		waitFinished(task);
		assertEquals(Arrays.asList("pre main=true", "background main=false", "cancelled main=true"), calls);
	}
}
