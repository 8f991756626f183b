// Stand-in for the libs.g2d drawing library: anything drawn on a layer.
package libs.g2d;

public interface G2dUnit {
	public void draw (final Screen screen);
}
