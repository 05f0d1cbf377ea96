package itaf.core.thread;

/**
 * Runs tasks between start() and shutdown(); a task it cannot take throws
 * java.util.concurrent.RejectedExecutionException.
 */
public interface Executor {
	void start();

	boolean isAlive();

	void execute(Runnable task) throws InterruptedException;

	void shutdown() throws InterruptedException;
}
