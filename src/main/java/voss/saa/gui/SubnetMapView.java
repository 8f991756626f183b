/*
 * Draws a grid map of the address block given by the base address and mask. At scale 1 each row
 * spans unitSize addresses, and each cell spans the current size held in sizeHolder; each subnet
 * gets one rectangle with an index caption at the cell its new-network-address falls in.
 * setUnitSize and setSize feed updateLayout, which recomputes the grid and re-places every unit
 * through refreshUnit and placeUnit. Mouse presses select a subnet through the shared selection
 * value, releases move it to the cell under the cursor, and a popup menu changes its mask length.
 * Changes are written back into each subnet's values.
 */
package voss.saa.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import libs.g2d.Brush;
import libs.g2d.Caption;
import libs.g2d.Dimension4;
import libs.g2d.DimensionalUnit;
import libs.g2d.G2dPanel;
import libs.g2d.Layer;
import libs.g2d.Point4;
import libs.g2d.RectUnit;
import libs.g2d.Screen;
import libs.g2d.swing.SwingComponent;
import libs.g2d.swing.SwingMouseAdapter;

import naef.mvo.ip.IpAddress;

import voss.saa.ddto.IpSubnetDdto;

public class SubnetMapView {
	private final Brush gridBrush = new Brush (
			Color.LIGHT_GRAY .getRGB(),
			Brush.Style.DRAW,
			1.0f);

	private final Brush borderBrush = new Brush (
			Color.BLACK .getRGB(),
			Brush.Style.DRAW,
			1.0f);

	private final Brush unitBrush = new Brush (
			Color.DARK_GRAY .getRGB(),
			Brush.Style.FILL,
			5.0f);

	private final Brush selectedBrush = new Brush (
			Color.RED .getRGB(),
			Brush.Style.FILL,
			5.0f);

	private final Brush outlineBrush = gridBrush;

	private final Brush highlightBrush = new Brush (
			0xffe0e0e0,
			Brush.Style.FILL,
			1.0f);

	private final Brush cursorBrush = new Brush (
			0xffa0a0a0,
			Brush.Style.FILL,
			1.0f);

	private final SwingComponent canvas;
	private final RowHeaderView rowHeader;
	private final ColumnHeaderView columnHeader;
	/**
	 * This map, subnetToUnit and unitToCaption are filled together in setSubnets; isPlacementFree
	 * and updateLayout walk the subnets through subnetToUnit's keys.
	 */
	private final Map<RectUnit,IpSubnetDdto> unitToSubnet = new HashMap<RectUnit,IpSubnetDdto>();
	private final Map<IpSubnetDdto,RectUnit> subnetToUnit = new HashMap<IpSubnetDdto,RectUnit>();
	private final Map<RectUnit,Caption> unitToCaption = new HashMap<RectUnit,Caption>();
	private final IpAddress baseAddress;
	private final int baseMaskLength;
	private final BigInteger totalSize;
	private final SubnetAddressAllocator.OperationMode mode;
	/**
	 * Number of addresses one row covers when scale is 1; together with totalSize it fixes
	 * unitCount, the number of 32-pixel units stacked down the canvas.
	 */
	private BigInteger unitSize;
	private int unitCount;
	public static final int rowHeight = 32;
	private int width;
	private int height;
	/**
	 * Address count of one grid cell, normally the selected subnet's size; the caller shares this
	 * holder.
	 */
	private ObservableValue<BigInteger> sizeHolder;
	/**
	 * How many units one grid row spans; it is 1 while the cell size is below unitSize.
	 */
	private int scale;
	private int columnCount;
	private int rowCount;
	private float cellWidth;
	private final SwingMouseAdapter mouseAdapter;
	private final Layer unitLayer;

