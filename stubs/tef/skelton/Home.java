// Stand-in for the object-store server: the objects of one kind, by name.
package tef.skelton;

import java.util.LinkedHashMap;

public class Home<T> extends LinkedHashMap<String, T> {
	public T getByName (final String name) {
		return get(name);
	}
}
