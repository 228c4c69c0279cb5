/*
 * Converts a whole document to plain text by walking its top-level objects by index, handing each
 * to a paragraph marshaller, and then closing the stream.
 */
package org.apache.poi.xwpf.marshallTXT;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Marshallizable;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class XWPFDocumentToTxtMarshaller extends XPOIBaseMarshaller<IWPFDocument>
{
	

	public XWPFDocumentToTxtMarshaller()
	{
		
	}

	@Override
	public void marshall(IWPFDocument document, OutputStream os) throws IOException, ClassNotFoundException, ForceCloseException
	{
		TXTParagraphMarshaller marshaller = new TXTParagraphMarshaller();
		int i = 0;
		// objects are written starting from index 0, the first block
		while (i < ((XWPFDocument)document).getLength())
		{
			// Null slots are skipped, so gaps in the index range produce no output.
			if (document.getObject(i) != null)
			{
				((Marshallizable) document.getObject(i)).marshall(marshaller, os);
			}
			i++;
		}
		// The stream is closed here, so callers cannot append to it after marshalling.
		os.close();
	}
}
