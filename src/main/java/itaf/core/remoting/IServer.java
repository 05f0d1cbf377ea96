/*
 * Lifecycle of a server: start, stop, restart and liveness check.
 */
package itaf.core.remoting;

public interface IServer {
	void start();

	void shutdown();

	void restart();

	boolean isAlive();
}
