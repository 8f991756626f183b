// Stand-in for the object-store server's subnet address: a name and the address ranges it holds.
package naef.mvo.ip;

import java.util.ArrayList;
import java.util.List;

import tef.skelton.Home;
import tef.skelton.Range;

public class IpSubnetAddress {
	public static final Home<IpSubnetAddress> home = new Home<IpSubnetAddress>();

	private final String name;
	private final List<Range<IpAddress>> masterRanges = new ArrayList<Range<IpAddress>>();

	public IpSubnetAddress (final String name) {
		this.name = name;
	}

	public String getName () {
		return name;
	}

	public List<Range<IpAddress>> getMasterRanges () {
		return masterRanges;
	}
}
