/*
 * Escapes a string for XML by copying it one character at a time into a builder, swapping &, <, >,
 * " and ' for their entity references; a null input gives null.
 */
package org.apache.poi.commonxml.utils;

/**
 * Escapes the characters that XML text and attribute values can't hold as they are.
 */
public class XMLSpecialCharsFilter
{
    public static String filter(String text)
    {
        if (text == null)
            return null;
        // Sized to the input length; the builder grows as entities lengthen the output, so "a<b"
        // becomes the six-character "a&lt;b".
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                case '\'':
                    result.append("&apos;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }
}
