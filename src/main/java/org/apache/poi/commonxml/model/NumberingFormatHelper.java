/*
 * Turns a list counter into label text for a numbering format name such as "decimal", "upperRoman"
 * or "cardinalText". getString dispatches on the name to decimal variants, lookup tables, repeated
 * letters, Roman numerals or English words. The words are grouped by crore, lakh, thousand and
 * hundred. Names it does not recognise fall back to the plain decimal number. All members are
 * static and the constructor is private, so the class is used without instances.
 */
package org.apache.poi.commonxml.model;

import java.util.ArrayList;
import java.util.List;

public class NumberingFormatHelper
{
	public static final String RUSSIAN_UPPER = "russianUpper";
	public static final String CARDINAL_TEXT = "cardinalText";
	
	public static final String ORDINAL = "ordinal";
	public static final String DECIMAL = "decimal";
	public static final String DECIMAL_ENCLOSED_CIRCLE = "decimalEnclosedCircle";
	public static final String DECIMAL_ENCLOSED_PAREN = "decimalEnclosedParen";
	public static final String NUMBER_IN_DASH = "numberInDash";
	public static final String DECIMAL_ZERO = "decimalZero";
	public static final String UPPER_LETTER = "upperLetter";
	public static final String UPPER_ROMAN = "upperRoman";
	public static final String LOWER_ROMAN = "lowerRoman";
	public static final String LOWER_LETTER = "lowerLetter";
	public static final String BULLET = "bullet";
	
	private NumberingFormatHelper() {}
	
	/*
	 * Get string
	 */
	public static String getString(int count, String format)
	{
		String result = "";
		
		if (RUSSIAN_UPPER.equals(format))
		{
			// Counts at or past the end of the table give an empty label.
			if (count < russianUpperNames.length)
				result = russianUpperNames[count];
		}
		else if (CARDINAL_TEXT.equals(format))
		{
			result = digitToCardinalWords(count);
		}
		else if (ORDINAL.equals(format))
		{
			// Example: 3 gives "3rd" and 7 gives "7th"; only 1 to 3 get a suffix other than "th".
			if (count < ordinalNames.length) 
			{
				result = count + ordinalNames[count];
			}
			else 
			{
				result = count + "th";
			}
		}
		else if (DECIMAL.equals(format))
		{
			result = count + "";
		}
		else if (DECIMAL_ENCLOSED_CIRCLE.equals(format))
		{
			// Emits plain digits, exactly as the decimal case does.
			result = count + "";
		}
		else if (DECIMAL_ENCLOSED_PAREN.equals(format))
		{
			result = "(" + count + ")";
		}
		else if (NUMBER_IN_DASH.equals(format))
		{
			result = "- " + count + " -";
		}
		else if (DECIMAL_ZERO.equals(format))
		{
			// Pads single digits to two places, so 7 gives "07".
			if (count < 10)
			{
				result = "0" + count;
			}
			else
			{
				result = count + "";
			}
		}
		else if (LOWER_LETTER.equals(format))
		{
			result += getLetter(count, format).toLowerCase();
		}
		else if (UPPER_LETTER.equals(format))
		{
			result += getLetter(count, format).toUpperCase();
		}
		else if (LOWER_ROMAN.equals(format))
		{
			result = ConvertToRomanNumeral(count).toLowerCase();
		}
		else if (UPPER_ROMAN.equals(format))
		{
			result = ConvertToRomanNumeral(count).toUpperCase();
		}
		else if (BULLET.equals(format))
		{
			result += result;
		}
		else
		{
			result = count + "";
		}
		
		return result;
	}
	
	/**
	 * Only the low eight bits of count are used. Past 26 the same letter repeats: 27 gives "aa"
	 * and 28 gives "bb". 52 gives "zz", because a zero remainder is turned back into 26 with one
	 * fewer repetition.
	 */
	private static String getLetter(int count, String format)
	{
		String result = "";
		
		int i = count & 0xFF;
		int numLtrs = 1;
		if (i > 26)
		{
			numLtrs = (i / 26) + 1;
			i = i % 26;
			if (i == 0)
			{
				i = 26;
				numLtrs--;
			}
		}
		char BaseChar;
		
		if (LOWER_LETTER.equals(format))
		{
			BaseChar = 'a';
		}
		else
		{
			BaseChar = 'A';
		}
		
		char letter = (char) ((BaseChar + i) - 1);
		
		for (int n = 0; n < numLtrs; n++)
		{
			result = letter + result;
		}
		
		return result;
	}
	