	public SubnetMapView (
			final SubnetAddressAllocator.OperationMode mode,
			final IpAddress baseAddress,
			final int baseMaskLength,
			final ObservableValue<BigInteger> sizeHolder,
			final ObservableValue<IpSubnetDdto> selection) {
		this.mode = mode;
		this.sizeHolder = sizeHolder;

		//
		// setup canvas
		//

		final G2dPanel panel = new G2dPanel();

		panel.addLayer(new Layer() {
			// Under the last mouse point, paints a light band across its column and row and a
			// darker box on the cell itself, then draws the grid lines and the black border.
			@Override public void draw (final Screen screen) {
				final Point4.M from = new Point4.M(0f, 0f);
				final Point4.M to = new Point4.M(0f, 0f);
				final Point4 last = mouseAdapter.getLastPoint();

				if (last != null) {
					final float x = last.x();
					final float y = last.y();
					final float cx = columnCenter(x);
					final float cy = rowCenter(y);

					screen.rect(
							new Point4.I(cx, height / 2),
							new Dimension4.I(cellWidth, height),
							highlightBrush);

					screen.rect(
							new Point4.I(width / 2, cy),
							new Dimension4.I(width, scale * rowHeight),
							highlightBrush);

					screen.rect(
							new Point4.I(cx, cy),
							new Dimension4.I(cellWidth, scale * rowHeight),
							cursorBrush);
				}

				//
				// draw grid
				//

				// vertical

				for (int i = 0; i <= columnCount; i++) {
					// The loop runs through columnCount inclusive so the last line falls on the
					// right edge; horizontal lines likewise step by scale row heights up to
					// rowCount.
					final float x = cellWidth * i;

					from.set(x, 0f);
					to.set(x, height);
					screen.line(from, to, gridBrush);
				}

				// horizontal

				for (int i = 0; i <= rowCount; i++) {
					final float y = scale * rowHeight * i;

					from.set(0f, y);
					to.set(width, y);
					screen.line(from, to, gridBrush);
				}

				//
				// draw border
				//

				// top

				from.set(0f, 0f);
				to.set(width, 0f);
				screen.line(from, to, borderBrush);

				// right

				to.set(width, 0f);
				from.set(width, height);
				screen.line(from, to, borderBrush);

				// bottom

				from.set(width, height);
				to.set(0f, height);
				screen.line(from, to, borderBrush);

				// left

				to.set(0f, height);
				from.set(0f, 0f);
				screen.line(from, to, borderBrush);
			}
		});

		// Holds the subnet rectangles and their captions, kept separate from the grid layer.
		unitLayer = new Layer();
		panel.addLayer(unitLayer);

		this.canvas = new SwingComponent(panel);

		//
		// setup mouse adapter
		// 

		mouseAdapter = new SwingMouseAdapter(canvas) {
			// Setting the selection fires its listener, which recolours units and resets the cell
			// size. The unit and then its caption are brought forward so the caption stays above
			// its own rectangle.
			@Override public void mousePressed (final MouseEvent event) {
				super.mousePressed(event);
				final DimensionalUnit unit = getSelectedUnit();

				if (unit != null) {
					selection.set(unitToSubnet.get(unit));
					unitLayer.toFront(unit);
					unitLayer.toFront(unitToCaption.get(unit));
				}

				// The popup check runs on both press and release because Swing reports the popup
				// trigger on either one, depending on the platform.
				showPopupMenu(event);
			}

			@Override public void mouseReleased (final MouseEvent event) {
				final DimensionalUnit unit = getSelectedUnit();

				if (unit != null) {
					// Snaps the unit to the cell under the cursor, then turns that cell into an
					// address: a row covers max(unitSize, size) addresses and a column covers size
					// addresses. For example, unitSize 4096, size 256, row 2 and column 3 give
					// offset 8192 + 768 = 8960.
					unit.center(columnCenter(event.getX()), rowCenter(event.getY()));
					final BigInteger column = BigInteger.valueOf(toColumn(event.getX()));
					final BigInteger row = BigInteger.valueOf(toRow(event.getY()));
					final BigInteger offset = max(unitSize, getSize()).multiply(row).add(getSize().multiply(column));
					final IpAddress address = baseAddress.offset(offset);
					final IpSubnetDdto subnet = unitToSubnet.get(unit);
					final Integer maskLength = getMaskLength(subnet);

					// The new address is stored only when its range overlaps no other placed
					// subnet; otherwise refreshUnit puts the unit back where its stored address
					// belongs.
					if (isPlacementFree(address, maskLength, subnet)) {
						setNetworkAddress(subnet, address);
					} else {

						// overlaps another subnet
						// restore the previous position

						refreshUnit(subnet);
					}
				}

				super.mouseReleased(event);
				showPopupMenu(event);
			}

			private void showPopupMenu (final MouseEvent event) {
				if (!event.isPopupTrigger()) return;
				final IpSubnetDdto subject = selection.get();
				if (subject == null) return;
				final List<JMenuItem> items = new ArrayList<JMenuItem>();

				// Adds one item per mask length from the base mask upward and stops at the first
				// length whose size minus two is not positive; reversing the list then puts the
				// longest mask first.
				for (int i = baseMaskLength; true; i++) {
					final BigInteger size = IpAddress.SubnetAddressUtils.size(baseAddress, i).subtract(BigInteger.TWO);
					if (size.compareTo(BigInteger.ZERO) <= 0) break;
					items.add(createSubnetItem(subject, i));
				}

				Collections.reverse(items);
				final JPopupMenu menu = new JPopupMenu();

				for (final JMenuItem item : items) {
					menu.add(item);
				}

				menu.show(canvas, event.getX(), event.getY());
			}

			private JMenuItem createSubnetItem (final IpSubnetDdto subnet, final int maskLength) {
				final IpAddress address = getNetworkAddress(subnet);
				// Number of addresses for this mask length, counted in the subnet's own address
				// family.
				final BigInteger size = BigInteger.ONE.shiftLeft(address.ipVersionBitLength() - maskLength);

				// ensure alignment

				final IpAddress alignedAddress = address.offset(address.toBigInteger().remainder(size).negate());
				final boolean allowed = isPlacementFree(alignedAddress, maskLength, subnet);
				final String caption = "/" + maskLength + ": " + size.subtract(BigInteger.TWO);
				final JMenuItem item = new JMenuItem(caption);

				item.addMouseListener(new MouseAdapter () {
					// Hovering previews the mask: the grid is laid out for the new size and the
					// unit drawn at that size, while the subnet's stored values stay untouched.
					// Disabled items return here without previewing.
					@Override public void mouseEntered (final MouseEvent event) {
						if (!allowed) return;
						final BigInteger size = IpAddress.SubnetAddressUtils.size(baseAddress, maskLength);
						setSize(size);
						placeUnit(subnet, size);
					}

					// Leaving restores the layout for the selected subnet's stored size; setSize
					// re-places every unit from its stored values, which undoes the preview.
					@Override public void mouseExited (final MouseEvent event) {
						final IpSubnetDdto selected = selection.get();
						if (selected == null) return;
						setSize(getSubnetSize(selected));
					}
				});

				item.addActionListener(new ActionListener () {
					// Choosing the item commits the aligned address and the mask into the subnet,
					// then redraws its unit and all three views.
					@Override public void actionPerformed (final ActionEvent event) {
						setNetworkAddress(subnet, alignedAddress);
						setMaskLength(subnet, maskLength);
						refreshUnit(subnet);
						repaintAll();
					}
				});

				item.setEnabled(allowed);
				return item;
			}
		};

		//
		// observers
		//

		selection.addListener (
			new ObservableValue.Listener<IpSubnetDdto> () {
				// Gives the old selection the plain colour and the new one the red colour. It then
				// lays the grid out for the new subnet's size and scrolls the canvas so its whole
				// rectangle is visible.
				@Override public void onChanged (
						final IpSubnetDdto oldValue,
						final IpSubnetDdto newValue) {
					if (oldValue != null) {
						final RectUnit oldUnit = subnetToUnit.get(oldValue);
						oldUnit.brush(unitBrush);
					}

					if (newValue != null) {
						final RectUnit newUnit = subnetToUnit.get(newValue);
						newUnit.brush(selectedBrush);
						setSize(getSubnetSize(newValue));
						final Point4 center = newUnit.center();
						final Dimension4 size = newUnit.size();

						canvas.scrollRectToVisible(
								new Rectangle (
									(int) (center.x() - size.width() / 2f),
									(int) (center.y() - size.height() / 2f),
									(int) size.width(),
									(int) size.height()));
					}
				}
			});

		// The headers must exist before setUnitSize runs, because updateLayout resizes them.
		rowHeader = new RowHeaderView(this);
		columnHeader = new ColumnHeaderView(this);
		this.baseAddress = baseAddress;
		this.baseMaskLength = baseMaskLength;
		// totalSize and width must be set before setUnitSize, because the layout divides them.
		totalSize = IpAddress.SubnetAddressUtils.size(this.baseAddress, this.baseMaskLength);
		width = 512;
		// sizeHolder may still be empty here; if so, updateLayout returns without laying anything
		// out.
		setUnitSize(new BigInteger("4096"));
	}

