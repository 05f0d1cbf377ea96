package itaf.core.remoting;

/**
 * Sends a request and returns the reply, or null when it fails.
 */
public interface ITransport {
	Object submit(Object sndBuffer);
}
