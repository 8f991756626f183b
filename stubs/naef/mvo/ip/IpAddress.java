// Stand-in for the object-store server's IP address type: an IPv4 or IPv6 address as a number.
package naef.mvo.ip;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class IpAddress implements Serializable {
	private final BigInteger value;
	private final int bitLength;

	private IpAddress (final BigInteger value, final int bitLength) {
		this.value = value;
		this.bitLength = bitLength;
	}

	public static IpAddress parse (final String text) {
		try {
			final byte[] bytes = InetAddress.getByName(text).getAddress();
			return new IpAddress(new BigInteger(1, bytes), bytes.length * 8);
		} catch (final UnknownHostException e) {
			throw new IllegalArgumentException("not an ip address: " + text, e);
		}
	}

	public IpAddress offset (final BigInteger offset) {
		return new IpAddress(value.add(offset), bitLength);
	}

	public int ipVersionBitLength () {
		return bitLength;
	}

	public BigInteger toBigInteger () {
		return value;
	}

	@Override public String toString () {
		// The bit above the address keeps its leading zero bytes; it is cut off again.
		final byte[] bytes = value.setBit(bitLength).toByteArray();

		try {
			return InetAddress.getByAddress(Arrays.copyOfRange(bytes, 1, bytes.length)).getHostAddress();
		} catch (final UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override public boolean equals (final Object other) {
		return other instanceof IpAddress
				&& ((IpAddress) other).bitLength == bitLength
				&& ((IpAddress) other).value.equals(value);
	}

	@Override public int hashCode () {
		return value.hashCode();
	}

	public static class SubnetAddressUtils {
		public static BigInteger size (final IpAddress address, final int maskLength) {
			return BigInteger.ONE.shiftLeft(address.bitLength - maskLength);
		}

		public static IpAddress endAddress (final IpAddress address, final int maskLength) {
			return address.offset(size(address, maskLength).subtract(BigInteger.ONE));
		}

		public static int maskLength (final IpAddress lower, final IpAddress upper) {
			final BigInteger size = upper.value.subtract(lower.value).add(BigInteger.ONE);
			return lower.bitLength - (size.bitLength() - 1);
		}
	}
}
