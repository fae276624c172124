/*
 * Checks that IpAddressSorter puts IPv6 addresses first, keeps input order within each family and
 * leaves its input list unchanged.
 */
package com.heytap.ipswitcher.sorting;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IpAddressSorterTest {

    @Test
    public void sortsIpv6FirstKeepsOrderWithinFamilyAndLeavesInput() throws Exception {
        InetAddress v4a = InetAddress.getByName("10.0.0.2");
        InetAddress v6a = InetAddress.getByName("2001:db8::1");
        InetAddress v4b = InetAddress.getByName("10.0.0.1");
        InetAddress v6b = InetAddress.getByName("::1");
        List<InetAddress> input = Arrays.asList(v4a, v6a, v4b, v6b);

        List<InetAddress> sorted = new IpAddressSorter().sortAddresses(input);

        assertEquals(Arrays.asList(v6a, v6b, v4a, v4b), sorted);
        assertEquals(Arrays.asList(v4a, v6a, v4b, v6b), input);
    }
}
