/*
 * Builds the formatting spans for document text: each apply method turns its arguments into one
 * span object and attaches it over [from, to) with SPAN_EXCLUSIVE_EXCLUSIVE. Most go through the
 * public setSpan, which a subclass can override; the two leading-margin methods, applyBulletSpan
 * and applyLeadingListMarginSpan call the builder's setSpan directly and skip it. The static phone
 * pattern is compiled once and shared by every instance for link detection.
 */
package com.qo.android.quickword;

import android.graphics.Typeface;
import android.text.Spanned;

import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.spans.QOAlignmentSpan.QOAlignment;
import com.qo.android.spans.QOBackgroundColorSpan;
import com.qo.android.spans.QOBulletSpanX;
import com.qo.android.spans.QOClickableSpan;
import com.qo.android.spans.QOForegroundColorSpan;
import com.qo.android.spans.QOImageSpan;
import com.qo.android.spans.QOLeadingListMarginSpan;
import com.qo.android.spans.QOLeadingMarginSpan;
import com.qo.android.spans.QOParagraphSpan;
import com.qo.android.spans.QORelativeSizeSpan;
import com.qo.android.spans.QOStrikethroughSpan;
import com.qo.android.spans.QOStyleSpan;
import com.qo.android.spans.QOSubscriptSpan;
import com.qo.android.spans.QOSuperscriptSpan;
import com.qo.android.spans.QOTypefaceSpan;
import com.qo.android.spans.QOUnderlineSpan;
import com.qo.android.utils.FontHelper;
import com.qo.android.utils.QOLinkify;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.android.utils.QOSpannableStringBuilder;

import java.util.regex.Pattern;

import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IPicture;

public class QWDrawUtilsSpanHelper {

    /**
     * Compiled once in the static block below; used only by applyLinkifySpan when phone links are
     * requested.
     */
    private static final Pattern ptPHN;
    static {
        // Optional lead-in: a plus sign, a space, a digit run, the literal "//-", and a
        // parenthesised group of 1 to 5 digits, each optional.
        String prefix = "((\\+?)( )?(\\d+)?(//-)?( )?(\\([0-9]{1,5}\\))?( )?";
        // Body: 9 or more digits or hyphens, 7 or more digits, a 3-4 group such as "555-1234", or
        // a 3-2-2 group, then an optional extension such as " x12".
        String number = "(([0-9\\-]{9,})|([0-9]){7,}|([0-9]{3}\\-[0-9]{4})|([0-9]{3}\\-[0-9]{2}\\-[0-9]{2}))((\\s?)x\\d+)?)";
        // Negative lookbehind: a match may not end right after a five-digit, hyphen, four-digit
        // group, even if a comma follows it.
        String exception = "(?<!(( )?[0-9]{5}\\-[0-9]{4})(\\,)?)";

        // Negative lookahead: a match may not start at such a five-digit, hyphen, four-digit
        // group, nor at two or more hyphens in a row.
        String lookAheadException = "(?!(( )?[0-9]{5}\\-[0-9]{4}(\\,)?)|(\\-){2,})";
        // Order matters: the lookahead guards the start, prefix and number consume the text, and
        // the lookbehind checks the end.
        String newTelPattern = lookAheadException + prefix + number + exception; 
        ptPHN = Pattern.compile(newTelPattern);
    }    
    
