package org.apache.poi.hslf.usermodel;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Date fields: the pptx types datetime1..datetime13 are the format indexes 0..12.
 */
public class DateFormatterTest {

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void formatIndexPicksThePresentationDateFormat() {
        assertEquals(today("M/d/yyyy"), DateFormatter.getFormattedDate(0));          // datetime1
        assertEquals(today("d MMMM yyyy"), DateFormatter.getFormattedDate(2));       // datetime3
        assertEquals(today("MMM-yy"), DateFormatter.getFormattedDate(6));            // datetime7
        // an index no format has, like the -1 of a bare "datetime", gives the first format
        assertEquals(today("M/d/yyyy"), DateFormatter.getFormattedDate(-1));
        assertEquals(today("M/d/yyyy"), DateFormatter.getFormattedDate(13));
    }
}
