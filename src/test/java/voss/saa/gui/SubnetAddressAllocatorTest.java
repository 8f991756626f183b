/*
 * Opens the allocator window on the Swing event thread against an RmcServer on a free local port,
 * sends made-up mouse events to the map canvas, and checks the selection, the list's values, the
 * popup menu and pixels of an offscreen paint. The sample data is loaded again before each test,
 * while one server and port serve all of them. Every look at Swing state goes through onScreen,
 * which waits with invokeAndWait, so events dispatched earlier on the event thread have been
 * handled before a check runs.
 */
package voss.saa.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import lib38k.rmc.RmcClient;
import lib38k.rmc.RmcServer;

import naef.NaefTefService;
import naef.mvo.ip.IpAddress;

import voss.saa.ddto.IpSubnetAddressDdto;
import voss.saa.ddto.IpSubnetDdto;
import voss.saa.rmc.GetIpSubnets;

/**
 * Drives the window as the start builds it, against the server stand-in with the sample data. At
 * the start the grid has 16 columns of 32 px a row: lab-web is the cell at (16, 16), lab-db the
 * one at (48, 16), lab-mgmt (10.0.3.64/26) a narrow unit at (112, 16).
 */
public class SubnetAddressAllocatorTest {
	/**
	 * "localhost:PORT" of the shared server, set once before all tests.
	 */
	private static String server;
	private SubnetAddressAllocator allocator;

	@BeforeClass public static void startServer () throws Exception {
		// Loaded before any window opens: loading MouseEvent on the event thread while the toolkit
		// delivers a pointer crossing can deadlock.
		Class.forName(MouseEvent.class.getName());
		// Port 0 lets the system pick a free port, which getPort then reports.
		final RmcServer rmcServer = new RmcServer(0);
		rmcServer.start();
		server = "localhost:" + rmcServer.getPort();
	}

	@Before public void loadSample () throws IOException {
		NaefTefService.load("stubs/naef-data.txt");
	}

	@After public void close () throws Exception {
		onScreen(() -> {
			// Closes any popup left open by a menu test before the window goes, so it cannot carry
			// into the next test.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			allocator.frame.dispose();
		});
	}

	@Test public void selectingAUnitTurnsItRedAndLaysTheGridOutForItsSize () throws Exception {
		open(SubnetAddressAllocator.OperationMode.READWRITE);
		mouse(MouseEvent.MOUSE_PRESSED, 112, 16, false);

		onScreen(() -> {
			assertEquals("lab-mgmt", name(allocator.selection.get()));
			assertSame(allocator.selection.get(), allocator.list.getSelectedValue());
			// Selecting a /26, 64 addresses, lays the grid out in units of that size: 4096 / 64 =
			// 64 columns.
			assertEquals(64, allocator.view.getColumnCount());
			assertEquals(Color.RED.getRGB(), pixel(107, 4));
			// lab-users (10.0.16.0/22) is wider than a cell and starts at its cell's edge.
			assertEquals(Color.DARK_GRAY.getRGB(), pixel(100, 40));
			// Choosing in the list moves the selection too, so lab-web's cell at the top left
			// turns red.
			allocator.list.setSelectedIndex(0);
			assertEquals("lab-web", name(allocator.selection.get()));
			assertEquals(Color.RED.getRGB(), pixel(4, 4));
		});
	}

	@Test public void aDropOnAFreeCellStandsAndOnAnotherSubnetSnapsBack () throws Exception {
		open(SubnetAddressAllocator.OperationMode.READWRITE);
		drag(16, 16, 272, 176);
		// lab-db is dropped on the cell lab-web now holds, so it returns to 10.0.1.0.
		drag(48, 16, 272, 176);

		onScreen(() -> {
			assertEquals("10.0.88.0", subnet(0).getValue("new-network-address").toString());
			assertEquals("10.0.1.0", subnet(1).getValue("new-network-address").toString());
			// lab-db, the last one pressed, is still selected and back in column 1, pixels 32 to
			// 63.
			assertEquals(Color.RED.getRGB(), pixel(36, 4));
		});
	}

	@Test public void theMenuOffersEachMaskAndAppliesTheAlignedOne () throws Exception {
		open(SubnetAddressAllocator.OperationMode.READWRITE);
		mouse(MouseEvent.MOUSE_PRESSED, 112, 16, true);

		onScreen(() -> {
			final List<JMenuItem> items = menuItems();
			final List<String> enabled = new ArrayList<String>();

			for (final JMenuItem item : items) {
				if (item.isEnabled()) enabled.add(item.getText());
			}

			// Items run from /30 at index 0 to /16 at index 14; each label gives the usable hosts,
			// 2 to the power of (32 minus mask) minus 2, so /26 gives 62.
			assertEquals(15, items.size());
			assertEquals("/16: 65534", items.get(14).getText());
			assertEquals("[/30: 2, /29: 6, /28: 14, /27: 30, /26: 62, /25: 126, /24: 254, /23: 510]", enabled.toString());
			// Index 5 is /25; entering it previews 128 addresses in the view before any click.
			final JMenuItem item = items.get(5);
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
			assertEquals(BigInteger.valueOf(128), allocator.view.getSize());
			item.doClick();
			assertEquals("10.0.3.0", subnet(2).getValue("new-network-address").toString());
			assertEquals(25, subnet(2).getValue("new-mask-length"));
		});
	}

