// Stand-in for the libs.g2d drawing library: a filled rectangle with an outline.
package libs.g2d;

public class RectUnit implements DimensionalUnit {
	private final Point4.M center;
	private final Dimension4.M size;
	private Brush fill;
	private final Brush outline;

	public RectUnit (final Point4.M center, final Dimension4.M size, final Brush fill, final Brush outline) {
		this.center = center;
		this.size = size;
		this.fill = fill;
		this.outline = outline;
	}

	public void brush (final Brush fill) {
		this.fill = fill;
	}

	@Override public Point4 center () {
		return center;
	}

	@Override public void center (final float x, final float y) {
		center.set(x, y);
	}

	@Override public Dimension4 size () {
		return size;
	}

	public void size (final float width, final float height) {
		size.set(width, height);
	}

	@Override public void draw (final Screen screen) {
		screen.rect(center, size, fill);
		screen.rect(center, size, outline);
	}
}
