package itaf.core.remoting;

/**
 * One connection's input and output, as the transport's own stream types.
 */
public interface IChannel {
	Object getInput();

	Object getOutput();
}