	@Test public void readOnlyRevertsEveryDropAndDisablesEveryMenuItem () throws Exception {
		open(SubnetAddressAllocator.OperationMode.READONLY);
		drag(16, 16, 272, 176);
		// A right-press still opens the menu in READONLY mode, but every item in it is disabled.
		mouse(MouseEvent.MOUSE_PRESSED, 16, 16, true);

		onScreen(() -> {
			assertEquals("10.0.0.0", subnet(0).getValue("new-network-address").toString());

			for (final JMenuItem item : menuItems()) {
				assertFalse(item.getText(), item.isEnabled());
			}

			assertFalse(allocator.allocateButton.isEnabled());
		});
	}

	@Test public void theGridLaysOutFromAChosenSizeAndRefusesTooManyRows () throws Exception {
		open(SubnetAddressAllocator.OperationMode.READWRITE);

		onScreen(() -> {
			final ObservableValue<BigInteger> chosen = new ObservableValue<BigInteger>();
			chosen.set(BigInteger.valueOf(256));
			// A view built with a size already set lays out at once: base /16 at size 256 gives 16
			// columns.
			final SubnetMapView view = new SubnetMapView(
					SubnetAddressAllocator.OperationMode.READWRITE, IpAddress.parse("10.0.0.0"), 16,
					chosen, new ObservableValue<IpSubnetDdto>());
			assertEquals(16, view.getColumnCount());
			// A unit of 8 addresses on a /16 block would need 65536 / 8 = 8192 rows, over the
			// limit, so it is refused and the view keeps 4096 addresses a row, 65536 / 4096 = 16
			// rows.
			assertThrows(OutOfRangeException.class, () -> allocator.view.setUnitSize(BigInteger.valueOf(8)));
			assertEquals(BigInteger.valueOf(4096), allocator.view.getUnitSize());
			assertEquals(16, allocator.view.getRowCount());
		});
	}

	@Test public void allocateSendsTheMovedSubnetAndShowsWhatTheServerHolds () throws Exception {
		open(SubnetAddressAllocator.OperationMode.READWRITE);
		drag(16, 16, 272, 176);
		mouse(MouseEvent.MOUSE_PRESSED, 112, 16, false);
		// The click runs inside invokeAndWait, so the server call and the reload finish before the
		// server is read below.
		onScreen(() -> allocator.allocateButton.doClick());

		String held = null;

		// Read through a new client, so the check sees the server's data and not the window's
		// objects.
		for (final IpSubnetDdto subnet : new RmcClient(server).call(new GetIpSubnets.Call("lab"))) {
			if (name(subnet).equals("lab-web")) held = address(subnet).getMasterRanges().get(0).getLowerBound().toString();
		}

		assertEquals("10.0.88.0", held);

		onScreen(() -> {
			assertEquals("lab-web", name(subnet(3)));
			// lab-mgmt's unit from before the reload, placed for 64 columns, is no longer drawn.
			assertNotEquals(Color.DARK_GRAY.getRGB(), pixel(105, 4));
		});
	}

	private void open (final SubnetAddressAllocator.OperationMode mode) throws Exception {
		onScreen(() -> {
			// "block" and "lab" name the block and namespace of the sample data.
			allocator = new SubnetAddressAllocator(server, "block", "lab", mode);
			allocator.frame.setVisible(true);
		});
	}

	/**
	 * A press, a single drag event straight to the target, then a release there, all sent to the
	 * canvas.
	 */
	private void drag (final int fromX, final int fromY, final int toX, final int toY) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY, false);
		mouse(MouseEvent.MOUSE_DRAGGED, toX, toY, false);
		mouse(MouseEvent.MOUSE_RELEASED, toX, toY, false);
	}

	private void mouse (final int id, final int x, final int y, final boolean popupTrigger) throws Exception {
		onScreen(() -> {
			final Component canvas = allocator.view.getCanvas();

			// A popup press uses button 3 with its down mask, any other button 1; the click count
			// is always 1.
			canvas.dispatchEvent(new MouseEvent(
					canvas, id, 0,
					popupTrigger ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
					x, y, 1, popupTrigger,
					popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
		});
	}

	private List<JMenuItem> menuItems () {
		final List<JMenuItem> items = new ArrayList<JMenuItem>();

		// The first element of the selected path is the popup just opened; with no menu open this
		// fails with an exception.
		for (final Component item : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents()) {
			items.add((JMenuItem) item);
		}

		return items;
	}

	private int pixel (final int x, final int y) {
		// Paints the canvas into a 512 × 512 image, so pixels are read without capturing the
		// screen.
		final BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
		allocator.view.getCanvas().paint(image.getGraphics());
		return image.getRGB(x, y);
	}

	private IpSubnetDdto subnet (final int index) {
		return allocator.subnets.get(index);
	}

	private static IpSubnetAddressDdto address (final IpSubnetDdto subnet) {
		return (IpSubnetAddressDdto) subnet.get(IpSubnetDdto.Attr.SUBNET_ADDRESS);
	}

	private static String name (final IpSubnetDdto subnet) {
		return address(subnet).getName();
	}

	private static void onScreen (final Runnable action) throws Exception {
		// An assertion failing inside action reaches the test wrapped in
		// InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(action);
	}
}
