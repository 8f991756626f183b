// Stand-in for the lib38k remote-call library: a call of one argument, sent to the server.
package lib38k.rmc;

import java.io.Serializable;

public abstract class MethodCall1<R, A> implements Serializable {
	private final A argument;

	protected MethodCall1 (final A argument) {
		this.argument = argument;
	}

	public A getArgument () {
		return argument;
	}
}
