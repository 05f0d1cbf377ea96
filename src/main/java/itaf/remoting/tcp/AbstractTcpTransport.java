/*
 * Sends one byte-array request per call over a new TCP socket and returns what the subclass's
 * readStream parses from the reply. submitInner creates the socket, writes and flushes the buffer,
 * reads, then destroys the socket in a finally block; any exception, including a non-byte[]
 * argument, is logged and yields null.
 */
package itaf.remoting.tcp;

import itaf.core.remoting.ITransport;
import itaf.core.socket.SocketBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTcpTransport extends SocketBean implements
		ITransport {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	protected Socket savedSocket = null;

	@Override
	final public Object submit(Object sndBuffer) {
		return submitInner(sndBuffer);
	}

	final private Object submitInner(Object sndBuffer) {
		try {
			Socket socket = createSocket();

			try {
				writeStream(socket.getOutputStream(), (byte[]) sndBuffer);
				return readStream(socket.getInputStream());
			} finally {
				destroySocket(socket);
			}

		} catch (Exception e) {
			this.log.error(this.getClass().getName() + ".submit", e);
		}

		return null;
	}

	/**
	 * Must consume the whole reply before returning, because the socket is destroyed as soon as
	 * this returns.
	 */
	abstract protected Object readStream(InputStream is) throws IOException;

	protected void writeStream(OutputStream os, byte[] buffer)
			throws IOException {
		os.write(buffer);
		os.flush();
	}

}
