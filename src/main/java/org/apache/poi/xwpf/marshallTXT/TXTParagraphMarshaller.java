/*
 * Writes one paragraph as a line of plain text. Each run is passed in order to a run marshaller
 * through its marshall(marshaller, os) hook, and a newline ends the line.
 */
package org.apache.poi.xwpf.marshallTXT;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Marshallizable;
import org.apache.poi.wpf.IParagraph;

public class TXTParagraphMarshaller extends XPOIBaseMarshaller<IParagraph>
{
	public TXTParagraphMarshaller()
	{
	}

	public void marshall(IParagraph p, OutputStream os) throws IOException, ClassNotFoundException, ForceCloseException
	{
		TXTCharacterRunMarshaller marshaller = new TXTCharacterRunMarshaller();
		Iterator i = p.getRuns().iterator();
		while (i.hasNext())
		{
			((Marshallizable) i.next()).marshall(marshaller, os);
		}
		// An empty paragraph still yields a newline, so blank lines survive in the output.
		os.write('\n');     // End-of-line character
	}
}
