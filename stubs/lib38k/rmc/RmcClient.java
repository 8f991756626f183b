// Stand-in for the lib38k remote-call library: sends a call to HOST:PORT and returns its result,
// or throws the exception that the server's run of it threw.
package lib38k.rmc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

public class RmcClient {
	private final String host;
	private final int port;

	public RmcClient (final String hostPort) {
		final int colon = hostPort.lastIndexOf(':');
		host = hostPort.substring(0, colon);
		port = Integer.parseInt(hostPort.substring(colon + 1));
	}

	@SuppressWarnings("unchecked")
	public <R> R call (final MethodCall1<R, ?> call) {
		final Object result;

		try (final Socket socket = new Socket(host, port)) {
			final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(call);
			out.flush();
			result = new ObjectInputStream(socket.getInputStream()).readObject();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}

		if (result instanceof RuntimeException) throw (RuntimeException) result;
		if (result instanceof Throwable) throw new RuntimeException((Throwable) result);
		return (R) result;
	}
}