	public SwingComponent getCanvas () {
		return canvas;
	}

	public IpAddress getBaseAddress () {
		return baseAddress;
	}

	public BigInteger getUnitSize () {
		return unitSize;
	}

	/**
	 * If the new unit size breaks the layout, the previous value is restored and laid out again
	 * before the exception is passed on.
	 */
	public void setUnitSize (final BigInteger size) {
		final BigInteger old = unitSize;
		unitSize = size;

		try {
			updateLayout();
		} catch (final OutOfRangeException e) {
			setUnitSize(old);
			throw e;
		}
	}

	public int getColumnCount () {
		return columnCount;
	}

	public int getRowCount () {
		return rowCount;
	}

	public int getUnitCount () {
		return unitCount;
	}

	public BigInteger getSize () {
		return sizeHolder.get();
	}

	/**
	 * sizeHolder notifies its listeners before the layout is checked; on OutOfRangeException the
	 * old size is set and laid out again, then the exception is rethrown.
	 */
	public void setSize (final BigInteger size) {
		final BigInteger old = sizeHolder.get();
		sizeHolder.set(size);

		try {
			updateLayout();
		} catch (final OutOfRangeException e) {
			setSize(old);
			throw e;
		}
	}

	/**
	 * Needs both unitSize and a cell size. With totalSize 65536 and unitSize 4096 there are 16
	 * units, so the canvas is 16 * 32 = 512 pixels tall.
	 */
	private void updateLayout () {
		final BigInteger size = getSize();
		if (unitSize == null) return;
		if (size == null) return;

		//
		// determine height
		//

		final BigInteger numberOfUnits = totalSize.divide(unitSize);

		// More than 4096 units, or later more than 4096 columns, raises OutOfRangeException, which
		// the two setters use to roll back.
		if (new BigInteger("4096").compareTo(numberOfUnits) < 0) {
			throw new OutOfRangeException();
		}

		unitCount = numberOfUnits.intValue();
		height = rowHeight * unitCount;
		final Dimension canvasSize = new Dimension(width, height);
		canvas .setSize(canvasSize);
		canvas .setPreferredSize(canvasSize);
		final Dimension headerSize = new Dimension(100, height);
		rowHeader .setSize(headerSize);
		rowHeader .setPreferredSize(headerSize);
		final Dimension columnSize = new Dimension(width, 100);
		columnHeader .setSize(columnSize);
		columnHeader .setPreferredSize(columnSize);
		final BigInteger numberOfColumns;

		// Cells smaller than a unit split each row into unitSize / size columns: 4096 / 256 gives
		// 16 columns of 32 pixels across the 512-pixel width.
		if (size.compareTo(unitSize) < 0) {
			numberOfColumns = unitSize.divide(size);
		} else {
			numberOfColumns = BigInteger.ONE;
		}

		if (new BigInteger("4096").compareTo(numberOfColumns) < 0) {
			throw new OutOfRangeException();
		}

		columnCount = numberOfColumns.intValue();
		cellWidth = (float) width / columnCount;
		if (cellWidth == 0f) throw new OutOfRangeException();

		// Cells of unitSize or larger make rows taller instead: size 8192 over unitSize 4096 gives
		// scale 2, so 16 units fill 8 rows of 64 pixels.
		scale = size.compareTo(unitSize) < 0 ? 1 : size.divide(unitSize).intValue();
		rowCount = unitCount / scale;

		// Every unit is re-placed because the cell and row geometry may have changed.
		for (final IpSubnetDdto subnet : subnetToUnit.keySet()) {
			refreshUnit(subnet);
		}
	}

