/*
 * Checks whether the whole string matches Android's IP address pattern.
 */
package com.calronix.vizzini.controlroombasic.utils;

import android.util.Patterns;

public class IPUtils {
    public static boolean validateIpAddress(String ipAddress) {
        return Patterns.IP_ADDRESS.matcher(ipAddress).matches();
    }
}
