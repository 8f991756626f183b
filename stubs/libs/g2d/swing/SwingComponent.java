// Stand-in for the libs.g2d drawing library: a Swing component that paints a G2dPanel.
package libs.g2d.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import libs.g2d.G2dPanel;
import libs.g2d.Screen;

public class SwingComponent extends JComponent {
	final G2dPanel panel;

	public SwingComponent (final G2dPanel panel) {
		this.panel = panel;
	}

	@Override protected void paintComponent (final Graphics g) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		panel.draw(new Screen((Graphics2D) g));
	}
}
