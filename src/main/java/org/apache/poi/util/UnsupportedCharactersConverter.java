package org.apache.poi.util;

import java.util.regex.Pattern;

/**
 * This class intends to replace inappropriate characters in text from file
 * 
 */

public class UnsupportedCharactersConverter {

	private static int SPACE = (int)' ';
	/**
	 * Matches escapes of four hex digits between "_x" and "_", such as "_x1234_".
	 */
	private static final Pattern unsupportedCharCodes2007Pattern = Pattern.compile( "_x[0-9A-Fa-f]{4}_" );
	
	/**
	 * Replace all unsupported characters in text from file from Excel version
	 * not lower than Excel 2003
	 * 
	 * @param sourceString
	 *            - text from file
	 * @return text without unsupported characters
	 */
	public static String replaceUnsupportedCharCodes2003( String sourceString )
	{
		// Each char maps to itself or to a space, except 0x1, which is removed, so the output is
		// never longer than the input.
		StringBuilder sb = new StringBuilder();
		for( int curCharIndex = 0; curCharIndex < sourceString.length(); curCharIndex++ )
		{
			int curChar = sourceString.charAt( curCharIndex );

			//0x1 characters are dropped
			if( curChar == 0x1 )
			{
				continue;
			}

			//other control characters, 0x98 and 0x7F are shown as simple spaces
			if( (curChar > 0 && curChar < 0x20 && curChar != 0x1) || curChar == 0x98 || curChar == 0x7F )
			{
				curChar = SPACE;
			}

			sb.append( (char)curChar );
		}
		return sb.toString();

	}

	/**
	 * Replace all unsupported characters in text from file from Excel version
	 * later than Excel 2007 (Excel 2010, etc.)
	 * 
	 * @param sourceString
	 *            - text from file
	 * @return text without unsupported characters
	 */
	public static String replaceUnsupportedCharCodes2007( String sourceString )
	{
	    // The indexOf test only skips the regex when the string has no "_x". Each match becomes
	    // one space, so "a_x1234_b" becomes "a b", and the result then also gets the 2003 cleanup.
	    if ( sourceString.indexOf( "_x" ) != -1 )
	    {
           sourceString = unsupportedCharCodes2007Pattern.matcher( sourceString ).replaceAll( " " );
	    }
	    
	    return replaceUnsupportedCharCodes2003( sourceString );
	}
}
