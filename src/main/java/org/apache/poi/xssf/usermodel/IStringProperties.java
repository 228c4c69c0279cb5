/*
 * Text of a string value together with its list of rich text runs, which can be appended or
 * cleared.
 */
package org.apache.poi.xssf.usermodel;

import java.util.List;

public interface IStringProperties {
    void addRichTextRun(XPOIRichTextRun richTextRun);

    void clearTextRuns();

    List<XPOIRichTextRun> getRichTextRuns();

    String getText();

    void setText(String text);
}
