/*
 * Converts between twips and pixels and between A1-style cell references and 1-based row and
 * column numbers. Column letters are treated as 1-based base-26 digits, so "A" is 1 and "AB" is
 * 28. The range helpers split a reference at its colon, read the column and row out of each
 * corner, and then rebuild every cell name inside the rectangle with convertCellIndexToString.
 */
package org.apache.poi.ssf.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConvertionHelper {
    
    /**
     * Twenty twips per pixel, so 300 twips give 15 pixels.
     */
    private static final float TwToPx = (float) 0.05; 
    
    public static int getPixelsFromTwips(int twips) {
        return (int) (twips * TwToPx);
    }
    
    public static int getPixelsFromTwips(float twips) {
        return (int) (twips * TwToPx);
    }
    
    public static int getTwipsFromPixels(int pixels) {
        return (int) (pixels / TwToPx);
    }
    
    /**
     * Unlike the int overload, this one rounds to the nearest twip instead of truncating.
     */
    public static int getTwipsFromPixels(double pixels) {
        return (int) Math.round(pixels / (double)TwToPx);
    }
    
    /*
     * Converts the specified string into column index of cell
     * (e.g. "A" is 1, "B" is 2, "C" is 3, etc.)
     * 
     * @param str which represents name of column
     * @return index of column
     */
    public static int convertStringToColumnIndex(String str) {
        // Expects upper-case letters only: "AB" gives 1*26 + 2 = 28.
        int result = 0;
        
        for (int i = 0; i < str.length(); i++) {
            result = result * 26 + (str.charAt(i) - 'A' + 1);
        }
        //result gives index of cell
        return result;
    }

    
    /*
     * Converst index of column into string representative of column (e.g. 1 -> "A", 2 -> "B")
     * @param columnIndex index in HSSF CellReference of column
     * @return String name of column (i.e. "A" for columnIndex 1)
     */
    public static String convertColumnIndextoString(int ColumnIndex) {
        StringBuilder result = new StringBuilder();
        ArrayList<Integer> remainders = new ArrayList<Integer>();

        // letters are 1-based digits of base 26, so "Z" stands for 26
        while (ColumnIndex > 26) {
            // Trace for 28: the loop stores (27 % 26) + 1 = 2 and leaves 27 / 26 = 1, which gives
            // "A" then "B", so the result is "AB". For 52 it stores 26 and leaves 1, which gives
            // "AZ".
            remainders.add((ColumnIndex - 1) % 26 + 1);
            ColumnIndex = (ColumnIndex - 1) / 26;
        }

        result.append((char) ('A' + ColumnIndex - 1));

        // The remainders were gathered least significant first, so they are appended in reverse.
        for (int i = remainders.size() - 1; i >= 0; i--) {
            char ch = (char) (int) remainders.get(i);
            result.append((char) ('A' + ch - 1));
        }

        return result.toString();
    }
    
    public static int convertStringToRowIndex(String str) {
        
        if (str.length() <= 0) {
            throw new IllegalArgumentException("Incorrect cell reference in");
        }
        
        int index = 0;
        // Finds the first digit. If the string has none, index stays 0 and the whole string goes
        // to parseInt, which throws NumberFormatException.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                index = i;
                break;
            }
        }
        
        String rowString = str.substring(index);
        return Integer.parseInt(rowString);
        
    }
    
    /** convert row and col cell index to alpha-numeric form eg: 1 , 1 is converted to A1 */
    public static String convertCellIndexToString(int r, int c) {
        // c is 1-based: c=28 gives c1=1 and c2=1, so the result is "AB" followed by the row
        // number, for example "AB5".
        int c1 = (c - 1) / 26;
        int c2 = (c - 1) % 26;

        StringBuffer sb = new StringBuffer();

        if (c1 > 0) {
            sb.append((char) ((c1 + 'A') - 1));
        }

        sb.append((char) (c2 + 'A'));
        
        return (sb.toString() + r);
    }
    
    /** convert row and col cell index to alpha-numeric form eg: 1 , 1 is converted to A1 */
    public static String convertCellIndexToStringAbsolute(int r, int c, boolean rowAbsolute, boolean colAbsolute) {
        int c1 = (c - 1) / 26;
        int c2 = (c - 1) % 26;

        StringBuffer sb = new StringBuffer();
        // With both flags set, (3, 2) gives "$B$3". The row "$" is placed after the column letters
        // and before the row digits.
        if (colAbsolute) sb.append("$");
        if (c1 > 0) {
            sb.append((char) ((c1 + 'A') - 1));
        }

        sb.append((char) (c2 + 'A'));
        
        return (sb.toString() + (rowAbsolute? "$" : "") + r);
    }
    
    public static String parseTopLeftValueFromRange(String fullReferenceValue) {
        
        // Splits at the first colon. Without a colon, the whole string is taken as both corners.
        int colonIndex = fullReferenceValue.indexOf(":");
        String result;
        if (colonIndex != -1) {
            
            result = fullReferenceValue.substring(0, colonIndex);
        } else {
            
            result = fullReferenceValue;
        }
        return result;
    }
    
    public static String parseBottomRightValueFromRange(String fullReferenceValue) {
        int colonIndex = fullReferenceValue.indexOf(":");
        String result;
        if (colonIndex != -1) {
            
            result = fullReferenceValue.substring(colonIndex + 1);
        } else {
            
            result = fullReferenceValue;
        }
        return result;
    }
    
    public static int parseColumnIndexFromCellReference(String cellReference) {
        
        int result = 0;
        int i = 0;
        
        // A leading "$" is skipped, then letters are read until the first non-letter, so "$AB$3"
        // gives 28.
        if (cellReference.subSequence(0, 1).equals("$")) {
            i++;
        }
        
        while (Character.isLetter(cellReference.charAt(i))) {
            
            result = result * 26 + (cellReference.charAt(i) - 'A' + 1);
            i++;
        }
        
        return result;
    }
    
    public static int parseRowIndexFromCellReference(String cellReference) {
        
        int i = 0;
        // Skips letters and "$" signs, so in "$B$12" the scan stops at index 3. The remaining
        // characters are then read as decimal digits, giving 12.
        while (Character.isLetter(cellReference.charAt(i)) || cellReference.substring(i, i + 1).equals("$")) {
            
            i++;
        }
        
        int result = 0;
        for (; i < cellReference.length(); i++) {
            
            char digit = cellReference.charAt(i);
            int digitValue = digit - '1' + 1;
            result = result * 10 + digitValue;
        }
        
        return result;
    }
    
    public static List<String> parseCellsRange(String fullReferenceValue) {
        
        List<String> result = new LinkedList<String>();
        
        String leftTopValue = parseTopLeftValueFromRange(fullReferenceValue);
        String rightBottomValue = parseBottomRightValueFromRange(fullReferenceValue);
        
        int startColumnIndex = parseColumnIndexFromCellReference(leftTopValue);
        int endColumnIndex = parseColumnIndexFromCellReference(rightBottomValue);
        
        int startRowIndex = parseRowIndexFromCellReference(leftTopValue);
        int endRowIndex = parseRowIndexFromCellReference(rightBottomValue);
        
        
        // Row-major order: "A1:B2" yields A1, B1, A2, B2. The names carry no "$", even when the
        // input did.
        for (int i = startRowIndex; i <= endRowIndex; i++) {
            
            for (int j = startColumnIndex; j <= endColumnIndex; j++) {
                
                String currentCellAddressValue = convertCellIndexToString(i, j);
                result.add(currentCellAddressValue);
            }
        }
        
        
        return result;
    }
    
}
