package itaf.core.thread.excutor;

import itaf.core.thread.Executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A cached thread pool; each start() makes a fresh one, so a shut down executor can start again.
 */
public class PooledExecutor implements Executor {
	private volatile ExecutorService pool;

	public void start() {
		pool = Executors.newCachedThreadPool();
	}

	public boolean isAlive() {
		return pool != null && !pool.isShutdown();
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}

	/**
	 * Takes no new task and waits for the running ones to end.
	 */
	public void shutdown() throws InterruptedException {
		pool.shutdown();
		pool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
	}
}
