package com.heytap.ipswitcher.sorting

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Orders addresses by family alone: IPv6 addresses come before IPv4 addresses, as in the default
 * policy of RFC 6724. Two addresses of one family compare equal, so a stable sort keeps their
 * resolved order.
 */
object AddressComparator {

    val comparator: Comparator<InetAddress> = compareBy { if (it is Inet6Address) 0 else 1 }
}
