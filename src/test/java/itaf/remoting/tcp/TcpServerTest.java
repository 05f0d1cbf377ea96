/*
 * Tests a TcpServer whose handler answers a byte with the next byte, run on a thread pool or with
 * no executor, with and without connection reuse, across shutdown and restart, and a transport
 * that gives null when a request fails. Each test starts the server on a free port, and the After
 * method shuts it down.
 */
package itaf.remoting.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import itaf.core.thread.Executor;
import itaf.core.thread.excutor.PooledExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class TcpServerTest {
	private TcpServer server;

	private int port;

	/** Serves on a free port: answers each byte with the next one, and throws on 0 or end of stream. */
	private void start(Executor executor, boolean reuseSocket) throws IOException {
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		server = new TcpServer();
		server.setPort(port);
		server.setExecutor(executor);
		server.setReuseSocket(reuseSocket);
		server.setHandler(channel -> {
			int b = ((InputStream) channel.getInput()).read();
			// Read returns -1 at end of stream, so both a zero byte and a closed client make the
			// handler throw, which the tests use to end a reused connection.
			if (b <= 0) {
				throw new IOException("bad request " + b);
			}
			((OutputStream) channel.getOutput()).write(b + 1);
		});
		server.start();
	}

	@After
	public void shutdown() {
		server.shutdown();
	}

	private Socket connect() throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(5000);
		return socket;
	}

	private int ask(Socket socket, int b) throws IOException {
		socket.getOutputStream().write(b);
		return socket.getInputStream().read();
	}

	private void assertAnswersOnce() throws IOException {
		try (Socket socket = connect()) {
			assertEquals('b', ask(socket, 'a'));
			// Without reuse the server is expected to close the connection after one request, so
			// the next read sees end of stream.
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test(timeout = 10000)
	public void servesOnPoolAndInline() throws Exception {
		start(new PooledExecutor(), false);
		assertAnswersOnce();
		server.shutdown();
		// With a null executor the server is expected to serve connections itself; two rounds
		// check it keeps accepting after the first.
		start(null, false);
		assertAnswersOnce();
		assertAnswersOnce();
	}

	@Test(timeout = 10000)
	public void reusedConnectionIsServedUntilHandlerThrows() throws Exception {
		start(new PooledExecutor(), true);
		try (Socket socket = connect()) {
			assertEquals('b', ask(socket, 'a'));
			assertEquals('d', ask(socket, 'c'));
			// Byte 0 makes the handler throw, so the server is expected to close the socket and
			// read returns -1.
			assertEquals(-1, ask(socket, 0));
		}
	}

	@Test(timeout = 10000)
	public void shutdownRefusesAndRestartServesAgain() throws Exception {
		start(new PooledExecutor(), false);
		server.shutdown();
		assertFalse(server.isAlive());
		// After shutdown the port must be closed, so connecting is refused.
		assertThrows(ConnectException.class, this::connect);
		server.restart();
		assertTrue(server.isAlive());
		assertAnswersOnce();
		// Each restart comes while the accepting thread waits in accept, and must bind the port again.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			server.restart();
			assertTrue(server.isAlive());
		}
		assertAnswersOnce();
	}

	@Test(timeout = 10000)
	public void transportSubmitsAndReturnsNullOnFailure() throws Exception {
		start(new PooledExecutor(), false);
		AbstractTcpTransport transport = new AbstractTcpTransport() {
			@Override
			protected Object readStream(InputStream is) throws IOException {
				return is.read();
			}
		};
		transport.setHost("127.0.0.1");
		transport.setPort(port);
		assertEquals(Integer.valueOf('b'), transport.submit(new byte[] { 'a' }));
		// Submitting a String is expected to yield null, as is submitting after the server stops
		// below.
		assertNull(transport.submit("a"));
		server.shutdown();
		assertNull(transport.submit(new byte[] { 'a' }));
	}
}
