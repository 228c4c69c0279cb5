package com.qo.android.utils;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.qo.logger.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {
	
	/**
	 * Returns the path whole if it fits in maxWidth, otherwise only the part from the last '/'
	 * with the slash kept. A null textPaint falls back to a default TextPaint.
	 */
	public static String ellipsizePath(CharSequence chars, TextPaint textPaint, float maxWidth){
		String string = chars.toString();
		
		TextPaint paint;
		if(textPaint!=null)
			paint = textPaint;
		else
			paint = new TextPaint();
		
		float width = paint.measureText(string);
		if(width < maxWidth)
			return string;
		
		int ind = string.lastIndexOf('/');
		if (ind == -1)
			ind = 0;
		
		String end = string.substring(ind, string.length());//save last part of path after last "/"
		if(paint.measureText(end) >= maxWidth){//check if it's not so big that even it won't fit to screen
			end = TextUtils.ellipsize(end, paint, maxWidth, TextUtils.TruncateAt.START).toString();
		}else{
			//add Zero Width Non-Breakable space to start of string in order to
			//avoid text wrapping
			end = "\uFEFF"+end;
		}
		
		return end;
	}
    
    /**
     * Replaces all occurrences of pattern in the sourceString with newString
     * 
     * @param sourceString
     * @param pattern
     * @param newString
     * @return
     */
    public static String replaceInString(String sourceString, String pattern, String newString) {
        // creates Pattern
        Pattern regPat = Pattern.compile(pattern);

        // Creates Matcher with sourceString
        Matcher matcher = regPat.matcher(sourceString);

        // pattern is a regular expression, recompiled on every call, and '$' and '\' are special
        // in newString. A bad pattern throws PatternSyntaxException.
        return matcher.replaceAll(newString);
    }

    /**
     * Matches pattern in sourceString
     * 
     * @param sourceString
     * @param pattern
     * @return
     */
    public static String findInString(String sourceString, String pattern) {
        // creates Pattern
        Pattern regPat = Pattern.compile(pattern);

        // Creates Matcher with sourceString
        Matcher matcher = regPat.matcher(sourceString);

        if (matcher.find()) {
            return matcher.group();
        }
        // Returns null when nothing matches; otherwise the first match only.
        return null;
    }
    
    /**
     * Returns ellipsis formated String object for the given String text and its appropriate Paint object.
     * 
     * @param paint
     * @param maxAvailableTextWidth
     * @param totalHorizontalPadding
     * @return
     */
    public static String updateTextToEllipsisFormat(Paint paint, String text, int maxAvailableTextWidth, int totalHorizontalPadding) {
		// Returns "" for null or empty text, and also when measuring throws.
		String string = "";
	
		if (text != null && !text.equals("")) {
			try {
				int textWidth = (int) paint.measureText(text);
				if (textWidth > maxAvailableTextWidth) {
					// The prefix grows one character at a time and is cut at the first i whose
					// width reaches maxAvailableTextWidth - totalHorizontalPadding. The width of
					// "..." is not counted. With max 100 and padding 20, the cut comes at the
					// first prefix of 80px or more.
					for (int i = 0; i < text.length(); i++) {
						textWidth = (int) paint.measureText(text, 0, i);
						if (textWidth >= maxAvailableTextWidth - totalHorizontalPadding) {
							return text.substring(0, i) + "...";
						}
					}
				}
				string = text;
			} catch (Exception e) {
				Log.log(e);
			}
		}
		return string;
    }

}
