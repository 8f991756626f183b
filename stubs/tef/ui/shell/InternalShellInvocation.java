// Stand-in for the object-store server's command shell: runs the id-pool lines that
// AllocateIpSubnetAddress builds against the in-memory store; any other line fails.
package tef.ui.shell;

import naef.mvo.ip.IpAddress;
import naef.mvo.ip.IpSubnetAddress;

import tef.skelton.Range;

public class InternalShellInvocation {
	private static final String CONTEXT = "context ip-subnet-address;";
	private static final String RELEASE = "configure-id-pool release-range ";
	private static final String ALLOCATE = "configure-id-pool allocate-range ";

	public void processBatch (final String[] lines) {
		IpSubnetAddress context = null;

		for (final String line : lines) {
			final String command = line.trim();

			if (command.isEmpty()) {
				continue;
			} else if (command.startsWith(CONTEXT)) {
				final String name = command.substring(CONTEXT.length());
				context = IpSubnetAddress.home.getByName(name);
				if (context == null) throw new IllegalArgumentException("no such ip-subnet-address: " + name);
			} else if (context != null && command.startsWith(RELEASE)) {
				final Range<IpAddress> range = toRange(command.substring(RELEASE.length()));

				if (!context.getMasterRanges().removeIf(held -> held.getLowerBound().equals(range.getLowerBound())
						&& held.getUpperBound().equals(range.getUpperBound()))) {
					throw new IllegalStateException(context.getName() + " does not hold " + line.trim());
				}
			} else if (context != null && command.startsWith(ALLOCATE)) {
				context.getMasterRanges().add(toRange(command.substring(ALLOCATE.length())));
			} else {
				throw new IllegalArgumentException("unknown command: " + line);
			}
		}
	}

	public static Range<IpAddress> toRange (final String addressSlashMask) {
		final String[] parts = addressSlashMask.split("/");
		final IpAddress address = IpAddress.parse(parts[0]);
		final int maskLength = Integer.parseInt(parts[1]);
		return new Range<IpAddress>(address, IpAddress.SubnetAddressUtils.endAddress(address, maskLength));
	}

	public void close () {
	}
}
