/*
 * Looks up one IP subnet address by name in a recycled read transaction and returns it wrapped in
 * a DTO.
 */
package voss.saa.rmc;

import lib38k.rmc.MethodCall1;
import lib38k.rmc.MethodExec1;

import naef.mvo.ip.IpSubnetAddress;

import tef.TransactionContext;

import voss.saa.ddto.IpSubnetAddressDdto;

public class GetIpSubnetAddress {

    public static class Call extends MethodCall1<IpSubnetAddressDdto, String> {
        public Call(String name) {
            super(name);
        }
    }

    public static class Exec extends MethodExec1<Call, IpSubnetAddressDdto, String> {
        @Override
        public IpSubnetAddressDdto execute(String name) {

            // The read transaction is set up before the lookup, because the home lookup runs
            // inside it.
            TransactionContext.setupRecycleReadTransaction();

            IpSubnetAddress subnetAddress = IpSubnetAddress.home.getByName(name);
            // An unknown name is reported as IllegalArgumentException carrying that name, not as a
            // null result.
            if (subnetAddress == null) {
                throw new IllegalArgumentException("指定された ip-subnet-address は存在しません: " + name);
            }

            return new IpSubnetAddressDdto(subnetAddress);
        }
    }
}
