/*
 * Runs the three remote calls against an RmcServer on a free local port, with the sample data
 * loaded again before each test, and compares results as name-to-range text. GetIpSubnetAddress
 * and GetIpSubnets give the block and a namespace's subnets, or throw IllegalArgumentException for
 * an unknown name. AllocateIpSubnetAddress applies a batch of proposed ranges and, when any part
 * of it fails, leaves every subnet as it was. The helpers set a proposed address and mask on a
 * subnet and flatten collections into name-sorted maps, so a whole result compares as one string.
 */
package voss.saa.rmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import lib38k.rmc.RmcClient;
import lib38k.rmc.RmcServer;

import naef.NaefTefService;
import naef.mvo.ip.IpAddress;

import tef.skelton.Range;

import voss.saa.ddto.IpSubnetAddressDdto;
import voss.saa.ddto.IpSubnetDdto;

public class RemoteCallsTest {
    /**
     * The "lab" namespace as loaded, sorted by name, each subnet as lower-upper of its master
     * ranges.
     */
    private static final String SAMPLE = "{lab-db=10.0.1.0-10.0.1.255, lab-mgmt=10.0.3.64-10.0.3.127, "
            + "lab-users=10.0.16.0-10.0.19.255, lab-web=10.0.0.0-10.0.0.255}";

    private static RmcClient client;

    @BeforeClass
    public static void startServer() throws IOException {
        RmcServer server = new RmcServer(0);
        server.start();
        client = new RmcClient("localhost:" + server.getPort());
    }

    @Before
    public void loadSample() throws IOException {
        NaefTefService.load("stubs/naef-data.txt");
    }

    @Test
    public void getIpSubnetAddressGivesTheBlockOrRefusesAnUnknownName() {
        assertEquals("10.0.0.0-10.0.255.255", range(client.call(new GetIpSubnetAddress.Call("block"))));

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> client.call(new GetIpSubnetAddress.Call("no-block")));
        assertEquals("指定された ip-subnet-address は存在しません: no-block", e.getMessage());
    }

    @Test
    public void getIpSubnetsGivesTheNamespaceOrRefusesAnUnknownId() {
        assertEquals(SAMPLE, ranges(client.call(new GetIpSubnets.Call("lab"))).toString());

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> client.call(new GetIpSubnets.Call("no-namespace")));
        assertEquals("指定された ip-subnet-namespace は存在しません: no-namespace", e.getMessage());
    }

    @Test
    public void allocateMovesAndResizesInOneTransaction() {
        Map<String, IpSubnetDdto> subnets = byName(client.call(new GetIpSubnets.Call("lab")));
        moveTo(subnets.get("lab-web"), "10.0.8.0", 24);
        moveTo(subnets.get("lab-db"), "10.0.9.0", 24);
        moveTo(subnets.get("lab-mgmt"), "10.0.3.0", 25);
        // lab-users is left out of the batch and is expected back unchanged.
        subnets.remove("lab-users");

        client.call(new AllocateIpSubnetAddress.Call(new HashSet<>(subnets.values())));

        assertEquals("{lab-db=10.0.9.0-10.0.9.255, lab-mgmt=10.0.3.0-10.0.3.127, "
                + "lab-users=10.0.16.0-10.0.19.255, lab-web=10.0.8.0-10.0.8.255}",
                ranges(client.call(new GetIpSubnets.Call("lab"))).toString());
    }

    @Test
    public void aBatchThatFailsChangesNothing() {
        // The second copy of lab-web releases the range that the first copy has already moved.
        Map<String, IpSubnetDdto> subnets = byName(client.call(new GetIpSubnets.Call("lab")));
        // A second fetch gives a separate object for lab-web; since subnets are equal only to
        // themselves, the HashSet below keeps both lab-web entries.
        IpSubnetDdto stale = byName(client.call(new GetIpSubnets.Call("lab"))).get("lab-web");
        moveTo(subnets.get("lab-web"), "10.0.8.0", 24);
        moveTo(subnets.get("lab-db"), "10.0.9.0", 24);
        moveTo(stale, "10.0.10.0", 24);
        Set<IpSubnetDdto> batch = new HashSet<>(subnets.values());
        // Removal goes by identity, dropping the first fetch's lab-users and lab-mgmt.
        batch.remove(subnets.get("lab-users"));
        batch.remove(subnets.get("lab-mgmt"));
        batch.add(stale);

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> client.call(new AllocateIpSubnetAddress.Call(batch)));
        // Only part of the message is checked; the text before it may vary.
        assertTrue(e.getMessage(), e.getMessage().contains("lab-web does not hold"));
        // Every subnet is as loaded, lab-db too, though its own move in the batch was valid.
        assertEquals(SAMPLE, ranges(client.call(new GetIpSubnets.Call("lab"))).toString());
    }

    private static void moveTo(IpSubnetDdto subnet, String address, int maskLength) {
        subnet.putValue("new-network-address", IpAddress.parse(address));
        subnet.putValue("new-mask-length", maskLength);
    }

    private static Map<String, IpSubnetDdto> byName(Collection<IpSubnetDdto> subnets) {
        // TreeMap sorts by name, so the text order is fixed; a repeated name keeps the last
        // subnet.
        Map<String, IpSubnetDdto> byName = new TreeMap<>();
        for (IpSubnetDdto subnet : subnets) {
            byName.put(((IpSubnetAddressDdto) subnet.get(IpSubnetDdto.Attr.SUBNET_ADDRESS)).getName(), subnet);
        }
        return byName;
    }

    private static Map<String, String> ranges(Collection<IpSubnetDdto> subnets) {
        Map<String, String> ranges = new TreeMap<>();
        byName(subnets).forEach((name, subnet) ->
                ranges.put(name, range((IpSubnetAddressDdto) subnet.get(IpSubnetDdto.Attr.SUBNET_ADDRESS))));
        return ranges;
    }

    private static String range(IpSubnetAddressDdto subnetAddress) {
        StringBuilder text = new StringBuilder();
        // All master ranges are joined with no separator; each sample subnet has one.
        for (Range<IpAddress> range : subnetAddress.getMasterRanges()) {
            text.append(range.getLowerBound()).append('-').append(range.getUpperBound());
        }
        return text.toString();
    }
}
