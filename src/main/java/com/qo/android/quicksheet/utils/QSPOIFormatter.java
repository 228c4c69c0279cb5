package com.qo.android.quicksheet.utils;

import com.qo.android.utils.TextHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashSet;

import org.apache.poi.hssf.usermodel.HSSFFraction;

/**
 * Some specific formatting methods for POI
 */
public class QSPOIFormatter {

	/**
	 * The exact format strings that correctFractionFormat handles. Any other string, including
	 * spacing variants, leaves the text unchanged.
	 */
	static private final HashSet<String> fractionFormats;

	static {
		String numberOfFractionFormats[] = { "# ?/?", "# ??/??", "#\\ ???/???", "#\\ ?/2", "#\\ ?/4", "#\\ ?/8", "#\\ ??/16", "#\\ ?/10",
				"#\\ ??/100" };
		fractionFormats = new HashSet<String>(Arrays.asList(numberOfFractionFormats));
	}

	/**
	 * Converts int column index to A-B-C format
	 * 
	 * @param colIndex
	 *            - int column index
	 * @return String - column in A-B-C format
	 */
	public static String colInd2Str(final int colIndex) {
		int highIndex;
		int lowIndex;
		int index = colIndex;
		// The index is clamped to 0..255, so the result has at most two letters. Examples: 0 gives
		// "A", 25 gives "Z", 26 gives "AA", and 255 gives "IV" (255/26 = 9 maps to 'I', 255%26 =
		// 21 maps to 'V'). Negative input gives "A".
		if (index < 0) {
			index = 0;
		} else if (index > 255) {
			index = 255;
		}
		highIndex = index / 26;
		lowIndex = index % 26;
		StringBuffer output = new StringBuffer();
		if (highIndex > 0)
			output.append((char) (highIndex + 65 - 1));
		output.append((char) (lowIndex + 65));
		return output.toString();
	}

	/**
	 * Transforms input data String value from round standart display to display of exponential cell value. For more isv details see this
	 * method code
	 * 
	 * @param dataFormat
	 * @param text
	 * @return text
	 */
	public static String correctScientificFormat(String dataFormat, String text) {
		// it should work only in case with not negaiveE. 
		if (dataFormat.contains("0E+0") && (!text.contains("E-"))) {
			text = TextHelper.replaceInString(text, "E", "E+");
		}
		return text;
	}

	/**
	 * Converts fraction format to double fraction
	 * 
	 * @param dataFormat
	 * @param text
	 * @return String text
	 */
	public static String correctFractionFormat(String dataFormat, String text, double valueCell) {
		String hssfFraction = text;
		// A null or unlisted format returns the text as it was passed in.
		if (dataFormat != null && fractionFormats.contains(dataFormat)) {
			HSSFFraction fraction;
			int numberOfDigits;
			fraction = HSSFFraction.ONE; // by default we will use one fraction
											
			if (dataFormat.equals("# ?/?")) {
				// one-digit denominator
				numberOfDigits = 1;
				// The digit count is only the starting value. decideDenominator's result replaces
				// it before getFraction is called.
				numberOfDigits = HSSFFraction.decideDenominator(valueCell, numberOfDigits);
				fraction = HSSFFraction.getFraction(valueCell, numberOfDigits);
			} else if (dataFormat.equals("# ??/??")) {
				// two-digit denominator
				numberOfDigits = 2;
				numberOfDigits = HSSFFraction.decideDenominator(valueCell, numberOfDigits);
				fraction = HSSFFraction.getFraction(valueCell, numberOfDigits);
			} else if (dataFormat.equals("#\\ ???/???")) {
				// three-digit denominator
				numberOfDigits = 3;
				numberOfDigits = HSSFFraction.decideDenominator(valueCell, numberOfDigits);
				fraction = HSSFFraction.getFraction(valueCell, numberOfDigits);
			} else if (dataFormat.equals("#\\ ?/2") || dataFormat.equals("#\\ ?/4") || dataFormat.equals("#\\ ?/8")
					|| dataFormat.equals("#\\ ??/16")) {
				
				if (dataFormat.equals("#\\ ?/2")) {
					numberOfDigits = 2;
				} else if (dataFormat.equals("#\\ ?/4")) {
					numberOfDigits = 4;
				} else if (dataFormat.equals("#\\ ?/8")) {
					numberOfDigits = 8;
				} else {
					numberOfDigits = 16;
				}

				// Here numberOfDigits holds the denominator, not a digit count. The value is first
				// rounded to the nearest multiple of 1/n. For example, 0.3 with /8 gives
				// round(2.4) = 2, so 0.25.
				fraction = HSSFFraction.getFraction(((double) Math.round(numberOfDigits * valueCell)) / numberOfDigits, numberOfDigits);

			} else if (dataFormat.equals("#\\ ?/10")) {
				// Rounds to tenths first, so 1.234 gives round(12.34) / 10 = 1.2.
				fraction = HSSFFraction.getFraction(((double) Math.round(valueCell * 10)) / 10, 10L);

			} else if (dataFormat.equals("#\\ ??/100")) {
				fraction = HSSFFraction.getFraction(((double) Math.round(valueCell * 100)) / 100, 100L);
			}
			hssfFraction = fraction.toProperString();
		}
		return hssfFraction;
	}

