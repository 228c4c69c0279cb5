package com.qo.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qo.android.spans.QOClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QOLinkifyTest {

    @Test
    public void findsWebAndMailAddressesAsClickableLinks() {
        String text = "Write to anna@example.org or see www.example.com for more.";
        QOSerializableStringBuilder sb = new QOSerializableStringBuilder(text);

        // The word processor's mask: web, e-mail and map addresses.
        assertTrue(QOLinkify.addLinks(sb, 11));

        QOClickableSpan[] links = sb.getSpans(0, sb.length(), QOClickableSpan.class);
        assertEquals(2, links.length);
        // "Write to " is 9 characters, so offset 12 lies inside the mail address. Offset 40 lies
        // inside the web address, which starts at 33.
        QOClickableSpan mail = sb.getSpans(12, 12, QOClickableSpan.class)[0];
        assertEquals("mailto:anna@example.org", mail.getURL());
        assertEquals(text.indexOf("anna"), sb.getSpanStart(mail));
        assertEquals(text.indexOf(" or"), sb.getSpanEnd(mail));
        QOClickableSpan web = sb.getSpans(40, 40, QOClickableSpan.class)[0];
        assertEquals("http://www.example.com", web.getURL());
        assertEquals(text.indexOf("www"), sb.getSpanStart(web));
        assertEquals(text.indexOf(" for"), sb.getSpanEnd(web));
    }
}