	private static class RomanNumeralPair
	{
		private int value;
		private String stringValue;
		
		public int getValue() { return value; }
		public String getStringValue() { return stringValue; }
		
		public RomanNumeralPair(int value, String stringValue)
		{
			this.value = value;
			this.stringValue = stringValue;
		}
	}
	
	private static List<RomanNumeralPair> getPairSet()
	{
		List<RomanNumeralPair> output = new ArrayList<RomanNumeralPair>();
		
		output.add(new RomanNumeralPair(1000, "M"));
		output.add(new RomanNumeralPair(900, "CM"));
		output.add(new RomanNumeralPair(500, "D"));
		output.add(new RomanNumeralPair(400, "CD"));
		output.add(new RomanNumeralPair(100, "C"));
		output.add(new RomanNumeralPair(90, "XC"));
		output.add(new RomanNumeralPair(50, "L"));
		output.add(new RomanNumeralPair(40, "XL"));
		output.add(new RomanNumeralPair(10, "X"));
		output.add(new RomanNumeralPair(9, "IX"));
		output.add(new RomanNumeralPair(5, "V"));
		output.add(new RomanNumeralPair(4, "IV"));
		output.add(new RomanNumeralPair(1, "I"));
		
		return output;
	}

	/**
	 * Greedy: it repeatedly subtracts the largest pair value that still fits. For example, 1994
	 * takes M, CM, XC and IV, giving "MCMXCIV". Zero or negative input gives an empty string.
	 */
	private static String ConvertToRomanNumeral(int input)
	{	
		StringBuilder myBuilder = new StringBuilder();
		for (RomanNumeralPair thisPair : getPairSet())
		{
			while (input >= thisPair.getValue())
			{
				myBuilder.append(thisPair.getStringValue());
				input -= thisPair.getValue();
			}
		}
		return myBuilder.toString();
	}

	/*
	 * Digit to cardinal words
	 */
	private static String zero = "Zero";
	private static String[] one = {"", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
								   "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", 
								   "seventeen", "eighteen", "nineteen"};
	private static String[] ten = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", 
								   "seventy", "eighty", "ninety"};
	
	/**
	 * Groups follow Indian numbering. For 123456 the lakh group is 1, the thousand group 23, the
	 * hundred digit 4 and the remainder 56, giving "One lakh twenty-three thousand four hundred
	 * fifty-six". Zero or negative input gives "Zero".
	 */
	public static String digitToCardinalWords(int n) 
	{
		String result;
		if (n <= 0)
		{
			result = zero;
		}
		else
		{
			ArrayList<String> list = new ArrayList<String>();
			if (n >= 10000000)
				list.add(digitToWord(n / 10000000, "crore"));
			if (n >= 100000)
				list.add(digitToWord(n / 100000 % 100, "lakh"));
			if (n >= 1000)
				list.add(digitToWord(n / 1000 % 100, "thousand"));
			if (n >= 100)
				list.add(digitToWord(n / 100 % 10, "hundred"));
			
			list.add(digitToWord(n % 100, ""));
			
			// Only the first word is capitalised. The first group is never empty, because it holds
			// the leading nonzero digits.
			result = list.get(0).substring(0, 1).toUpperCase() + list.get(0).substring(1);
			
			// Groups that were zero come out as empty strings and are skipped here, so 1005 gives
			// "One thousand five".
			for (int i = 1; i < list.size(); i++)
				if (list.get(i).length() > 1)
					result += " " + list.get(i);
		}
		return result;
	}
	
	/**
	 * Values above 19 join the tens word and the units word with a hyphen, so 47 gives
	 * "forty-seven". The scale word is added only for a nonzero group with a non-empty scale.
	 */
	private static String digitToWord(int n, String ch)
	{
		String result;
		
		if (n > 19)
		{
			result = ten[n / 10 % 10];
			if (n % 10 > 0)
				result += "-" + one[n % 10];
		}
		else
		{
			result = one[n];
		}
		
		if (n >= 1 && ch.length() > 1)
			result += " " + ch;

		return result;
	}

	/**
	 * Both tables are indexed directly by count, and index 0 holds an empty string.
	 */
	private final static String[] ordinalNames = {"", "st", "nd", "rd", "th"};
	private final static String[] russianUpperNames = {
		"",
		"\u0410",
		"\u0411",
		"\u0412",
		"\u0413",
		"\u0414",
		"\u0415",
		"\u0416",
		"\u0417",
		"\u0418",
		"\u041a",
	};
}
