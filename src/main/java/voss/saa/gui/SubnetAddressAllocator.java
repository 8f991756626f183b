/*
 * Builds a Swing window that asks the server for one address block and one namespace's subnets,
 * shows them on a SubnetMapView grid beside a numbered list, and sends the whole list back when
 * Allocate is pressed. The constructor turns the block's first range into a base address and mask
 * length, builds the view, loads the subnets through reload, then wires the list, the row-size box
 * and the button. The list and the map share the selection holder: a choice in either sets it, and
 * its listener selects the list entry and repaints the map. Each subnet's proposed range sits in
 * its "new-network-address" and "new-mask-length" values, which the list shows and Allocate sends.
 */
package voss.saa.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import lib38k.rmc.RmcClient;

import naef.mvo.ip.IpAddress;

import tef.skelton.Range;

import voss.saa.ddto.IpSubnetAddressDdto;
import voss.saa.ddto.IpSubnetDdto;
import voss.saa.rmc.AllocateIpSubnetAddress;
import voss.saa.rmc.GetIpSubnetAddress;
import voss.saa.rmc.GetIpSubnets;

/**
 * Opens the map of one address block with the subnets of one namespace, and allocates what the
 * user has moved or resized.
 * Usage: SubnetAddressAllocator HOST:PORT BLOCK NAMESPACE [READWRITE|READONLY]
 */
public class SubnetAddressAllocator {
	/**
	 * READONLY disables the Allocate button here and is passed on to the view.
	 */
	public static enum OperationMode { READWRITE, READONLY }

	private final RmcClient client;
	private final String namespace;
	/**
	 * Shared with the view; reload sets it to null, since the objects it could point at are
	 * replaced.
	 */
	final ObservableValue<IpSubnetDdto> selection = new ObservableValue<IpSubnetDdto>();
	final SubnetMapView view;
	/**
	 * The list's model, in address order; Allocate sends all of its elements.
	 */
	final DefaultListModel<IpSubnetDdto> subnets = new DefaultListModel<IpSubnetDdto>();
	final JList<IpSubnetDdto> list = new JList<IpSubnetDdto>(subnets);
	final JButton allocateButton = new JButton("Allocate");
	final JFrame frame;

	SubnetAddressAllocator (
			final String hostPort,
			final String block,
			final String namespace,
			final OperationMode mode) {
		this.client = new RmcClient(hostPort);
		this.namespace = namespace;
		// A block without ranges makes firstRange throw; main then shows the message and exits.
		final Range<IpAddress> blockRange = firstRange(client.call(new GetIpSubnetAddress.Call(block)));
		final IpAddress baseAddress = blockRange.getLowerBound();

		final int baseMaskLength = IpAddress.SubnetAddressUtils.maskLength(
				baseAddress,
				blockRange.getUpperBound());

		// The size holder starts empty, so the view lays out only once its subnets are set.
		view = new SubnetMapView(mode, baseAddress, baseMaskLength, new ObservableValue<BigInteger>(), selection);
		// Must run after the view exists, as it calls setSubnets; it runs before the listeners
		// below are added, so its selection.set(null) reaches none of them.
		reload();

		//
		// subnet list, in step with the selection
		//

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer () {
			@Override public Component getListCellRendererComponent (
					final JList<?> list,
					final Object value,
					final int index,
					final boolean selected,
					final boolean focused) {
				final IpSubnetDdto subnet = (IpSubnetDdto) value;

				final String text = subnet.getValue("view.index") + "  "
						+ subnetAddress(subnet).getName() + "  "
						+ subnet.getValue("new-network-address") + "/" + subnet.getValue("new-mask-length");

				return super.getListCellRendererComponent(list, text, index, selected, focused);
			}
		});

		// With the listener below this keeps list and selection in step both ways: a click in the
		// list sets the selection, and a selection made on the map selects and scrolls to its list
		// entry.
		list.addListSelectionListener(event -> selection.set(list.getSelectedValue()));

		selection.addListener((oldValue, newValue) -> {
			list.setSelectedValue(newValue, true);
			view.repaintAll();
		});

