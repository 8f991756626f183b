// Stand-in for the libs.g2d drawing library: a point, fixed (I) or mutable (M).
package libs.g2d;

public abstract class Point4 {
	protected float x;
	protected float y;

	public float x () {
		return x;
	}

	public float y () {
		return y;
	}

	public static class I extends Point4 {
		public I (final float x, final float y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class M extends I {
		public M (final float x, final float y) {
			super(x, y);
		}

		public void set (final float x, final float y) {
			this.x = x;
			this.y = y;
		}
	}
}
