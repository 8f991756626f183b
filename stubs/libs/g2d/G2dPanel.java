// Stand-in for the libs.g2d drawing library: the layers of one drawing, the first at the bottom.
package libs.g2d;

import java.util.ArrayList;
import java.util.List;

public class G2dPanel {
	private final List<Layer> layers = new ArrayList<Layer>();

	public void addLayer (final Layer layer) {
		layers.add(layer);
	}

	public void draw (final Screen screen) {
		for (final Layer layer : layers) {
			layer.draw(screen);
		}
	}

	/**
	 * The topmost dimensional unit that covers the point, or null.
	 */
	public DimensionalUnit unitAt (final float x, final float y) {
		for (int i = layers.size() - 1; 0 <= i; i--) {
			final List<G2dUnit> units = layers.get(i).units;

			for (int j = units.size() - 1; 0 <= j; j--) {
				if (!(units.get(j) instanceof DimensionalUnit)) continue;
				final DimensionalUnit unit = (DimensionalUnit) units.get(j);
				final Point4 center = unit.center();
				final Dimension4 size = unit.size();

				if (Math.abs(x - center.x()) <= size.width() / 2
						&& Math.abs(y - center.y()) <= size.height() / 2) {
					return unit;
				}
			}
		}

		return null;
	}
}
