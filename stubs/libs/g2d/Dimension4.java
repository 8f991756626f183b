// Stand-in for the libs.g2d drawing library: a size, fixed (I) or mutable (M).
package libs.g2d;

public abstract class Dimension4 {
	protected float width;
	protected float height;

	public float width () {
		return width;
	}

	public float height () {
		return height;
	}

	public static class I extends Dimension4 {
		public I (final float width, final float height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class M extends I {
		public M (final float width, final float height) {
			super(width, height);
		}

		public void set (final float width, final float height) {
			this.width = width;
			this.height = height;
		}
	}
}
