/*
 * Base type for a document field that holds a code, an argument, switches and nested fields;
 * subclasses fill these by parsing text in createFromString, and toString prints the code and
 * argument in braces.
 */
package org.apache.poi.xwpf.usermodel.field;

import java.util.ArrayList;

public abstract class AbstractField
{
    protected String fieldCode;
    
    protected ArrayList<FieldSwitch> fieldSwitches;
    protected String fieldArgument;
    
    
    protected ArrayList<AbstractField> nestedFields;
    
    private AbstractField(){
        
    }
    
    public abstract void createFromString(final String value);

    @Override
    public String toString()
    {
        // With code X and argument Y this gives "{X Y }"; a null field appends as the text null.
        final StringBuffer result = new StringBuffer("{");
        result.append(fieldCode);
        result.append(" ");
        result.append(fieldArgument);
        result.append(" ");
        result.append("}");
        return result.toString();
    }
    
    /**
     * One switch of a field: its code and its argument.
     */
    protected class FieldSwitch{
        String switchCode;
        String switchArgument;
    }
}