	public int getScale () {
		return scale;
	}

	public int getWidth () {
		return width;
	}

	public int getHeight () {
		return height;
	}

	public float getCellWidth () {
		return cellWidth;
	}

	/**
	 * Converts a pixel to a column, clamped to the grid so a drag outside the canvas lands on an
	 * edge cell.
	 */
	private int toColumn (final float x) {
		int column = (int) (x / cellWidth);
		column = Math.max(0, column);
		column = Math.min(column, columnCount - 1);
		return column;
	}

	private int toRow (final float y) {
		// Divides by the scaled row height and clamps to the grid, in the same way as toColumn.
		int row = (int) (y / rowHeight / scale);
		row = Math.max(0, row);
		row = Math.min(row, rowCount - 1);
		return row;
	}

	/**
	 * Takes the address's offset within its unit and divides it by the cell size: offset 4864 with
	 * unitSize 4096 and size 256 gives 768 / 256, which is column 3.
	 */
	private int toColumnIndex (final IpAddress address) {
		final BigInteger offset = address.toBigInteger().subtract(baseAddress.toBigInteger());
		return offset.mod(unitSize).divide(getSize()).intValue();
	}

	private int toRowIndex (final IpAddress address) {
		final BigInteger offset = address.toBigInteger().subtract(baseAddress.toBigInteger());
		// Divides the same offset by unitSize and then by scale: 4864 gives unit 1, which is row 1
		// at scale 1.
		return offset.divide(unitSize).intValue() / scale;
	}

