// Stand-in for the object-store server: loads a data file into an in-memory store and serves
// remote calls on a port of this machine until stopped.
//   java -cp target/classes naef.NaefTefService PORT DATA-FILE
// Data file, one object a line, # starts a comment:
//   ip-subnet-address NAME ADDRESS/MASK
//   ip-subnet NAMESPACE SUBNET-ADDRESS-NAME
package naef;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import lib38k.rmc.RmcServer;

import naef.mvo.ip.IpSubnet;
import naef.mvo.ip.IpSubnetAddress;
import naef.mvo.ip.IpSubnetNamespace;

import tef.TransactionContext;
import tef.ui.shell.InternalShellInvocation;

public class NaefTefService {
	private static final NaefTefService instance = new NaefTefService();

	public static NaefTefService getInstance () {
		return instance;
	}

	public void beginWriteTransaction (final String name) {
		TransactionContext.setupWriteTransaction();
	}

	/**
	 * Empties the store and fills it from the data file.
	 */
	public static void load (final String dataFile) throws IOException {
		IpSubnetAddress.home.clear();
		IpSubnetNamespace.home.clear();

		for (final String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			final String[] words = line.replaceAll("#.*", "").trim().split("\\s+");

			if (words[0].isEmpty()) {
				continue;
			} else if (words.length == 3 && words[0].equals("ip-subnet-address")) {
				final IpSubnetAddress subnetAddress = new IpSubnetAddress(words[1]);
				subnetAddress.getMasterRanges().add(InternalShellInvocation.toRange(words[2]));
				IpSubnetAddress.home.put(words[1], subnetAddress);
			} else if (words.length == 3 && words[0].equals("ip-subnet")
					&& IpSubnetAddress.home.containsKey(words[2])) {
				IpSubnetNamespace.home.computeIfAbsent(words[1], name -> new IpSubnetNamespace())
						.getUsers().add(new IpSubnet(IpSubnetAddress.home.getByName(words[2])));
			} else {
				throw new IOException(dataFile + ": cannot read: " + line);
			}
		}
	}

	public static void main (final String[] args) throws IOException {
		load(args[1]);
		final RmcServer server = new RmcServer(Integer.parseInt(args[0]));
		System.out.println("serving " + args[1] + " on port " + server.getPort());
		server.run();
	}
}
