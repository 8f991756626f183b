// Stand-in for the object-store server's range type: an inclusive range of values.
package tef.skelton;

import java.io.Serializable;

public class Range<T> implements Serializable {
	private final T lowerBound;
	private final T upperBound;

	public Range (final T lowerBound, final T upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public T getLowerBound () {
		return lowerBound;
	}

	public T getUpperBound () {
		return upperBound;
	}
}
