// Stand-in for the libs.g2d drawing library: picks the topmost unit under the pointer and drags it.
package libs.g2d.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import libs.g2d.DimensionalUnit;
import libs.g2d.Point4;

public class SwingMouseAdapter extends MouseAdapter {
	private final SwingComponent component;
	private DimensionalUnit selectedUnit;
	private Point4 lastPoint;

	public SwingMouseAdapter (final SwingComponent component) {
		this.component = component;
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}

	public DimensionalUnit getSelectedUnit () {
		return selectedUnit;
	}

	public Point4 getLastPoint () {
		return lastPoint;
	}

	@Override public void mousePressed (final MouseEvent event) {
		selectedUnit = component.panel.unitAt(event.getX(), event.getY());
		track(event);
	}

	@Override public void mouseDragged (final MouseEvent event) {
		if (selectedUnit != null) selectedUnit.center(event.getX(), event.getY());
		track(event);
	}

	@Override public void mouseReleased (final MouseEvent event) {
		selectedUnit = null;
		track(event);
	}

	@Override public void mouseMoved (final MouseEvent event) {
		track(event);
	}

	private void track (final MouseEvent event) {
		lastPoint = new Point4.I(event.getX(), event.getY());
		component.repaint();
	}
}
