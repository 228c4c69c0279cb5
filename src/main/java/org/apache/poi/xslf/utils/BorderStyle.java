/*
 * Converts a DrawingML preset dash name into one of eight integer line style codes. Matching is
 * exact and case-sensitive. Null and any unlisted name, including "solid" or "dot", give
 * SOLID_STYLE.
 */
package org.apache.poi.xslf.utils;

public class BorderStyle {
	public static final int SOLID_STYLE           		= 0;
	public static final int SYSTEM_DASH_STYLE              	= 1;
	public static final int SYSTEM_DOT_STYLE               	= 2;
	public static final int DASH_STYLE                     	= 3;
	public static final int DASH_DOT_STYLE                 	= 4;
	public static final int LONG_DASH_STYLE                	= 5;
	public static final int LONG_DASH_DOT_STYLE            	= 6;
	public static final int LONG_DASH_DOT_DOT_STYLE           	= 7;

	/**
	 * The seven listed names map to codes 1 through 7 in the order they are declared.
	 */
	public static int getStyle(String style){
		if(style != null){
			if(style.equals("sysDash")){
				return SYSTEM_DASH_STYLE;
			} else if(style.equals("sysDot")){
				return SYSTEM_DOT_STYLE;
			} else if(style.equals("dash")){
				return DASH_STYLE;
			} else if(style.equals("dashDot")){
				return DASH_DOT_STYLE;
			} else if(style.equals("lgDash")){
				return LONG_DASH_STYLE;
			} else if(style.equals("lgDashDot")){
				return LONG_DASH_DOT_STYLE;
			} else if(style.equals("lgDashDotDot")){
				return LONG_DASH_DOT_DOT_STYLE;
			}
		}
		return SOLID_STYLE;
	}
}
