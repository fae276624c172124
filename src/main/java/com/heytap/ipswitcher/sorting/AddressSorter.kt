package com.heytap.ipswitcher.sorting

import java.net.InetAddress

/** Puts a host's resolved addresses into the order in which they are to be tried. */
interface AddressSorter {

    /** Returns the addresses in trying order as a new list; [inetAddresses] is left unchanged. */
    fun sortAddresses(inetAddresses: List<InetAddress>): List<InetAddress>
}
