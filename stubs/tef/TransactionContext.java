// Stand-in for the object-store server's transactions, over its in-memory store: one transaction
// at a time; a write transaction closed without commit puts every master range back.
package tef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import naef.mvo.ip.IpAddress;
import naef.mvo.ip.IpSubnetAddress;

import tef.skelton.Range;

public class TransactionContext {
	private static Map<IpSubnetAddress, List<Range<IpAddress>>> writeStart;

	/**
	 * The store is read in place, so a read transaction only ends a write left open.
	 */
	public static void setupRecycleReadTransaction () {
		close();
	}

	public static void setupWriteTransaction () {
		close();
		writeStart = new HashMap<IpSubnetAddress, List<Range<IpAddress>>>();

		for (final IpSubnetAddress address : IpSubnetAddress.home.values()) {
			writeStart.put(address, new ArrayList<Range<IpAddress>>(address.getMasterRanges()));
		}
	}

	public static void commit () {
		writeStart = null;
	}

	public static void close () {
		if (writeStart == null) return;

		for (final Map.Entry<IpSubnetAddress, List<Range<IpAddress>>> entry : writeStart.entrySet()) {
			entry.getKey().getMasterRanges().clear();
			entry.getKey().getMasterRanges().addAll(entry.getValue());
		}

		writeStart = null;
	}
}
