/*
 * Holds a client's target host and port, opens a new socket to them on each createSocket call, and
 * closes a socket by logging any close error rather than throwing it.
 */
package itaf.core.socket;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side: the host and port to connect to.
 */
public class SocketBean {
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	private String host;

	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	protected Socket createSocket() throws IOException {
		return new Socket(host, port);
	}

	protected void destroySocket(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			log.error("close socket error.", e);
		}
	}
}
