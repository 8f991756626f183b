// Stand-in for the object-store server's subnet: a user of a namespace, on one subnet address.
package naef.mvo.ip;

public class IpSubnet {
	private final IpSubnetAddress subnetAddress;

	public IpSubnet (final IpSubnetAddress subnetAddress) {
		this.subnetAddress = subnetAddress;
	}

	public IpSubnetAddress getSubnetAddress () {
		return subnetAddress;
	}
}
