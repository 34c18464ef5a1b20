/*
 * Finds this device's local IPv4 address by walking its network interfaces in the order the system
 * lists them, and returns the first one that fits.
 */
package com.zenlanor.nijigen.tools;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public final class NetworkUtil {

    private NetworkUtil() {}

    /** The first non-loopback IPv4 address of this device, or "" when there is none. */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                // Interfaces that are down or loopback are skipped, so the loopback address is
                // never returned.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over. The first IPv4 address found wins, so with
                    // several interfaces up, the result depends on their order.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the search, and the method then returns "" just as when no
            // address exists.
            e.printStackTrace();
        }
        return "";
    }
}
