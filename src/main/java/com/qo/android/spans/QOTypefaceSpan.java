/*
 * Applies a font family and style to the covered text. The typeface is looked up from the family
 * name and style on first use and cached. The field is transient, so after deserialization it is
 * null and getTypeface loads it again. Bold styles also turn on synthetic bolding of the paint.
 */
package com.qo.android.spans;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.qo.android.utils.FontHelper;

public class QOTypefaceSpan extends QOAbstractSpan
{

    private static final long serialVersionUID = 23423455631L;
    private String fontName;
    private int    style;
    private transient Typeface    typeface;
    private boolean isFakeBold;

    
    public QOTypefaceSpan(String family, int style)
    {
        this.fontName = family;
        this.style = style;
        typeface = getTypeface();
        // Both BOLD and BOLD_ITALIC turn on fake bold.
        if(this.style == Typeface.BOLD || this.style == Typeface.BOLD_ITALIC) {
        	isFakeBold = true;
        } else {
        	isFakeBold = false;
        }
    }
    
    /**
     * Returns a constant string, not the stored font name; use getFontName for that.
     */
    public String getFamily()
    {
        return "unknown";
    }

    @Override
    public void updateDrawState(TextPaint paint)
    {
        paint.setFakeBoldText(isFakeBold);
        paint.setTypeface(getTypeface());
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
    	paint.setFakeBoldText(isFakeBold);
        paint.setTypeface(getTypeface());
    }
    
    /**
     * Loads the typeface only while the cached one is null.
     */
    public Typeface getTypeface()
    {   
        if(typeface == null) {
            typeface = FontHelper.getTypefaceFromFontFamily(fontName, style);
    }        
        return typeface;
    }

    public String getFontName()
    {
        return fontName;
    }
}
