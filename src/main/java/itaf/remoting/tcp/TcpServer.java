/*
 * Runs a TCP listener that accepts connections on a background thread and passes each one, wrapped
 * in a TcpChannel, to the configured IHandler, either inline or on an optional Executor. start
 * creates the server socket, starts the executor if needed and launches the accepting thread;
 * shutdown clears the alive flag, closes the server socket to unblock accept, waits for that
 * thread, then stops the executor. The handler, timeout and linger are read on each accept, so
 * changing them later affects only later connections.
 */
package itaf.remoting.tcp;

import itaf.core.remoting.IChannel;
import itaf.core.remoting.IHandler;
import itaf.core.remoting.IServer;
import itaf.core.socket.ServerSocketBean;
import itaf.core.thread.Executor;
import itaf.core.thread.excutor.PooledExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.RejectedExecutionException;

/***
 * 
 * tcp socket服务实现.指定服务端口，服务代理，和处理方法。
 */
public class TcpServer extends ServerSocketBean implements IServer {
	/**
	 * Used by toString, and so also in log messages and the accepting thread's name; null falls
	 * back to the class name.
	 */
	private String name;

	private boolean reuseSocket;

	private int socketTimeout = 30; // seconds

	private int socketLinger = -1; // do not use so_linger

	private Executor executor;

	private ServerSocket serverSocket;

	private Thread acceptingThread;

	/**
	 * Increments only when debug logging is enabled, so it counts logged connections only.
	 */
	private long count;

	private IHandler handler;

	/**
	 * Keeps the accept loop running; set by start and cleared by shutdown.
	 */
	private boolean alive = false;
	private String id = "TcpServer";

	public void setName(String name) {
		this.name = name;
	}

	public void setReuseSocket(boolean reuseSocket) {
		this.reuseSocket = reuseSocket;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setSocketLinger(int socketLinger) {
		this.socketLinger = socketLinger;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	synchronized public void start() {
		if (this.isAlive()) {
			return;
		}
		alive = true;

		// Reaching here with a server socket still present returns early and leaves alive set to
		// true.
		if (this.serverSocket != null) {
			log.info(this + " has already started.");
			return;
		}

		try {
			this.serverSocket = createServerSocket();
		} catch (IOException e1) {
			log.error("could not create server socket.", e1);
			this.alive = false;
			return;
		}

		log.info("Starting... " + this + ", reuseSocket:" + reuseSocket);
		if (executor != null && !executor.isAlive()) {
			executor.start();
		}

		final Runnable accepting = new Runnable() {

			@Override
			public void run() {
				while (isAlive()) {
					Socket socket = null;
					try {
						socket = serverSocket.accept();
						// Converts seconds to milliseconds, e.g. the default 30 becomes 30000; by
						// the Socket contract, 0 means reads never time out.
						socket.setSoTimeout(socketTimeout * 1000);
						// -1 leaves SO_LINGER at the socket default; any other value enables it
						// with that many seconds.
						if (socketLinger != -1)
							socket.setSoLinger(true, socketLinger);
						if (handler != null)
							handle(socket, handler);
						else
							socket.close();
					} catch (IOException e) {
						// Closing the server socket in shutdown makes accept throw here; the loop
						// then sees alive false and exits.
						log.error(TcpServer.this + "closed.");
					} catch (InterruptedException e) {
						log.error(executor + " interupted error", e);
					}
				}
			}
		};
		acceptingThread = new Thread(accepting, toString() + "-main");
		acceptingThread.start();

		log.info("Started... " + this);
	}

	private void handle(final Socket socket, final IHandler handler)
			throws InterruptedException {
		if (executor == null) {
			internalHandle(socket, handler);
		} else {
			try {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						internalHandle(socket, handler);
					}
				});
			} catch (RejectedExecutionException e) {
				// A rejected task would leave the client connected with nobody serving it, so the
				// socket is closed instead.
				if (log.isDebugEnabled()) {
					log.debug("close socket because of rejection:" + socket);
				}
				try {
					socket.close();
				} catch (IOException e1) {
					// ignore
				}
			}
		}
	}

	private void internalHandle(Socket socket, IHandler handler) {
		IChannel channel = null;
		try {
			channel = new TcpChannel(socket);
			if (log.isDebugEnabled()) {
				log.debug("Accepting " + socket.getInetAddress() + " in "
						+ Thread.currentThread().getName() + ":"
						+ (++this.count));
			}

			// With reuseSocket the handler is called repeatedly on the same connection and the
			// loop ends only when it throws, for example on a read timeout; the finally block then
			// closes the socket.
			if (reuseSocket) {
				while (true)
					handler.handle(channel);
			} else {
				handler.handle(channel);
			}
		} catch (Exception e) {
			log.error(socket + " channel handle error.", e);
		} finally {
			try {
				if (channel != null) {
					// Flushes any reply the handler wrote before the socket is closed.
					OutputStream os = (OutputStream) channel.getOutput();
					os.flush();
				}
				socket.close();
				if (log.isDebugEnabled()) {
					log.debug("Closed " + socket.getInetAddress() + " in "
							+ Thread.currentThread().getName() + ":"
							+ this.count);
				}
			} catch (Exception e1) {
				log.error(socket + " channel close error.", e1);
			}
		}
	}

	/**
	 * Both calls run under this object's monitor, so no other start or shutdown can interleave
	 * between them.
	 */
	synchronized public void restart() {
		shutdown();
		start();
	}

	synchronized public void shutdown() {
		if (!this.isAlive()) {
			return;
		}

		// Closing the server socket unblocks accept before the executor is stopped; the port is
		// only released once the accepting thread has left accept, so it is waited for.
		try {
			alive = false;
			this.serverSocket.close();
			serverSocket = null;
			// Joining is skipped when shutdown runs on the accepting thread itself, since waiting
			// on the current thread would never return.
			if (acceptingThread != Thread.currentThread())
				acceptingThread.join();
		} catch (IOException e) {
			log.error("close server socket error.", e);
		} catch (InterruptedException e) {
			log.error(acceptingThread + " interupted error", e);
		}

		// Stopped only after the accept loop has ended, so no new tasks reach a stopped executor.
		if (executor != null && executor.isAlive()) {
			try {
				executor.shutdown();
			} catch (InterruptedException e) {
				log.error("close executor", e);
			}
		}
	}

	public boolean isAlive() {
		return alive;
	}

	@Override
	public String toString() {
		return (name != null ? name : TcpServer.class.getSimpleName())
				+ super.toString();
	}

	public static void main(String[] args) throws Exception {
		// No handler is set, so every connection accepted on port 7777 is closed straight away.
		final TcpServer s = new TcpServer();
		s.setBacklog(30);
		s.setPort(7777);
		s.setExecutor(new PooledExecutor());
		s.start();
	}

	/**
	 * @return the handler
	 */
	public IHandler getHandler() {
		return handler;
	}

	/**
	 * @param handler
	 *            the handler to set
	 */
	public void setHandler(IHandler handler) {
		// Read by the accepting thread on every accept, so a handler set after start applies to
		// later connections.
		this.handler = handler;
	}

	public void stop() {
	}

}
