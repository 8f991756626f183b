// Stand-in for the object-store server's subnet namespace: the subnets that use it.
package naef.mvo.ip;

import java.util.ArrayList;
import java.util.List;

import tef.skelton.Home;

public class IpSubnetNamespace {
	public static final Home<IpSubnetNamespace> home = new Home<IpSubnetNamespace>();

	private final List<IpSubnet> users = new ArrayList<IpSubnet>();

	public List<IpSubnet> getUsers () {
		return users;
	}
}
