/*
 * Starts an in-process server that answers a line with its upper-cased form, then uses a transport
 * to send each command-line argument and print the reply, and shuts the server down at the end.
 * The port comes from the port system property, or else from a free port found by binding port 0.
 */
import itaf.core.thread.excutor.PooledExecutor;
import itaf.remoting.tcp.AbstractTcpTransport;
import itaf.remoting.tcp.TcpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;

/**
 * Plays the library's caller: a server whose handler upper-cases a line, and a transport that
 * sends each argument to it and reads the reply line.
 */
public class EchoExample {
	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("port", 0);
		// Integer.getInteger yields 0 when the property is unset, so 0 means pick a free port.
		if (port == 0) {
			try (ServerSocket probe = new ServerSocket(0)) {
				port = probe.getLocalPort();
			}
		}
		TcpServer server = new TcpServer();
		server.setPort(port);
		server.setExecutor(new PooledExecutor());
		server.setHandler(channel -> {
			String line = readLine((InputStream) channel.getInput());
			((OutputStream) channel.getOutput()).write((line.toUpperCase() + "\n").getBytes());
		});
		server.start();

		AbstractTcpTransport transport = new AbstractTcpTransport() {
			@Override
			protected Object readStream(InputStream is) throws IOException {
				return readLine(is);
			}
		};
		transport.setHost("localhost");
		transport.setPort(port);
		for (String arg : args) {
			// The trailing newline lets the handler's readLine end the line.
			System.out.println(arg + " -> " + transport.submit((arg + "\n").getBytes()));
		}
		server.shutdown();
	}

	static String readLine(InputStream is) throws IOException {
		return new BufferedReader(new InputStreamReader(is)).readLine();
	}
}
