/*
 * Sorts IP addresses by the ordering that AddressComparator supplies.
 */
package com.heytap.ipswitcher.sorting

import java.net.InetAddress

class IpAddressSorter : AddressSorter {

    override fun sortAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        // Returns a new, stably sorted list and leaves the input unchanged.
        return inetAddresses.sortedWith(AddressComparator.comparator)
    }
}
