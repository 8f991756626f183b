// Stand-in for the lib38k remote-call library: serves calls on a port of this machine, one at a
// time, running X$Exec for each X$Call and sending back its result or its exception.
package lib38k.rmc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RmcServer extends Thread {
	private final ServerSocket serverSocket;

	public RmcServer (final int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort () {
		return serverSocket.getLocalPort();
	}

	@Override public void run () {
		while (true) {
			try (final Socket socket = serverSocket.accept()) {
				final Object call = new ObjectInputStream(socket.getInputStream()).readObject();
				final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(execute((MethodCall1<?, ?>) call));
				out.flush();
			} catch (final IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Object execute (final MethodCall1<?, ?> call) {
		try {
			final String execName = call.getClass().getName().replaceAll("\\$Call$", "\\$Exec");
			final MethodExec1<?, Object, Object> exec = (MethodExec1<?, Object, Object>)
					Class.forName(execName).getDeclaredConstructor().newInstance();
			return exec.execute(call.getArgument());
		} catch (final Exception e) {
			return e;
		}
	}
}