	/**
	 * Filters input currency value according to format
	 * 
	 * @param dataFormat
	 * @param text
	 * @return String text
	 */
	public static String correctCurrency(String dataFormat, String text) {
		int curIndex = 0;
		String res;
		// The position found in the format is applied to the text. A "." is inserted after the
		// character at that index, so format index 0 turns "SFr 12" into "S.Fr 12". The text must
		// be longer than that index.
		int indexSFr = dataFormat.indexOf("SFr", curIndex);
		if (indexSFr != -1) {
			res = text.substring(0, indexSFr + 1) + "." + text.substring(indexSFr + 1, text.length());
		} else {
			int indexB = dataFormat.indexOf("B/", curIndex);
			if (indexB != -1) {
				res = text.substring(0, indexB + 1) + "." + text.substring(indexB + 1, text.length());
			} else {
				// The remaining checks append a suffix when the format contains particular
				// character sequences. The first match wins, and with no match the text is
				// returned unchanged.
				String res1 = TextHelper.findInString(dataFormat, new String(new int[] {'\u0433', '\u0440', '\u043D'}, 0, 3));

				if (res1 != null) {
					res = text + ".";
				} else {
					res1 = TextHelper.findInString(dataFormat, "\ufffd\ufffd\ufffd");
					if (res1 != null) {
						res = text + ".";
					} else {
						res1 = TextHelper.findInString(dataFormat, "\ufffd");

						if (res1 != null) {
							res = text + "\ufffd.";
						} else {
							res1 = TextHelper.findInString(dataFormat, "\u0440.");

							if (res1 != null) {
								res = text + "\u0440.";
							} else {
								res = text;
							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Changes input accounting value format according to specs
	 * 
	 * @param dataFormat
	 * @param text
	 * @return list of strings
	 */
	public static ArrayList<String> correctAccountingFormats(String dataFormat, String text) {
		ArrayList<String> resultList = new ArrayList<String>();
		// A "*" fill format splits the text at its first 'A' into [part after 'A', part before
		// 'A']. For example, "$A 0.00" first becomes "$A -   ", then [" -   ", "$"]. Other formats
		// return a one-element list.
		if (dataFormat.contains("*") && text.contains("A")) {

			String s = text.replaceAll(" 0.00", " -   ");
			if (s.indexOf('A') != -1) // to avoid error
			{
				String currencyPartStr = s.substring(0, s.indexOf('A'));
				String digitsPartStr = s.substring(s.indexOf('A') + 1);
				resultList.add(digitsPartStr);
				resultList.add(currencyPartStr);
			} else {
				resultList.add(s);
				resultList.add("");
			}
		} else {
			resultList.add(text);
		}

		return resultList;
	}

	/**
	 * Changes input decimal value format according to specs
	 * 
	 * @param dataFormat
	 * @param text
	 * @return String text
	 */
	public static String correctDecimalFormat(String dataFormat, String text, double valueCell) {

		String fDecimalDataFormat = "#0[.,]0+";
		String res;

		String decimalFormat = TextHelper.findInString(dataFormat, fDecimalDataFormat);

		// This applies only when the format matches a pattern like "#0.00" and the text has no
		// separator followed by a character. The decimal count is the matched length minus 3, so
		// "#0.00" gives "%.2f".
		if (decimalFormat != null && TextHelper.findInString(text, "[.,].") == null) {
			res = formattingDoubleValueCell(valueCell, "%." + (decimalFormat.length() - 3) + "f");
		} else {
			res = text;
		}

		return res;
	}

	/**
	 * Changes negative Number format to appropriate format
	 * 
	 * @param dataFormat
	 * @param text
	 * @return String text
	 */
	public static String correctNegativeNumberFormat(String dataFormat, String text) {
		// The minus sign is dropped for red or parenthesized formats, unless the format has "[Red]\-" without "[Red]("
		if ((dataFormat.contains("[Red]") || dataFormat.contains("\\(") || dataFormat.contains(";(")) && text.startsWith("-")) {
			if (!dataFormat.contains("[Red]\\-") || dataFormat.contains("[Red]("))
				text = text.substring(1);
		}
		return text;
	}

	/**
	 * Formats double value of cell to string representation
	 */
	static public String formattingDoubleValueCellForAccounting(double valueCell, String dataFormat) {

		String fDecimalDataFormat = "#0[,.]0+";
		String decimalFormat = TextHelper.findInString(dataFormat, fDecimalDataFormat);
		int lenDigits = 0;
		int numberSymbolsAfterComma;
		String res;

		if (decimalFormat != null) {
			// Same rule as correctDecimalFormat: "#0.000" gives 3 decimals.
			numberSymbolsAfterComma = decimalFormat.length() - 3;

			StringBuffer strBuf = new StringBuffer();
			Formatter formatter = new Formatter(strBuf);

			formatter.format("%." + numberSymbolsAfterComma + "f", new Double(valueCell));

			res = strBuf.toString();
		} else {

			// With only "#0+" matched, lenDigits is 0, so "%.0f" rounds to a whole number, for
			// example 2.6 gives "3". With no match, Double.toString is used, for example "2.5".
			decimalFormat = TextHelper.findInString(dataFormat, "#0+");

			if (decimalFormat != null) {
				numberSymbolsAfterComma = lenDigits;

				StringBuffer strBuf = new StringBuffer();
				Formatter formatter = new Formatter(strBuf);

				formatter.format("%." + numberSymbolsAfterComma + "f", new Double(valueCell));

				res = strBuf.toString();
			} else {
				res = valueCell + "";
			}
		}

		return res;
	}

	/**
	 * Formats double value of cell to string representation
	 */
	static public String formattingDoubleValueCell(double valueCell, String outFormat) {

		StringBuffer strBuf = new StringBuffer();
		Formatter formatter = new Formatter(strBuf);

		// Formatter uses the default locale, so the decimal separator follows the device locale.
		formatter.format(outFormat, new Double(valueCell));
		return strBuf.toString();
	}

	/**
	 * Formatting valueCell to percent format
	 */
	public static String percentFormattingDoubleValueCell(double valueCell) {
		// The percent instance multiplies by 100 and uses the default locale, so 0.25 gives "25%".
		NumberFormat pf = NumberFormat.getPercentInstance();

		return pf.format(valueCell);
	}
}
