/*
 * Builds list numbering prefixes for Word paragraphs and attaches them as bullet spans. getPrefix
 * resolves the paragraph's list through its override. It then either returns a bullet or fills in
 * one number per level and substitutes those numbers into the level's number text. Numbering state
 * lives in the caller's listFormats map, which holds the first start recorded per level of each
 * list, and in the ListLevel start values, which are rewritten as items are numbered. Because each
 * call advances these counters, request one prefix per paragraph, in document order.
 */
package com.qo.android.quickword;

import com.qo.android.spans.QOBulletSpan;
import com.qo.android.utils.FontHelper;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

import java.util.HashMap;

import org.apache.poi.hwpf.model.ListFormatOverride;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.usermodel.Paragraph;

public class ListManager {

	public static final int NFC_NONE = -1;
	public static final int NFC_ARABIC = 0;
	public static final int NFC_UPPER_CASE_ROMAN = 1;
	public static final int NFC_LOWER_CASE_ROMAN = 2;
	public static final int NFC_UPPER_CASE_LETTER = 3;
	public static final int NFC_LOWER_CASE_LETTER = 4;
	public static final int NFC_ORDINAL = 5;
	public static final int NFC_CARDINAL = 6;
	public static final int NFC_BULLET = 23;
	public static final int NFC_CHINA_NUMBER = 14;
	public static final int NFC_RUSSIAN_UPPER = 59;

	public static final int MAX_LIST_LEVELS = 30;

	/**
	 * Sets the size of the per-level number array and bounds the level scans.
	 */
	public static final int MAX_LIST_LEVELS_IN_VIX = 9;

	/** 
     * Converts a positive number to its Roman numeral form.
     */  
    public static final String arab2Rom(long _arab) {  
       
        // Uses greedy subtraction over the paired tables, largest value first: 1994 takes M, CM,
        // XC and IV, giving MCMXCIV. Zero or a negative value gives an empty string.
        int[] nums = new int[] { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };  
  
        // массив с символами  
        String[] strs = new String[] { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };  
        String roman = "";  
        int CurNum = 0;
        while (_arab > 0) {
            // текущий символ
            String CurSymb = strs[CurNum];
            // текущее значение
            int CurVal = nums[CurNum];
            // значение входящее в _arab
            while (CurVal <= _arab) {
                // приписываем CurSymb
                roman = roman + CurSymb;
                // уменьшаем _arab на CurVal
                _arab = _arab - CurVal;
            }
            // далее по массиву
            CurNum++;
        }
        return roman;
    } 

    public static void applyPrefixToParagraph(QOSpannableStringBuilder sb, int spanStart, int spanEnd, String prefix,
            UIViewInterface uiViewInterface, int leftIndentFirst, int leftIndentRest, int rightIndent, float startAt) {
    	float zoom = uiViewInterface.getCurrentZoom();
		int leftFirst = (int) (FontHelper.getPixelsFromTwips(leftIndentFirst) * 1.0f);
		int leftRest = (int) (FontHelper.getPixelsFromTwips(leftIndentRest) * 1.0f);
		int right = (int) (FontHelper.getPixelsFromTwips(rightIndent) * 1.0f);
		// The newline search covers the whole builder, not just the span range. When a newline
		// exists, the prefix shows only before the first one, and the text after it gets an
		// empty-prefix span with the same indents.
		if (sb.toString().indexOf('\n') == -1) {
			QOBulletSpan span = new QOBulletSpan(prefix, leftFirst, leftRest, right, zoom,1.0f);
			sb.setSpan(span, spanStart, spanEnd, 33);
		} else {
			int intermediateIndex = sb.toString().indexOf('\n');
			QOBulletSpan span = new QOBulletSpan(prefix, leftFirst, leftRest, right, zoom,1.0f);
			sb.setSpan(span, spanStart, intermediateIndex, 33);
			span = new QOBulletSpan("", leftFirst, leftRest, right, zoom,1.0f);
			sb.setSpan(span, intermediateIndex + 1, spanEnd, 33);
		}
	}

