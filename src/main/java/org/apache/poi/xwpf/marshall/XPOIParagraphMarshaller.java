/*
 * Writes a paragraph as a w:p element: its properties first, through
 * XPOIParagraphPropertiesMarshaller, then each run in list order through one shared
 * XPOICharacterRunMarshaller whose parent is this paragraph.
 */
package org.apache.poi.xwpf.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Marshallizable;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.xwpf.usermodel.XParagraph;

public class XPOIParagraphMarshaller extends XPOIBaseMarshaller<IParagraph> {
    @Override
    public void marshall(IParagraph paragraph, OutputStream os) throws IOException,
            ClassNotFoundException, ForceCloseException {
        os.write("<w:p>".getBytes());
        ((Marshallizable) paragraph.getProps()).marshall(new XPOIParagraphPropertiesMarshaller(
                (XParagraph) paragraph), os);
        // The paragraph must be an XParagraph; this single marshaller serves all runs.
        XPOICharacterRunMarshaller marshaller = new XPOICharacterRunMarshaller((XParagraph) paragraph);
        Iterator iterator = paragraph.getRuns().iterator();
        while (iterator.hasNext())
            ((Marshallizable) iterator.next()).marshall(marshaller, os);
        os.write("</w:p>".getBytes());
    }
}
