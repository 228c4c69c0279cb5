/*
 * Static helpers for the word editor's styled text: they rescale and resize the QO spans inside
 * spannable builders, move, replace, sort and re-flag spans between builders, and turn a styled
 * char sequence into character runs of a POI paragraph. fillPararaphByCharSequence is the largest
 * path. It reads the spans over each character into a property map, merges neighbouring characters
 * whose maps match into one run, and writes each run's properties to XCharacterProperties. The
 * remaining methods are small conversions of colours, hex strings, booleans, brightness and
 * percentages. No state is kept between calls, and each method works only on its arguments.
 */
package com.qo.android.quickword;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;

import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.spans.QOBackgroundColorSpan;
import com.qo.android.spans.QOClickableSpan;
import com.qo.android.spans.QOCommonSpanInterface;
import com.qo.android.spans.QOForegroundColorSpan;
import com.qo.android.spans.QOImageSpan;
import com.qo.android.spans.QOLeadingMarginSpan;
import com.qo.android.spans.QOPageBreakSpan;
import com.qo.android.spans.QOParagraphSpan;
import com.qo.android.spans.QORelativeSizeSpan;
import com.qo.android.spans.QOStrikethroughSpan;
import com.qo.android.spans.QOStyleSpan;
import com.qo.android.spans.QOSubscriptSpan;
import com.qo.android.spans.QOSuperscriptSpan;
import com.qo.android.spans.QOTypefaceSpan;
import com.qo.android.spans.QOUnderlineSpan;
import com.qo.android.utils.ColorParser;
import com.qo.android.utils.FontHelper;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;

import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IPicture;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;

public class QWUtils {
    public static final int DEFAULT_SPACING_LINE = 276;
    /**
     * Text size in points that addChrToParagraph writes as 0 instead of doubling it; any other
     * size is doubled, so 14 becomes 28.
     */
    public static final float DEFAULT_TEXT_SIZE = 12f;
    public static final int WHITE_TEXT_SHADOW_BORDER = 60;
    public static final int RIGHT_BORDER_PERCENTAGE = 75;

    /**
     * Returns val1 percent of val2, truncated toward zero. The product is formed in int arithmetic
     * before the division, so getIntPercentage(75, 410) gives 30750 / 100 = 307.5, which becomes
     * 307.
     */
    public static int getIntPercentage(int val1, int val2) {
        return (int) ((val2 * val1) / 100d);
    }

    /**
     * Applies the same zoom to every span over the whole sequence that implements
     * QOCommonSpanInterface, image spans included.
     */
    public static void zoomCharSequence(Spanned cs, float zoomvalue) {
        QOCommonSpanInterface[] qoSpans = cs.getSpans(0, cs.length(), QOCommonSpanInterface.class);
        int sz = qoSpans.length;
        for (int i = 0; i < sz; i++) {
            QOCommonSpanInterface span = qoSpans[i];
            span.setScale(zoomvalue);
        }
    }

    /**
     * Image spans are scaled apart from the rest. Text spans always take zoomvalue, while images
     * follow it only in page layout and stay at scale 1 otherwise.
     */
    public static void zoomStringBuilder(QOSpannableStringBuilder ss, float zoomvalue, int pageWidth, UIViewInterface uiViewInterface) {

        QOCommonSpanInterface[] qoSpans = ss.getSpans(0, ss.length() + 1, QOCommonSpanInterface.class);

        float factor =  (float)uiViewInterface.getAvailableWidth() / (float)FontHelper.getPixelsFromTwips(pageWidth);

        int sz = qoSpans.length;
        for (int i = 0; i < sz; i++) {
            QOCommonSpanInterface span = qoSpans[i];
            // Images are left out here because the second loop gives them their own scale.
            if (!(span instanceof QOImageSpan)) {
                span.setScale(zoomvalue);
            }
        }

        QOImageSpan[] imageSpans = ss.getSpans(0, ss.length() + 1, QOImageSpan.class);
        for (QOImageSpan span : imageSpans) {
            span.setScale(uiViewInterface.isPageLayout() ? zoomvalue : 1f);
        }
    }

