package org.apache.poi.xwpf.usermodel;

import java.util.ArrayList;

/**
 * Base for fields built from the complete text of the instr attribute of a fldSimple element.
 */
public abstract class AbstractField
{
	protected String fieldCode; //the code contained in <w:fldSimple w:instr="..."/>
	
	protected ArrayList<FieldOption> fieldOptions;
	protected String fieldArgument;
	
	/**
	 * Fields can contain other fields, so nested ones are kept as the same type.
	 */
	protected ArrayList<AbstractField> nestedFields;
	
	protected AbstractField(String fieldText) //fieldText is the complete text of the "instr" attribute of the <w:fldSimple> element
	{
		
	}
	
	protected class FieldOption
	{
		String optionCode;
		String optionValue;
	}
}