    public void applyTypefaceSpan(QOSerializableStringBuilder sb, int from, int to, ICharacterProperties prop, int index){
        QOTypefaceSpan typefaceSpan = new QOTypefaceSpan(prop.getStringFontName(), index);
        setSpan(typefaceSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }       

    public void applyForegroundColorSpan(QOSerializableStringBuilder sb, int from, int to, int foregroundColor) {
        QOForegroundColorSpan foregroundColorSpan = new QOForegroundColorSpan(foregroundColor);
        setSpan(foregroundColorSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }

    public void applyRelativeSizeSpan(QOSerializableStringBuilder sb, int from, int to, UIViewInterface uiViewInterface, int currentFontSize) {
        QORelativeSizeSpan sizeSpan = new QORelativeSizeSpan(currentFontSize, uiViewInterface.getCurrentZoom());
        setSpan(sizeSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }

    public void applyLinkifySpan(QOSerializableStringBuilder sb, boolean tryToFindPhoneLinks){
        QOLinkify.addLinks(sb, 11);
        // The phone scan runs after the general link pass and only when asked; matches are linked
        // with the "tel:" scheme prefix.
        if(tryToFindPhoneLinks){
            QOLinkify.addLinks(sb, ptPHN, "tel:");
        }       
    }

    public void applyLeadingMarginSpan(QOSpannableStringBuilder sb, int from, int to, int firstLineIndent, int hangingIndent, float currentZoom){
        // Both indents are converted from twips to pixels before the span is built; the scale
        // factor is fixed at 1.
        QOLeadingMarginSpan leadingMarginSpan = new QOLeadingMarginSpan(FontHelper.getPixelsFromTwips(firstLineIndent), FontHelper.getPixelsFromTwips(hangingIndent), currentZoom, 1f);
        sb.setSpan(leadingMarginSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
    }

    /**
     * Compared with equals in applyAlignmentSpan; ALIGN_LEFT is never tested and so reaches the
     * default alignment.
     */
    public static String ALIGN_CENTER = "center", 
    ALIGN_RIGHT = "right", 
    ALIGN_LEFT = "left", 
    ALIGN_BOTH = "both";

    public void applyAlignmentSpan(QOSerializableStringBuilder sb, int from, int to, String alignString){
        // "center" maps to ALIGN_CENTER, "right" to ALIGN_OPPOSITE, "both" to ALIGN_JUSTIFY;
        // anything else, "left" included, stays ALIGN_NORMAL. alignString must not be null, since
        // equals is called on it.
        QOAlignment qoalign = QOAlignment.ALIGN_NORMAL; // Default

        if (alignString.equals(ALIGN_CENTER)){
            qoalign = QOAlignment.ALIGN_CENTER;
        } else if (alignString.equals(ALIGN_RIGHT)) {
            qoalign = QOAlignment.ALIGN_OPPOSITE;
        } else if (alignString.equals(ALIGN_BOTH)) {
            qoalign = QOAlignment.ALIGN_JUSTIFY;
        }
        QOAlignmentSpan alignmentSpan = new QOAlignmentSpan(qoalign);
        setSpan(alignmentSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }

    public void applyBackgroundColorSpan(QOSerializableStringBuilder sb, int from, int to, int highlightColor){
        QOBackgroundColorSpan highlightcolorspan = new QOBackgroundColorSpan(highlightColor);
        setSpan(highlightcolorspan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);        
    }

    public void applyParagraphSpan(QOSerializableStringBuilder sb, int from, int to, UIViewInterface uiViewInterface, int spaceBefore, int spaceAfter, int lineSpacing, boolean layoutInTable){
        // Zoom falls back to 1.0 when no view interface is given; the second spacing value is
        // always 0.
        QOParagraphSpan paragraphSpan = new QOParagraphSpan(spaceBefore, 0, spaceAfter, lineSpacing, (uiViewInterface != null) ? uiViewInterface.getCurrentZoom() : 1.0f);
        if(layoutInTable){
            paragraphSpan.setInTable();
        }
        setSpan(paragraphSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }

    public void applyBoldItalicStyleSpan(QOSerializableStringBuilder sb, int from, int to){
        QOStyleSpan stylespan = new QOStyleSpan(Typeface.BOLD_ITALIC);
        setSpan(stylespan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }
       
    public void applyBoldStyleSpan(QOSerializableStringBuilder sb, int from, int to){
        QOStyleSpan stylespan = new QOStyleSpan(Typeface.BOLD);
        setSpan(stylespan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }
       
    public void applyItalicStyleSpan(QOSerializableStringBuilder sb, int from, int to){
        QOStyleSpan stylespan = new QOStyleSpan(Typeface.ITALIC);
        setSpan(stylespan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }
       
    public void applyStrikethroughStyleSpan(QOSerializableStringBuilder sb, int from, int to){
        QOStrikethroughSpan strikespan = new QOStrikethroughSpan();
        setSpan(strikespan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }

    public void applyUnderlineStyleSpan(QOSerializableStringBuilder sb, int from, int to, ICharacterProperties prop){
        QOUnderlineSpan underlinespan = new QOUnderlineSpan();
        underlinespan.setType(prop.getStringUnderline());
        setSpan(underlinespan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }
    
    public void applyLeadingMarginSpan(QOSerializableStringBuilder sb, int from, int to, UIViewInterface uiViewInterface, int leftIndent, int size){
        // Unlike the twips overload, leftIndent is passed unconverted; uiViewInterface must be
        // non-null for the zoom.
        QOLeadingMarginSpan leadingMarginSpan = new QOLeadingMarginSpan(leftIndent, uiViewInterface.getCurrentZoom(), 1.0f);
        leadingMarginSpan.setWidth2Fit(size);
        sb.setSpan(leadingMarginSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);        
    }
    
    public void applyBulletSpan(QOSerializableStringBuilder sb, int from, int to, UIViewInterface uiViewInterface, IListProperties listProps, String bullet, int color, int tabPosition, int indentPosition, boolean openListFormatting) {
        // Pick the bullet type from the symbol-font characters in the bullet text
        int bulletType = 0;
        // The checks run in order and each match overwrites the last, so the highest match wins: a
        // bullet holding both 0xf0b7 and 0xf0fc gives type 5. With no match the type stays 0.
        if( bullet.indexOf(0xf0b7) != -1 || bullet.indexOf(0xf06c) != -1 ){
            bulletType =1;
        }
        if( bullet.indexOf(0xf0a7) != -1 ){
            bulletType =2;
        }
        if( bullet.indexOf(0xf076) != -1 ){
            bulletType =3;
        }
        if( bullet.indexOf(0xf0d8) != -1 ){
            bulletType =4;
        } 
        if( bullet.indexOf(0xf0fc) != -1 ){
            bulletType =5;
        } 
        // Both scale factors are fixed at 1.0; the span is then sized to the view's available draw
        // width.
        QOBulletSpanX bulletspan = new QOBulletSpanX(bullet, color, bulletType, listProps.getSize(), listProps.getTabs(), openListFormatting , tabPosition, indentPosition , 1.0f, 1.0f);
        bulletspan.setWidth2Fit(uiViewInterface.getAvailableDrawWidth());
        sb.setSpan(bulletspan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);        
    }
    
    public void applyLeadingListMarginSpan(QOSerializableStringBuilder sb, int from, int to, UIViewInterface uiViewInterface, int indentPosition) {
        // First margin is 0, so only indentPosition sets the indent.
        QOLeadingListMarginSpan spanobj = new QOLeadingListMarginSpan(0, indentPosition, 1.0f, 1.0f);
        spanobj.setWidth2Fit(uiViewInterface.getAvailableDrawWidth());
        sb.setSpan(spanobj, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void applySuperscriptSpan(QOSerializableStringBuilder sb, int from, int to){
        QOSuperscriptSpan superscriptspan = new QOSuperscriptSpan();
        setSpan(superscriptspan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }
    
    public void applySubscriptSpan(QOSerializableStringBuilder sb, int from, int to){
        QOSubscriptSpan subscriptspan = new QOSubscriptSpan();
        setSpan(subscriptspan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }
    
    public void applyImageSpan(QOSerializableStringBuilder _sb, int indexFrom, int indexTo, UIViewInterface uiViewInterface, IPicture srcPicture, float pictWidthPx, float pictHeightPx, float _availableW) {
        // Pixel sizes and available width are truncated to int; the file name comes from the
        // picture's suggestFullFileName.
        QOImageSpan imageSpan = new QOImageSpan(srcPicture, srcPicture.suggestFullFileName(),(int) pictWidthPx, (int) pictHeightPx, uiViewInterface.getCurrentZoom(), (int)_availableW);
        setSpan(imageSpan, indexFrom, indexTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, _sb);
    }
    
    public void applyHyperlinkSpan(QOSerializableStringBuilder sb, int from, int to, String hyperlinkAdress){
        QOClickableSpan span = new QOClickableSpan(hyperlinkAdress);
        setSpan(span, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
    }
    
    /**
     * Shared attach point for the span methods that use it; overriding it changes how those spans
     * are placed.
     */
    public void setSpan(Object span, int indexFrom, int indexTo, int flag, QOSerializableStringBuilder _sb) {
        _sb.setSpan(span, indexFrom, indexTo, flag);        
    }
}
