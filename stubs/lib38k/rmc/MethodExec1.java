// Stand-in for the lib38k remote-call library: what the server runs for a call, X$Exec for X$Call.
package lib38k.rmc;

public abstract class MethodExec1<C extends MethodCall1<R, A>, R, A> {
	public abstract R execute (A argument);
}