	public static String getPrefix(Paragraph p, ListTables listTables, HashMap<Integer, HashMap<Integer, Integer>> listFormats) {
		final StringBuilder prefix = new StringBuilder();
		// Any failure is logged, and whatever prefix was built so far is returned, which may be
		// empty.
		try {
			final int index = p.getIlvl();
			 
			final int listID = getListId(p, listTables);
			final ListLevel[] levels =  listTables.getListData(listID).getLevels();
			HashMap<Integer, Integer> newStartIfAlreadyPassedIndex=listFormats.get(listID);
			
			final int listItemNfc = levels[index].getNumberFormat();
			if(listItemNfc == NFC_BULLET ){
				prefix.append("\u2022 ");
    		} else {
				int[] arrayOfStartAt = getArrayOfStartAt(index, listID, levels, newStartIfAlreadyPassedIndex, listFormats);
				makePrefixFromArrayOfStartAt(index, levels, prefix, listItemNfc, arrayOfStartAt);
    		}
		} catch (Throwable t) {
			Log.error("Error in ListManager.getPrefix: " ,t);
		}
    	return prefix.toString();  
    }

	private static void makePrefixFromArrayOfStartAt(final int index, final ListLevel[] levels, final StringBuilder prefix,
			final int listItemNfc, int[] arrayOfStartAt) {
		// Walks the number text backwards and inserts at the front, so the output keeps the
		// template's order. A character whose low byte is 0 to 8 is a placeholder that takes the
		// next number from arrayOfStartAt, counting down from the item's own level; the
		// placeholder's value does not choose the level. With numbers {2, 3} at level 1 and a
		// template of placeholder, dot, placeholder, dot, the result is 2.3. Every placeholder is
		// formatted with the item's own level format.
		String listItemChar = levels[index].getNumberText();
		int charIndex, indexOfNumber = index, sz = listItemChar.length() - 1;
		for( charIndex = sz; charIndex >= 0; charIndex--) {
		    
		    char ch = listItemChar.charAt(charIndex);
		    if ((byte)ch >= 0 && (byte)ch < 9 && indexOfNumber >= 0){
		        final int number = arrayOfStartAt[indexOfNumber--];
		        switch (listItemNfc) {
                case NFC_UPPER_CASE_ROMAN:
                    prefix.insert(0, arab2Rom(number));
                    break;
                case NFC_LOWER_CASE_ROMAN:
                    prefix.insert(0, arab2Rom(number).toLowerCase());
                    break;
                case NFC_UPPER_CASE_LETTER:
                case NFC_LOWER_CASE_LETTER:
                    // Letters repeat rather than carry past 26: 27 gives aa, 28 gives bb and 52
                    // gives zz, because a zero remainder becomes 26 with one letter fewer.
                    int number1 = number & 0xFF;
                    int numLtrs = 1;
                    if (number1 > 26) {
                        numLtrs = (number1 / 26) + 1;
                        number1 %= 26;
                        if (number1 == 0) {
                            number1 = 26;
                            numLtrs--;
                        }
                    }
                    char letter = (char)((listItemNfc == NFC_UPPER_CASE_LETTER ? 'A' : 'a') + number1 - 1);
                    for(int n = 0; n < numLtrs; n++) {
                        prefix.insert(0, letter);
                    }
                    break;
                default:
                    /*
                        NFC_ARABIC,
                        NFC_ORDINAL,
                        NFC_CARDINAL,
                        NFC_CHINA_NUMBER,
                     */
                    prefix.insert(0, number);
                    break;
                }
		    } else {
                prefix.insert(0, ch);
		    }
		}
	}