		// A drop or a menu choice ends with a mouse release; the list then shows the new ranges.
		Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
			// The listener is toolkit-wide, so a release anywhere in the application repaints the
			// list.
			if (event.getID() == MouseEvent.MOUSE_RELEASED) list.repaint();
		}, AWTEvent.MOUSE_EVENT_MASK);

		//
		// row size and allocation
		//

		final JComboBox<BigInteger> rowSize = new JComboBox<BigInteger>();

		// One size per mask length from the block's own down to bit length minus 2, that is 30 for
		// IPv4, so a /16 block offers 15 sizes.
		for (int maskLength = baseMaskLength; maskLength <= baseAddress.ipVersionBitLength() - 2; maskLength++) {
			rowSize.addItem(IpAddress.SubnetAddressUtils.size(baseAddress, maskLength));
		}

		// Set before the action listener is added, so this first choice does not call setUnitSize.
		rowSize.setSelectedItem(view.getUnitSize());

		rowSize.addActionListener(event -> {
			try {
				view.setUnitSize((BigInteger) rowSize.getSelectedItem());
			} catch (final OutOfRangeException e) {
				showError(view.getCanvas(), rowSize.getSelectedItem() + " addresses a row need more than 4096 rows or columns.");
				// A refused size leaves the view's unit size as it was, so putting it back keeps
				// the box and the grid in agreement.
				rowSize.setSelectedItem(view.getUnitSize());
			}

			view.repaintAll();
		});

		allocateButton.setEnabled(mode == OperationMode.READWRITE);

		allocateButton.addActionListener(event -> {
			try {
				// Every listed subnet is sent as one set, moved or not; a server failure comes
				// back as a RuntimeException, is shown, and skips the reload, so the list keeps
				// the user's proposals.
				client.call(new AllocateIpSubnetAddress.Call(new HashSet<IpSubnetDdto>(Collections.list(subnets.elements()))));
				// Reloading shows what the server now holds, renumbered in the new address order.
				reload();
			} catch (final RuntimeException e) {
				showError(view.getCanvas(), e.getMessage());
			}
		});

		//
		// window
		//

		final JScrollPane map = new JScrollPane(view.getCanvas());
		// Header views scroll with the canvas: rows vertically, columns horizontally.
		map.setRowHeaderView(view.getRowHeader());
		map.setColumnHeaderView(view.getColumnHeader());
		final JPanel tools = new JPanel();
		tools.add(new JLabel("Addresses a row:"));
		tools.add(rowSize);
		tools.add(allocateButton);
		frame = new JFrame("Subnet Address Allocator: " + block + ", " + namespace + " (" + mode + ")");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(tools, BorderLayout.NORTH);
		frame.add(map, BorderLayout.CENTER);
		frame.add(new JScrollPane(list), BorderLayout.EAST);
		frame.setSize(1000, 720);
	}

	/**
	 * Reads the namespace's subnets from the server and shows them, numbered in address order.
	 */
	void reload () {
		// Copied into an ArrayList so it can be sorted below.
		final List<IpSubnetDdto> loaded = new ArrayList<IpSubnetDdto>(client.call(new GetIpSubnets.Call(namespace)));

		for (final IpSubnetDdto subnet : loaded) {
			// Only a subnet's first master range is used; later ones are ignored.
			final Range<IpAddress> range = firstRange(subnetAddress(subnet));
			subnet.putValue("new-network-address", range.getLowerBound());

			subnet.putValue("new-mask-length", IpAddress.SubnetAddressUtils.maskLength(
					range.getLowerBound(),
					range.getUpperBound()));
		}

		loaded.sort(Comparator.comparing(subnet -> ((IpAddress) subnet.getValue("new-network-address")).toBigInteger()));
		selection.set(null);
		subnets.clear();

		for (final IpSubnetDdto subnet : loaded) {
			// Numbering starts at 1: for the sample lab-web 1, lab-db 2, lab-mgmt 3, lab-users 4.
			subnet.putValue("view.index", subnets.size() + 1);
			subnets.addElement(subnet);
		}

		view.setSubnets(loaded);
		view.repaintAll();
	}

	private static IpSubnetAddressDdto subnetAddress (final IpSubnetDdto subnet) {
		return (IpSubnetAddressDdto) subnet.get(IpSubnetDdto.Attr.SUBNET_ADDRESS);
	}

	private static Range<IpAddress> firstRange (final IpSubnetAddressDdto subnetAddress) {
		// An empty range list makes next() throw NoSuchElementException.
		return subnetAddress.getMasterRanges().iterator().next();
	}

	private static void showError (final Component parent, final String message) {
		JOptionPane.showMessageDialog(parent, message, "Subnet Address Allocator", JOptionPane.ERROR_MESSAGE);
	}

	public static void main (final String[] args) {
		if (args.length < 3) {
			System.err.println("usage: SubnetAddressAllocator HOST:PORT BLOCK NAMESPACE [READWRITE|READONLY]");
			// Exit status 2 marks wrong arguments, 1 a failed start.
			System.exit(2);
		}

		// The mode defaults to READWRITE; the word is case-sensitive, and any other, such as
		// "readonly", makes valueOf throw IllegalArgumentException here on the main thread, before
		// any window.
		final OperationMode mode = OperationMode.valueOf(args.length > 3 ? args[3] : "READWRITE");

		// The window is built on the event thread; a RuntimeException from the server calls is
		// shown with no parent window and ends the program.
		SwingUtilities.invokeLater(() -> {
			try {
				new SubnetAddressAllocator(args[0], args[1], args[2], mode).frame.setVisible(true);
			} catch (final RuntimeException e) {
				showError(null, e.getMessage());
				System.exit(1);
			}
		});
	}
}