	private float columnCenter (final float x) {
		return columnCenterAt(toColumn(x));
	}

	private float rowCenter (final float y) {
		return rowCenterAt(toRow(y));
	}

	private float columnCenterAt (final int column) {
		return column * cellWidth + cellWidth / 2f;
	}

	private float rowCenterAt (final int row) {
		// Uses integer arithmetic; the half-height is exact because rowHeight is even.
		return row * rowHeight * scale + rowHeight * scale / 2;
	}

	/**
	 * Rebuilds all units from scratch. Subnets lacking a new address or mask get no unit, so
	 * overlap checks also ignore them.
	 */
	public void setSubnets (final Collection<IpSubnetDdto> subnets) {
		unitToSubnet.clear();
		subnetToUnit.clear();
		unitToCaption.clear();
		unitLayer.clear();

		for (final IpSubnetDdto subnet : subnets) {
			if (getNetworkAddress(subnet) == null) continue;
			if (getMaskLength(subnet) == null) continue;

			// lay out for this subnet's size before placing its unit

			final BigInteger subnetSize = getSubnetSize(subnet);
			setSize(subnetSize);
			final RectUnit unit = new RectUnit(new Point4.M(0, 0), new Dimension4.M(0, rowHeight), unitBrush, outlineBrush);
			unitToSubnet.put(unit, subnet);
			subnetToUnit.put(subnet, unit);
			refreshUnit(subnet);
			unitLayer.add(unit);
			// The caption text comes from the subnet's view.index value, which every placed subnet
			// needs to have.
			final Object index = subnet.getValue("view.index");
			final Caption caption = new Caption(index.toString(), unit, 10f);
			unitToCaption.put(unit, caption);
			unitLayer.add(caption);
		}

		// Finishes with 256-address cells; setting that size re-places every unit for the final
		// layout.
		setSize(new BigInteger("256"));
	}

