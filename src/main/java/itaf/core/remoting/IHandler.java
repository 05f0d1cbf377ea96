package itaf.core.remoting;

/**
 * Serves one request on a channel; an exception ends the connection.
 */
public interface IHandler {
	void handle(IChannel channel) throws Exception;
}
