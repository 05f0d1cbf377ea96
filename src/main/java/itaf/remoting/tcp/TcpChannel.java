/*
 * Wraps one accepted socket so a handler can reach its input and output streams as plain Objects;
 * either getter prints the IOException and returns null when the stream cannot be obtained.
 */
package itaf.remoting.tcp;

import itaf.core.remoting.IChannel;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpChannel implements IChannel {
    private Socket socket;

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    public TcpChannel(Socket socket) throws IOException {
	this.socket = socket;
    }

    public Object getInput() {
	try {
	    return socket.getInputStream();
	} catch (IOException e) {
	    e.printStackTrace();
	    return null;
	}

    }

    @Override
    public Object getOutput() {
	try {
	    return socket.getOutputStream();
	} catch (IOException e) {
	    e.printStackTrace();
	    return null;
	}
    }

}
