/*
 * Offers three static readers of the same interface's MAC address that share no state, so callers
 * choose one. The sysfs reader and the interface reader catch every Exception and return null
 * instead. The WifiInfo reader returns null for a null context or a missing service.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The Wi-Fi MAC address, read the way each Android version still allows: from WifiInfo before
 * Android 6, from sysfs on Android 6, from the network interface after. Null when it cannot be read.
 */
public class MacIDProgram {

    /**
     * Used for both the sysfs path and the interface match; the interface match ignores case.
     */
    private static final String WIFI_INTERFACE = "wlan0";

    public static String getLocalMacAddressFromWifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public static String getMacAddress(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + WIFI_INTERFACE + "/address"))) {
            String line = reader.readLine();
            // Only the first line is read and trimmed, so a trailing newline or spaces are
            // dropped; an empty file gives null.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress() {
        try {
            // Returns at the first interface whose name matches. If none matches, the loop ends
            // and the method falls through to null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!WIFI_INTERFACE.equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // A null hardware address ends the search with null rather than going on to later
                // interfaces.
                if (mac == null) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte is masked to 0..255 and written as two upper-case hex digits,
                    // joined by colons; for example, bytes 0x0A and 0xFF give "0A:FF".
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
