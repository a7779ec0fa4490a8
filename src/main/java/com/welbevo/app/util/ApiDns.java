/*
 * Resolves host names for OkHttp through the system resolver and reorders the result so IPv4
 * addresses come before IPv6 ones. A NullPointerException from the resolver is rethrown as an
 * UnknownHostException with the original exception as its cause, since UnknownHostException is the
 * failure type OkHttp's Dns lookup declares.
 */
package com.welbevo.app.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class ApiDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) throw new UnknownHostException("hostname == null");
        try {
            List<InetAddress> addresses = new ArrayList<>();
            InetAddress[] allAddresses = InetAddress.getAllByName(hostname);

            // IPv4 addresses are placed first
            for (InetAddress address : allAddresses) {
                if (address instanceof Inet4Address) {
                    // Inserting at index 0 moves IPv4 addresses ahead but reverses their order:
                    // resolver order A1, A2, B6 becomes A2, A1, B6, while IPv6 addresses keep
                    // their order.
                    addresses.add(0, address);
                } else {
                    addresses.add(address);
                }
            }
            return addresses;

        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

}