    /**
     * Hands the same pageWidth, unchanged, to every QO span through setWidth2Fit.
     */
    public static void setStringBuilderDrawWidth(QOSpannableStringBuilder ss, int pageWidth) {
        QOCommonSpanInterface[] qoSpans = ss.getSpans(0, ss.length(), QOCommonSpanInterface.class);

        int sz = qoSpans.length;
        for (int i = 0; i < sz; i++) {
            QOCommonSpanInterface span = qoSpans[i];
            span.setWidth2Fit(pageWidth);
        }
    }

    /**
     * Any non-zero value counts as true, so -1 and 2 both give true.
     */
    public static boolean getBoolByInt(int val) {
        return val != 0;
    }

    public static int getIntByBool(boolean val) {
        return val ? 1 : 0;
    }

    /**
     * Formats val as lower-case hex with Integer.toHexString. When extLen is not -1, the result is
     * left-padded with zeros or cut to its last extLen digits. For example, intToHexStr(255, 6)
     * gives "0000ff", and intToHexStr(0xFF102030, 6) drops the top byte and gives "102030".
     */
    public static String intToHexStr(int val, int extLen) {
        String rslt = Integer.toHexString(val);
        if (extLen != -1) {
            while (rslt.length() < extLen) {
                rslt = "0" + rslt;
            }
            // Cutting keeps the low-order digits, which is how addChrToParagraph drops the alpha
            // byte of a colour.
            if (rslt.length() > extLen) {
                rslt = rslt.substring(rslt.length() - extLen);
            }
        }
        return rslt;
    }

    /**
     * Wraps the builder in a new SpannableStringBuilder and passes it to the overload below.
     */
    public static void fillPararaphByCharSequence(IParagraph p, QOSerializableStringBuilder sc) {
        SpannableStringBuilder sb = new SpannableStringBuilder(sc);
        fillPararaphByCharSequence(p, sb);
    }

