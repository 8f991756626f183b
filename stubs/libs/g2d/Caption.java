// Stand-in for the libs.g2d drawing library: a text drawn at the centre of its unit.
package libs.g2d;

public class Caption implements G2dUnit {
	private final String text;
	private final DimensionalUnit unit;
	private final float fontSize;

	public Caption (final String text, final DimensionalUnit unit, final float fontSize) {
		this.text = text;
		this.unit = unit;
		this.fontSize = fontSize;
	}

	@Override public void draw (final Screen screen) {
		screen.text(text, unit.center(), fontSize);
	}
}
