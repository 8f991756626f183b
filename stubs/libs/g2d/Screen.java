// Stand-in for the libs.g2d drawing library: draws on a Java2D graphics.
package libs.g2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class Screen {
	private final Graphics2D g;

	public Screen (final Graphics2D g) {
		this.g = g;
	}

	public void rect (final Point4 center, final Dimension4 size, final Brush brush) {
		final Rectangle2D.Float rect = new Rectangle2D.Float(
				center.x() - size.width() / 2, center.y() - size.height() / 2, size.width(), size.height());
		apply(brush);

		if (brush.style == Brush.Style.FILL) {
			g.fill(rect);
		} else {
			g.draw(rect);
		}
	}

	public void line (final Point4 from, final Point4 to, final Brush brush) {
		apply(brush);
		g.draw(new Line2D.Float(from.x(), from.y(), to.x(), to.y()));
	}

	public void text (final String text, final Point4 center, final float fontSize) {
		g.setColor(Color.WHITE);
		g.setFont(g.getFont().deriveFont(fontSize));
		final FontMetrics metrics = g.getFontMetrics();
		g.drawString(text, center.x() - metrics.stringWidth(text) / 2f, center.y() + metrics.getAscent() / 2f);
	}

	private void apply (final Brush brush) {
		g.setColor(new Color(brush.argb, true));
		g.setStroke(new BasicStroke(brush.width));
	}
}
