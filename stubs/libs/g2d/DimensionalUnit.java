// Stand-in for the libs.g2d drawing library: a unit with a centre and a size, which the mouse can pick and move.
package libs.g2d;

public interface DimensionalUnit extends G2dUnit {
	public Point4 center ();

	public void center (final float x, final float y);

	public Dimension4 size ();
}
