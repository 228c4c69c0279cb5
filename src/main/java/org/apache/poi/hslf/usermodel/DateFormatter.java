package org.apache.poi.hslf.usermodel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats today's date for date fields. The index is the presentation date format: 0 to 12, the
 * pptx field types datetime1 to datetime13.
 */
public class DateFormatter {

    private static final String[] FORMATS = {
        "M/d/yyyy",                 // 10/12/2007
        "EEEE, MMMM d, yyyy",       // Friday, October 12, 2007
        "d MMMM yyyy",              // 12 October 2007
        "MMMM d, yyyy",             // October 12, 2007
        "d-MMM-yy",                 // 12-Oct-07
        "MMMM yy",                  // October 07
        "MMM-yy",                   // Oct-07
        "M/d/yyyy h:mm a",          // 10/12/2007 4:28 PM
        "M/d/yyyy h:mm:ss a",       // 10/12/2007 4:28:34 PM
        "H:mm",                     // 16:28
        "H:mm:ss",                  // 16:28:34
        "h:mm a",                   // 4:28 PM
        "h:mm:ss a"                 // 4:28:34 PM
    };

    /**
     * An index outside 0..12 gives the first format.
     */
    public static String getFormattedDate(int formatIndex) {
        if (formatIndex < 0 || formatIndex >= FORMATS.length) {
            formatIndex = 0;
        }
        return new SimpleDateFormat(FORMATS[formatIndex]).format(new Date());
    }
}
