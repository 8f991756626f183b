// Stand-in for the libs.g2d drawing library: colour, style and stroke width of a drawing.
package libs.g2d;

public class Brush {
	public static enum Style { DRAW, FILL }

	final int argb;
	final Style style;
	final float width;

	public Brush (final int argb, final Style style, final float width) {
		this.argb = argb;
		this.style = style;
		this.width = width;
	}
}
