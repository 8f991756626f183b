package voss.saa.ddto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import naef.mvo.ip.IpAddress;
import naef.mvo.ip.IpSubnetAddress;

import tef.skelton.Range;

/**
 * A subnet address as sent between the server and the client: its name and its master ranges.
 */
public class IpSubnetAddressDdto implements Serializable {
    /**
     * The name is what toMvo looks the subnet address up by; the ranges held here play no part in
     * that.
     */
    private final String name;
    private final List<Range<IpAddress>> masterRanges;

    public IpSubnetAddressDdto(IpSubnetAddress subnetAddress) {
        name = subnetAddress.getName();
        // A copy into an ArrayList, so later changes to the subnet address's ranges do not show
        // here.
        masterRanges = new ArrayList<>(subnetAddress.getMasterRanges());
    }

    public String getName() {
        return name;
    }

    public List<Range<IpAddress>> getMasterRanges() {
        return masterRanges;
    }

    /**
     * The server's subnet address of this name; runs on the server only.
     */
    public IpSubnetAddress toMvo() {
        return IpSubnetAddress.home.getByName(name);
    }
}
