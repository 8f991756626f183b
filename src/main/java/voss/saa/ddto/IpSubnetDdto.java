package voss.saa.ddto;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import naef.mvo.ip.IpSubnet;

/**
 * A subnet as sent between the server and the client: its attributes, and values that the client
 * puts on it by name. Equal only to itself.
 */
public class IpSubnetDdto implements Serializable {

    /**
     * SUBNET_ADDRESS is the only attribute, and it always holds an IpSubnetAddressDdto; callers
     * cast to that.
     */
    public enum Attr {
        SUBNET_ADDRESS
    }

    private final Map<Attr, Object> attributes = new EnumMap<>(Attr.class);
    /**
     * Holds the client's values, such as "new-network-address" and "new-mask-length". They travel
     * with the subnet, so each must be Serializable.
     */
    private final Map<String, Object> values = new HashMap<>();

    public IpSubnetDdto(IpSubnet subnet) {
        attributes.put(Attr.SUBNET_ADDRESS, new IpSubnetAddressDdto(subnet.getSubnetAddress()));
    }

    public Object get(Attr attr) {
        return attributes.get(attr);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }
}
