/*
 * Moves the address pools of several IP subnet address objects inside one write transaction. For
 * each subnet DTO, buildConfigLines makes shell lines that enter the context of the subnet's
 * address, release the range taken from its first master range, and allocate the range given by
 * the DTO's "new-network-address" and "new-mask-length" values. The lines for all subnets run as
 * one batch in an internal shell, and only then is the transaction committed. The shell is closed
 * first and the transaction context last, even on failure.
 */
package voss.saa.rmc;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lib38k.rmc.MethodCall1;
import lib38k.rmc.MethodExec1;

import naef.NaefTefService;
import naef.mvo.ip.IpAddress;
import naef.mvo.ip.IpSubnetAddress;

import tef.TransactionContext;
import tef.skelton.Range;
import tef.ui.shell.InternalShellInvocation;

import voss.saa.ddto.IpSubnetAddressDdto;
import voss.saa.ddto.IpSubnetDdto;

public class AllocateIpSubnetAddress {

    public static class Call extends MethodCall1<Void, Set<IpSubnetDdto>> {
        public Call(Set<IpSubnetDdto> subnets) {
            super(subnets);
        }
    }

    public static class Exec extends MethodExec1<Call, Void, Set<IpSubnetDdto>> {
        @Override
        public Void execute(Set<IpSubnetDdto> subnets) {
            try {
                // The write transaction is opened before the shell runs, and the outer finally
                // closes the context even if opening or any later step fails.
                NaefTefService.getInstance().beginWriteTransaction(null);

                InternalShellInvocation shell = new InternalShellInvocation();
                try {

                    // サブネットから configure-id-pool コマンドを作る

                    List<String> lines = new ArrayList<>();

                    // Every subnet's lines go into one list so that all changes run in a single
                    // batch and one commit; an empty set gives an empty batch that is still
                    // committed.
                    for (IpSubnetDdto subnet : subnets) {
                        lines.addAll(buildConfigLines(subnet));
                    }

                    // configure-id-pool コマンドを実行

                    shell.processBatch(lines.toArray(new String[0]));

                    // コミットする

                    TransactionContext.commit();
                    return null;
                }
                catch (Exception e) {
                    // Any failure in building lines, in the batch or in the commit is rethrown
                    // unchecked, and the commit line is not reached after a failure before it.
                    throw new RuntimeException(e);
                }
                finally {
                    // シェルを閉じる

                    shell.close();
                }
            } finally {
                TransactionContext.close();
            }
        }

        private List<String> buildConfigLines(IpSubnetDdto subnet) {

            // Both values are cast without checks, so a wrong type fails with ClassCastException,
            // and a missing value fails later with NullPointerException when it is turned into
            // text.
            IpAddress newNetworkAddress = (IpAddress) subnet.getValue("new-network-address");
            Integer newMaskLength = (Integer) subnet.getValue("new-mask-length");

            IpSubnetAddress subnetAddress = ((IpSubnetAddressDdto) subnet.get(IpSubnetDdto.Attr.SUBNET_ADDRESS)).toMvo();

            // Only the first master range is released, and a subnet address with no master ranges
            // makes next() throw NoSuchElementException.
            Range<IpAddress> masterRange = subnetAddress.getMasterRanges().iterator().next();
            String releaseRange = masterRange.getLowerBound().toString() + "/" +
                    IpAddress.SubnetAddressUtils.maskLength(masterRange.getLowerBound(), masterRange.getUpperBound());

            String allocateRange = newNetworkAddress.toString() + "/" + newMaskLength.toString();

            List<String> configLines = new ArrayList<>();
            configLines.add("context ip-subnet-address;" + subnetAddress.getName());
            configLines.add("  configure-id-pool release-range " + releaseRange);
            configLines.add("  configure-id-pool allocate-range " + allocateRange);
            // The empty line ends each subnet's block inside the combined batch.
            configLines.add("");

            return configLines;
        }
    }
}
