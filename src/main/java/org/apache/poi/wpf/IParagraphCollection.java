/*
 * getParagraphs returns a raw Iterator, so callers must cast each element themselves.
 */
package org.apache.poi.wpf;

import java.util.Iterator;

public interface IParagraphCollection
{

    public abstract Iterator getParagraphs();

}
