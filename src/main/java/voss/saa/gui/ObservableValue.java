/*
 * Holds one value and calls each registered listener with the old and new value when set replaces
 * it; every method locks the instance, so listeners run while the lock is held.
 */
package voss.saa.gui;

import java.util.ArrayList;
import java.util.List;

public class ObservableValue<T> {
	private T value = null;
	private final List<Listener<T>> listeners = new ArrayList<Listener<T>>();
	
	public synchronized void set (final T newValue) {
		// Compares references, so setting the same object again notifies nobody.
		if (value == newValue) return;
		final T oldValue = value;
		value = newValue;
		
		for (final Listener<T> listener : listeners) {
			listener .onChanged(oldValue, newValue);
		}
	}
	
	public synchronized T get () {
		return value;
	}
	
	public synchronized void addListener (final Listener<T> listener) {
		listeners.add(listener);
	}
	
	public static interface Listener<T> {
		public void onChanged (final T oldValue, final T newValue);
	}
}