	private static IpAddress getNetworkAddress (final IpSubnetDdto subnet) {
		return (IpAddress) subnet.getValue("new-network-address");
	}

	private static void setNetworkAddress (final IpSubnetDdto subnet, final IpAddress address) {
		subnet .putValue("new-network-address", address);
	}

	private static Integer getMaskLength (final IpSubnetDdto subnet) {
		return (Integer) subnet.getValue("new-mask-length");
	}

	private static void setMaskLength (final IpSubnetDdto subnet, final Integer maskLength) {
		subnet .putValue("new-mask-length", maskLength);
	}

	private static BigInteger getSubnetSize (final IpSubnetDdto subnet) {
		return IpAddress.SubnetAddressUtils.size(
				getNetworkAddress(subnet),
				getMaskLength(subnet));
	}

	private void refreshUnit (final IpSubnetDdto subnet) {
		placeUnit(subnet, getSubnetSize(subnet));
	}

	/**
	 * Sizes the unit against a full-width unit. Below unitSize its width is size / unitSize of the
	 * canvas; at or above unitSize its height is size / unitSize units. For example, size 1024
	 * with unitSize 4096 gives 128 pixels of the 512. With 32-pixel cells it sits 48 pixels right
	 * of the cell centre, so its left edge meets the cell's.
	 */
	private void placeUnit (final IpSubnetDdto subnet, final BigInteger size) {
		final RectUnit unit = subnetToUnit.get(subnet);
		final IpAddress address = getNetworkAddress(subnet);
		final int column = toColumnIndex(address);
		final int row = toRowIndex(address);
		float horizontalScale;

		if (size.compareTo(unitSize) < 0) {
			horizontalScale = size.floatValue() / unitSize.floatValue();
		} else {
			horizontalScale = 1f;
		}

		float verticalScale;

		if (size.compareTo(unitSize) < 0) {
			verticalScale = 1f;
		} else {
			verticalScale = size.divide(unitSize).floatValue();
		}

		final float unitWidth = width * horizontalScale;
		final float unitHeight = rowHeight * verticalScale;

		// A unit larger than its cell starts at the cell's edge instead of centring on it.
		unit.center(
				columnCenterAt(column) + Math.max(0f, unitWidth - cellWidth) / 2f,
				rowCenterAt(row) + Math.max(0f, unitHeight - rowHeight * scale) / 2f);
		unit.size(unitWidth, unitHeight);
	}

	public RowHeaderView getRowHeader () {
		return rowHeader;
	}

	public ColumnHeaderView getColumnHeader () {
		return columnHeader;
	}

	public void repaintAll () {
		canvas.repaint();
		rowHeader.repaint();
		columnHeader.repaint();
	}

	/**
	 * Returns a when the two are equal.
	 */
	public static BigInteger max (final BigInteger a, final BigInteger b) {
		return a.compareTo(b) < 0 ? b : a;
	}

	/**
	 * Compares ranges inclusively, so two subnets sharing even one address count as overlapping.
	 * The subject itself is skipped by identity, and read-only mode refuses every placement.
	 */
	private boolean isPlacementFree (
			final IpAddress networkAddress,
			final int maskLength,
			final IpSubnetDdto subject) {
		if (mode == SubnetAddressAllocator.OperationMode.READONLY) return false;
		final BigInteger networkBegin = networkAddress.toBigInteger();

		final BigInteger networkEnd = IpAddress.SubnetAddressUtils.endAddress(
				networkAddress,
				maskLength).toBigInteger();

		for (final IpSubnetDdto subnet : subnetToUnit.keySet()) {
			if (subnet == subject) continue;
			final BigInteger begin = getNetworkAddress(subnet).toBigInteger();

			final BigInteger end = IpAddress.SubnetAddressUtils.endAddress(
					getNetworkAddress(subnet),
					getMaskLength(subnet)).toBigInteger();

			if (end.compareTo(networkBegin) >= 0
					&& networkEnd.compareTo(begin) >= 0) {
				return false;
			}
		}

		return true;
	}
}
