/*
 * Checks whether a string is a mainland mobile number by matching it against one precompiled
 * pattern.
 */
package com.zenlanor.nijigen.tools;

import java.util.regex.Pattern;

public final class PhoneValidator {

    /** Mainland China mobile numbers: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneValidator() {}

    public static boolean isMobileNumber(String number) {
        // Null gives false. The anchored pattern rejects spaces, a +86 prefix and any length other
        // than 11.
        return number != null && MOBILE.matcher(number).matches();
    }
}
