/*
 * Parses the package's content types file once, at construction, into a list of Override entries,
 * then finds the part that carries a given content type. The processor is registered before
 * parsing, and part paths are formed by joining the package root path with an entry's PartName.
 */
package org.apache.poi.commonxml.container;

import de.schlichtherle.io.FileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParserException;

public class XPOIContentTypeManager extends XPOIBaseWalker {

    private List<XPOIStubObject> m_parts;
    private String m_path;

    public XPOIContentTypeManager(String path, File f) throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        m_path = path;
        registerProcessor(new XPOIContentTypeProcessor());
        de.schlichtherle.io.File file = new de.schlichtherle.io.File(f, XPOIPart.ARCHIVE_DETECTOR);
        init(new FileInputStream(file));
    }

    private void init(InputStream fileInputStream) throws StorageException, InvalidFormatException {
        m_parts = parseStream(fileInputStream);
    }

    public XPOIPart getPartByContentType(String contentType) throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        for (XPOIStubObject object : m_parts) {
            if (contentType.equals(((XPOIContentType) object).getContentType())) {
                // PartName is appended to m_path as written; the first matching entry wins, and an
                // unknown content type gives null.
                return new XPOIPart(m_path + ((XPOIContentType) object).getPartName());
            }
        }

        return null;
    }
}
