/*
 * Formats the current local time with dashes between fields, using Locale.US so the digits don't
 * depend on the device's language.
 */
package com.syviria.myTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeString {

    /**
     * Now, as yyyy-MM-dd-HH-mm-ss.
     */
    public String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
    }
}