	/**
	 * Returns List Id for supplied paragraph
	 * 
	 * @param p paragraph
	 * @param listTables list tables
	 * @return list id
	 */
	public static int getListId(Paragraph p, ListTables listTables) {
		// The paragraph's ilfo selects an override, and that override's lsid is the list id used
		// for the list data and for listFormats.
		int listID = p.getIlfo();
		final ListFormatOverride override = listTables.getOverride(listID);
		listID = override.getLsid();
		return listID;
	}
    
	private static int[] getArrayOfStartAt(final int index, final int listID, final ListLevel[] levels, HashMap<Integer, Integer> newStartIfAlreadyPassedIndex, HashMap<Integer, HashMap<Integer, Integer>> listFormats) {
		int[] arrayOfStartAt = new int[MAX_LIST_LEVELS_IN_VIX];
    	// Fills the item's level and every shallower level with its current start value, and only
    	// the item's own level advances. A failure, such as level 9 or above overflowing the
    	// array, is logged and stops the fill, leaving the unfilled slots at 0.
    	for(int current = index ; current >= 0; current--) {
    		try {
				ListLevel listLevel = levels[current];
				int startAt = listLevel.getStartAt();
				if (current == index) {
					if(newStartIfAlreadyPassedIndex == null){
						newStartIfAlreadyPassedIndex = new HashMap<Integer, Integer>();
						// Storing the new map in listFormats lets later calls on this list find
						// it.
						listFormats.put(listID, newStartIfAlreadyPassedIndex);	
					}
					
					startAt = increaseStartAtForLastNumber(index,levels, newStartIfAlreadyPassedIndex,listLevel, startAt);
				}
				arrayOfStartAt[current] = startAt;
			} catch (Throwable t) {
				Log.error("Error in ListManager.getArrayOfStartAt: ", t);
				break;
			}
    	}
		return arrayOfStartAt;
	}

	private static int increaseStartAtForLastNumber(final int index, final ListLevel[] levels, HashMap<Integer, Integer> newStartIfAlreadyPassedIndex,
			ListLevel listLevel, int startAt) {
		// When a level repeats, its value advances by one and is written back so the next call
		// starts from there. On a first visit the start is recorded, and it advances only if a
		// deeper level was already seen. Afterwards each deeper recorded level is set one below
		// its recorded start, so its next item shows that start again. Levels 0 and 1 starting at
		// 1, with items at levels 0, 1, 1, 0, 1, give 1, 1.1, 1.2, 2 and 2.1.
		Integer oldStart = newStartIfAlreadyPassedIndex.get(index);
		if (oldStart != null) { // item from the same level  already enumerated
			// set start at to last enumerated number of this level
			startAt++;
			listLevel.setStartAt(startAt);
		} else { 
			// remember enumerated startAt
			newStartIfAlreadyPassedIndex.put(index, startAt);
			if (isPreviouslyVisitBiggerLevelsOfList(index, newStartIfAlreadyPassedIndex)) {
				// smaller levels already used - so number in this level should be increased
				startAt++;
				listLevel.setStartAt(startAt);
			}
		}
		revertBiggerLevelsToDefault(index, levels, newStartIfAlreadyPassedIndex);
		return startAt;
	}

	private static void revertBiggerLevelsToDefault(final int index, final ListLevel[] levels, HashMap<Integer, Integer> newStartIfAlreadyPassedIndex) {
		for (int k = index + 1; k < MAX_LIST_LEVELS_IN_VIX; k++) {
			if (newStartIfAlreadyPassedIndex.containsKey(k)) {//was visited;
				final int defaultStartAt = newStartIfAlreadyPassedIndex.get(k) - 1;
				levels[k].setStartAt(defaultStartAt);
			}
		}
	}

	private static boolean isPreviouslyVisitBiggerLevelsOfList(final int index, HashMap<Integer, Integer> newStartIfAlreadyPassedIndex) {
		for(int k=index+1; k < MAX_LIST_LEVELS_IN_VIX;k++){
			if(newStartIfAlreadyPassedIndex.containsKey(k)){//was visited;
				return true;
			}
		}
		return false;
	}
	

    
}
