package itaf.core.socket;

import java.io.IOException;
import java.net.ServerSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side: the port to listen on and the backlog of pending connections (0 is the default).
 */
public class ServerSocketBean {
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	private int port;

	private int backlog;

	public void setPort(int port) {
		this.port = port;
	}

	public void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	protected ServerSocket createServerSocket() throws IOException {
		return new ServerSocket(port, backlog);
	}

	@Override
	public String toString() {
		return ":" + port;
	}
}
