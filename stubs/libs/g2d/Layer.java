// Stand-in for the libs.g2d drawing library: units drawn in order, the last on top.
package libs.g2d;

import java.util.ArrayList;
import java.util.List;

public class Layer {
	final List<G2dUnit> units = new ArrayList<G2dUnit>();

	public void draw (final Screen screen) {
		for (final G2dUnit unit : units) {
			unit.draw(screen);
		}
	}

	public void add (final G2dUnit unit) {
		units.add(unit);
	}

	public void toFront (final G2dUnit unit) {
		if (units.remove(unit)) units.add(unit);
	}

	public void clear () {
		units.clear();
	}
}
