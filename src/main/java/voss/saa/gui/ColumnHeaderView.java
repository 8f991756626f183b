/*
 * Paints the map's column header: a vertical line at each column's left edge and, turned a quarter
 * turn, the label "+" plus the column index times the view's current size, so at size 256 column 3
 * reads "+768".
 */
package voss.saa.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.math.BigInteger;

import javax.swing.JComponent;

/**
 * Shows, written upright, each column's offset from the start of its row.
 */
public class ColumnHeaderView extends JComponent {
	private final SubnetMapView view;

	public ColumnHeaderView (final SubnetMapView view) {
		this.view = view;
	}

	@Override protected void paintComponent (final Graphics g) {
		final Graphics2D upright = (Graphics2D) g.create();
		upright.rotate(-Math.PI / 2);

		for (int column = 0; column < view.getColumnCount(); column++) {
			final float x = view.getCellWidth() * column;
			final BigInteger offset = view.getSize().multiply(BigInteger.valueOf(column));
			g.drawLine((int) x, 0, (int) x, getHeight());
			// After the rotation, (4 - height, c + 4) falls at screen point (c + 4, height - 4),
			// so the text starts 4 px above the bottom and reads upward, just right of the
			// column's centre c.
			upright.drawString("+" + offset, 4 - getHeight(), (int) (x + view.getCellWidth() / 2) + 4);
		}

		upright.dispose();
	}
}
