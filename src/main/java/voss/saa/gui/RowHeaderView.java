/*
 * Paints the map's row header: for each row, a line at its top edge and the row's first address,
 * found by offsetting the base address.
 */
package voss.saa.gui;

import java.awt.Graphics;
import java.math.BigInteger;

import javax.swing.JComponent;

/**
 * Shows the first address of each displayed row of the map.
 */
public class RowHeaderView extends JComponent {
	private final SubnetMapView view;

	public RowHeaderView (final SubnetMapView view) {
		this.view = view;
	}

	@Override protected void paintComponent (final Graphics g) {
		final int rowHeight = SubnetMapView.rowHeight * view.getScale();

		for (int row = 0; row < view.getRowCount(); row++) {
			final BigInteger offset = SubnetMapView.max(view.getUnitSize(), view.getSize())
					.multiply(BigInteger.valueOf(row));
			g.drawLine(0, row * rowHeight, getWidth(), row * rowHeight);
			g.drawString(view.getBaseAddress().offset(offset).toString(), 4, row * rowHeight + 20);
		}
	}
}