    /**
     * Splits the styled text into runs of equal character formatting and appends each run to p as
     * one XCharacterRun, in text order. For each index a ChrRunState is built from the spans
     * covering it. While that state matches the current run's state, the character is appended to
     * strPart; when it differs, the finished run is flushed and a new one starts. Empty text adds
     * nothing. Any exception is logged and ends the filling, and runs added before it stay in p.
     */
    public static void fillPararaphByCharSequence(IParagraph p, SpannableStringBuilder sc) {
        try {
            String txt = sc.toString();
            int txtLen = txt.length();
            if (txtLen != 0) {
                String strPart = "";
                // Property map for one character. Keys are the idx constants, and a key is present
                // only when some covering span sets that property, so an absent key means "not
                // set" rather than "off".
                class ChrRunState extends HashMap<Integer, Object> {
                    public static final int idxBold = 0;
                    public static final int idxItalic = 1;
                    public static final int idxUnderline = 2;
                    public static final int idxFontColor = 3;
                    public static final int idxFontBackColor = 4;
                    public static final int idxFontSize = 5;
                    public static final int idxFontName = 6;
                    public static final int idxPicture = 7;
                    /**
                     * Loop bound for isEqual, which compares keys 0 to 12.
                     */
                    public static final int idxCount = 13;
                    public static final int idxStrike = 9;
                    public static final int idxSubScript = 10;
                    public static final int idxSuperScript = 11;
                    public static final int idxPageBreak = 12;

                    /**
                     * Start and end of the image span covering the character, or -1 when none
                     * covers it. The fill loop uses them to decide whether a character is text or
                     * part of a picture.
                     */
                    int indexFromPicture, indexToPicture;

                    @SuppressWarnings("rawtypes")
                    public ChrRunState(SpannableStringBuilder sb, int index) {
                        indexFromPicture = -1; // Требуется для проверки наличия
                                               // спана
                        indexToPicture = -1;
                        // Every span of the builder is tested, so each character costs a pass over
                        // all spans. A span covers index when start <= index < end, so a span
                        // ending exactly at index does not apply. When two spans set the same key,
                        // put keeps the one returned later.
                        Object[] spans = sb.getSpans(0, sb.length(), Object.class);
                        int len = spans.length;
                        for (int i = 0; i < len; i++) {
                            Object span = spans[i];
                            int idxFrom = sb.getSpanStart(span), idxTo = sb.getSpanEnd(span);
                            if (index >= idxFrom && index < idxTo) {
                                if (span instanceof StyleSpan) {
                                    int style = ((StyleSpan) span).getStyle();
                                    // BOLD_ITALIC sets both keys, so a single span can mark a
                                    // character bold and italic.
                                    if (style == Typeface.BOLD || style == Typeface.BOLD_ITALIC) {
                                        put(idxBold, 1);
                                    }
                                    if (style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC) {
                                        put(idxItalic, 1);
                                    }
                                }
                                if (span instanceof QOUnderlineSpan) {
                                    String underlineType = ((QOUnderlineSpan) span).getType();
                                    // A missing type is stored as "" so the key is still present;
                                    // addChrToParagraph writes it as a single underline.
                                    if (underlineType == null) {
                                        underlineType = "";
                                    }
                                    put(idxUnderline, underlineType);
                                }
                                if (span instanceof QOStrikethroughSpan) {
                                    put(idxStrike, 1);
                                }
                                if (span instanceof QOSubscriptSpan) {
                                    put(idxSubScript, 1);
                                }
                                if (span instanceof QOSuperscriptSpan) {
                                    put(idxSuperScript, 1);
                                }
                                if (span instanceof QOPageBreakSpan) {
                                    // True means a page break and false a plain line break, as
                                    // read back in addChrToParagraph.
                                    put(idxPageBreak, new Boolean(((QOPageBreakSpan) span).getPage()));
                                }
                                if (span instanceof QORelativeSizeSpan) {
                                    // The int cast drops any fractional part of the size.
                                    put(idxFontSize, (int) ((QORelativeSizeSpan) span).getSize());
                                }
                                if (span instanceof QOTypefaceSpan) {
                                    put(idxFontName, ((QOTypefaceSpan) span).getFontName());
                                }
                                if (span instanceof ForegroundColorSpan) {
                                    put(idxFontColor, ((ForegroundColorSpan) span).getForegroundColor());
                                }
                                if (span instanceof BackgroundColorSpan) {
                                    put(idxFontBackColor, ((BackgroundColorSpan) span).getBackgroundColor());
                                }
                                // Both the picture and its span range are kept. isEqual does not
                                // compare the range; it compares only the IPicture, through
                                // equals.
                                if (span instanceof QOImageSpan) {
                                    IPicture ip = ((QOImageSpan) span).getIPicture();
                                    indexFromPicture = idxFrom;
                                    indexToPicture = idxTo;
                                    put(idxPicture, ip);
                                }
                            }
                        }
                    }

                    /**
                     * Two states match when, for each key 0 to 12, both are absent or both hold
                     * values equal by equals. For example, Integer 1 against Integer 1 matches,
                     * while a bold key present on only one side does not. If anything throws, the
                     * error is logged and the states are treated as equal.
                     */
                    @SuppressWarnings({ "rawtypes", "unchecked" })
                    public boolean isEqual(ChrRunState other) {
                        try {
                            for (int i = 0; i < idxCount; i++) {
                                if (get(i) != null || other.get(i) != null) { // хоть
                                                                              // один
                                                                              // не
                                                                              // пустой
                                    if (get(i) == null || other.get(i) == null) {
                                        return false;
                                    }
                                    if (!get(i).equals(other.get(i))) {
                                        return false;
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            Log.error("Exception in isEqual", t);
                        }
                        return true;
                    }

                    /**
                     * Builds one XCharacterRun holding text and sets on its properties only the
                     * keys present in this state, then appends the run to p.
                     */
                    void addChrToParagraph(IParagraph p, String text) {
                        XCharacterRun cr = new XCharacterRun(text);
                        ICharacterProperties crProps = new XCharacterProperties();
                        Integer bold = (Integer) get(idxBold);
                        if (bold != null) {
                            crProps.setBooleanBold(QWUtils.getBoolByInt(bold));
                        }
                        Integer italic = (Integer) get(idxItalic);
                        if (italic != null) {
                            crProps.setBooleanItalic(QWUtils.getBoolByInt(italic));
                        }
                        String underline = (String) get(idxUnderline);
                        if (underline != null) {
                            crProps.setStringUnderline(underline.length() > 0 ? underline : "single");
                        }
                        Integer strike = (Integer) get(idxStrike);
                        if (strike != null) {
                            crProps.setBooleanStrike(QWUtils.getBoolByInt(strike));
                        }
                        Integer subscript = (Integer) get(idxSubScript);
                        if (subscript != null) {
                            crProps.setStringVerticalAlign(QWUtils.getBoolByInt(subscript) ? "subscript" : "");
                        }
                        // When both subscript and superscript are present, the superscript setting
                        // is written second and wins.
                        Integer superscript = (Integer) get(idxSuperScript);
                        if (superscript != null) {
                            crProps.setStringVerticalAlign(QWUtils.getBoolByInt(superscript) ? "superscript" : "");
                        }
                        Integer fontColor = (Integer) get(idxFontColor);
                        if (fontColor != null) {
                            // The colour is written as six hex digits with the alpha byte cut off,
                            // so 0xFFFF0000 becomes "ff0000".
                            crProps.setStringFontColor(QWUtils.intToHexStr(fontColor, 6));
                        }
                        Integer backFontColor = (Integer) get(idxFontBackColor);
                        if (backFontColor != null) {
                            crProps.setStringHighlightColor(ColorParser.colorAsString(backFontColor));
                        }
                        String fontName = (String) get(idxFontName);
                        if (fontName != null) {
                            crProps.setStringFontName(fontName);
                        }
                        Boolean pageBreak = (Boolean) get(idxPageBreak);
                        if (pageBreak != null) {
                            if (pageBreak.booleanValue()) {
                                cr.setPageBreak(true);
                            } else {
                                cr.setBreak(true);
                            }
                        }
                        Integer fontSize = (Integer) get(idxFontSize);
                        if (fontSize != null) {
                            // The Integer is unboxed and compared numerically with 12f. A 12-point
                            // size is written as 0 and any other size is doubled, so 14 becomes
                            // 28.
                            fontSize = (fontSize == DEFAULT_TEXT_SIZE) ? 0 : (fontSize * 2);
                            if (fontSize != null) {
                                crProps.setFloatFontSize(fontSize); // Множитьна
                                                                    // 2
                            }
                        }
                        IPicture iPicture = (IPicture) get(idxPicture);
                        if (iPicture != null) {
                            cr.setPicture(iPicture);
                        }
                        // Properties are attached after all setters run, and the run is added to p
                        // last, so runs appear in p in the order they are flushed.
                        cr.setProps(crProps);
                        p.addCharacterRun(cr);
                    }
                }
                int i = 0;
                // The first run starts with the state of index 0. The loop also begins at 0, so
                // the first comparison matches and the first character goes into strPart.
                ChrRunState baseChrState = new ChrRunState(sc, 0);
                for (i = 0; i < txtLen; i++) {
                    ChrRunState curChrState = new ChrRunState(sc, i);
                    if (curChrState.isEqual(baseChrState)) {
                        // A character that is 'i' and lies inside the covering image span's range
                        // is not added to the text. With no image, both indexes are -1, so i < -1
                        // fails and every character is kept.
                        if (curChrState.indexFromPicture <= i && i < curChrState.indexToPicture && txt.charAt(i) == 'i') {
                        } else {
                            strPart += txt.charAt(i);
                        }
                    } else {
                        // The state differs, so the run collected so far is flushed with the old
                        // state before the new run begins.
                        baseChrState.addChrToParagraph(p, strPart);
                        // A run that starts on such a picture character gets null as its text
                        // instead of the character.
                        if (curChrState.indexFromPicture <= i && i < curChrState.indexToPicture && txt.charAt(i) == 'i') {
                            strPart = null; // Добавил спан картинки
                        } else {
                            strPart = "" + txt.charAt(i);
                        }
                        baseChrState = curChrState;
                    }
                }
                // Flushes the last run, which the loop never writes because it flushes only on a
                // change of state.
                baseChrState.addChrToParagraph(p, strPart);
            }
        } catch (Throwable t) {
            Log.error("Exception in fillPararaphByCharSequence:", t);
        }
    }

    /**
     * Replaces only the first QOParagraphSpan that getSpans returns with a copy whose space before
     * is 0, over the same range. The new span gets SPAN_EXCLUSIVE_EXCLUSIVE whatever flags the old
     * one had. Without a paragraph span nothing changes.
     */
    public static void replaceParagraphSpanClearBefore(Spannable sb) {
        QOParagraphSpan[] spans = sb.getSpans(0, sb.length(), QOParagraphSpan.class);
        if (spans.length > 0) {
            QOParagraphSpan was = spans[0];
            int from = sb.getSpanStart(was);
            int to = sb.getSpanEnd(was);
            QOParagraphSpan newParagraphSpan = new QOParagraphSpan(was);
            newParagraphSpan.setSpaceBefore(0);
            // The old span is removed before the copy is set, so only one of the two sits on that
            // range.
            sb.removeSpan(was);
            sb.setSpan(newParagraphSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Re-flags each character-format span so that text typed at its end extends it. A span
     * starting at 0 also extends when text is typed before it. Spans of other kinds keep their
     * flags.
     */
    public static void replaceAllSpanFlags(QOSerializableStringBuilder ssb) {
        QOCommonSpanInterface[] qoSpans = ssb.getSpans(0, ssb.length(), QOCommonSpanInterface.class);
        for (QOCommonSpanInterface span : qoSpans) {
            if (isFontStyleSpan(span)) {
                int start = ssb.getSpanStart(span);
                ssb.setSpanFlag(span, start == 0 ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Sorts the array in place by each span's start in text, earliest first. Spans not attached to
     * text report -1 from getSpanStart and so come first.
     */
    public static void sortSpanArray(final Spannable text, Object[] array) {
        Arrays.sort(array, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                return (text.getSpanStart(o1)) - (text.getSpanStart(o2));
            }
        });
    }

    /**
     * Attaches the very span objects that cover the start of applyFrom, except image spans, to the
     * whole of applyTo, so both builders hold the same instances. Because the flags are
     * INCLUSIVE_INCLUSIVE, an empty applyTo gets zero-length spans that grow around text typed
     * into it.
     */
    public static void applySpansToEmptySbFromStart(QOSerializableStringBuilder applyTo, QOSerializableStringBuilder applyFrom) {
        int lenTo = applyTo.length();
        Object[] spans = applyFrom.getSpans(0, 1, Object.class);
        for (int i = 0; i < spans.length; i++) {
            if (!(spans[i] instanceof QOImageSpan)) {
                applyTo.setSpan(spans[i], 0, lenTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Works like applySpansToEmptySbFromStart but takes the spans around the last character of
     * applyFrom, for example the range 9 to 10 when applyFrom is 10 long.
     */
    public static void applySpansToEmptySbFromEnd(QOSerializableStringBuilder applyTo, QOSerializableStringBuilder applyFrom) {
        int lenFrom = applyFrom.length(), lenTo = applyTo.length();
        Object[] spans = applyFrom.getSpans(lenFrom - 1, lenFrom, Object.class);
        for (int i = 0; i < spans.length; i++) {
            if (!(spans[i] instanceof QOImageSpan)) {
                applyTo.setSpan(spans[i], 0, lenTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    public static boolean isParagraphSpan(Object span) {
        // Является параграфным спаном когда:
        // - это спан выравнивания
        // - это спан-маркер
        // - это отступление
        // - это спан междустрочного интервала
        return (span instanceof AlignmentSpan.Standard) || (span instanceof BulletSpan) || (span instanceof LeadingMarginSpan) || (span instanceof LineHeightSpan);
    }

    /**
     * Strips alignment, bullet, leading-margin and line-height spans. Every other span flagged
     * exactly SPAN_INCLUSIVE_INCLUSIVE becomes SPAN_EXCLUSIVE_INCLUSIVE, so text inserted before
     * its start no longer joins it. Spans with other flags, or with extra flag bits set, are left
     * as they are.
     */
    public static void RemoveParagraphSpans(QOSerializableStringBuilder sb) {
        Object[] allSpans = sb.getSpans(0, sb.length(), Object.class);
        for (int i = 0, sz = allSpans.length; i < sz; i++) {
            Object span = allSpans[i];
            if (isParagraphSpan(span)) {
                sb.removeSpan(span);
            } else {
                if (sb.getSpanFlags(span) == Spannable.SPAN_INCLUSIVE_INCLUSIVE) {
                    sb.setSpanFlag(span, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    public static void removeQOImageSpans(QOSerializableStringBuilder sb) {
        Object[] imageSpans = sb.getSpans(0, sb.length(), QOImageSpan.class);
        for (int i = 0, sz = imageSpans.length; i < sz; i++) {
            Object span = imageSpans[i];
            sb.removeSpan(span);
        }
    }

    /**
     * Stretches each QO leading-margin, alignment and paragraph span to cover the whole text, 0 to
     * length, so the paragraph formatting applies to every character.
     */
    public static void extendParagraphSpans(QOSpannableStringBuilder sb) {
        int textLen = sb.length();
        Object[] spans = sb.getSpans(0, sb.length(), Object.class);
        for (int i = 0; i < spans.length; i++) {
            Object span = spans[i];
            if ((span instanceof QOLeadingMarginSpan) || (span instanceof QOAlignmentSpan) || (span instanceof QOParagraphSpan)) {
                sb.setSpanBorders(span, 0, textLen);
            }
        }
    }

    /**
     * Releases the bitmap of each image span. Only the first getSpanCount entries of the raw span
     * array are read, and null entries are skipped. A null builder is ignored.
     */
    public static void clearImageSpans(QOSpannableStringBuilder ss) {
        if (ss != null) {
            Object[] spans = ss.getSpansArray();
            int count = ss.getSpanCount();
            for (int i = 0; i < count; i++) {
                if (spans[i] != null && spans[i] instanceof QOImageSpan) {
                    ((QOImageSpan) spans[i]).cleanBitmap();
                }
            }

        }
    }

    /**
     * Tests the lowest bit, so negative values work too: -4 is even and -3 is not.
     */
    public static boolean isEven(int _val) {
        return ((_val & 1) == 0);
    }

    /**
     * Weighted sum of the three channels, truncated to int. For red 255 alone it is 0.299 * 255 =
     * 76.245, which gives 76.
     */
    public static int getBrightness(int r, int g, int b) {
        double rslt = (0.299 * r + 0.587 * g + 0.114 * b);
        return (int) rslt;
    }

    public static boolean stringIsNotEmpty(String s) {
        return s != null && !"".equals(s);
    }

    /**
     * The character-format spans that replaceAllSpanFlags re-flags; the QO alignment,
     * leading-margin and paragraph spans are not among them.
     */
    public static boolean isFontStyleSpan(QOCommonSpanInterface span) {
        return (span instanceof QOBackgroundColorSpan) || (span instanceof QOForegroundColorSpan) || (span instanceof QORelativeSizeSpan) || (span instanceof QOStrikethroughSpan) || (span instanceof QOStyleSpan) || (span instanceof QOSubscriptSpan) || (span instanceof QOSuperscriptSpan) || (span instanceof QOTypefaceSpan) || (span instanceof QOUnderlineSpan) || (span instanceof QOClickableSpan);
    }

    /**
     * Builds an upper-case hex string from the three low bytes, two digits per channel for values
     * up to 255. By default the lowest byte is read as red and the third as blue; with isBGR false
     * they swap. So 0x0000FF gives "FF0000" when isBGR is true and "0000FF" when it is false. The
     * top byte is ignored.
     */
    public static String colorToString(int bgr, boolean isBGR) {
        int red = bgr & 0xFF;
        int green = (bgr & 0xFF00) >> 8;
        int blue = (bgr & 0xFF0000) >> 16;

        if (!isBGR) {
            blue = bgr & 0xFF;
            red = (bgr & 0xFF0000) >> 16;
        }

        String sColor = hexToString(red);
        sColor += hexToString(green);
        sColor += hexToString(blue);

        return sColor;
    }

    /**
     * Formats the value as hex, upper-cases it and pads a single digit to two, so 10 gives "0A".
     * Values over 255 are not cut, so 256 gives "100".
     */
    public static String hexToString(int hex) {
        StringBuffer sbuff = new StringBuffer();
        Formatter formatter = new Formatter(sbuff);
        formatter.format("%x", hex);
        String str = sbuff.toString().toUpperCase();
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }
}
