/*
 * Finds an IP subnet namespace by name in a recycled read transaction and returns a DTO for each
 * of its user subnets. An unknown name throws IllegalArgumentException carrying that name.
 */
package voss.saa.rmc;

import java.util.HashSet;
import java.util.Set;

import lib38k.rmc.MethodCall1;
import lib38k.rmc.MethodExec1;

import naef.mvo.ip.IpSubnet;
import naef.mvo.ip.IpSubnetNamespace;

import tef.TransactionContext;

import voss.saa.ddto.IpSubnetDdto;

public class GetIpSubnets {

    public static class Call extends MethodCall1<Set<IpSubnetDdto>, String> {
        public Call(String subnetNamespaceId) {
            super(subnetNamespaceId);
        }
    }

    public static class Exec extends MethodExec1<Call, Set<IpSubnetDdto>, String> {
        @Override
        public Set<IpSubnetDdto> execute(String subnetNamespaceId) {

            TransactionContext.setupRecycleReadTransaction();

            IpSubnetNamespace namespace = IpSubnetNamespace.home.getByName(subnetNamespaceId);
            if (namespace == null) {
                throw new IllegalArgumentException("指定された ip-subnet-namespace は存在しません: " + subnetNamespaceId);
            }

            // A HashSet drops DTOs that are equal by IpSubnetDdto's equals, and its iteration
            // order is unspecified.
            Set<IpSubnetDdto> subnets = new HashSet<>();
            // A namespace with no users gives an empty set, not an error.
            for (IpSubnet subnet : namespace.getUsers()) {
                subnets.add(new IpSubnetDdto(subnet));
            }

            return subnets;
        }
    }
}
