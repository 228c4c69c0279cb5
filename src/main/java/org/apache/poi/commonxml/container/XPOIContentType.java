/*
 * Holds one Override entry of the content types file: init reads its PartName and ContentType
 * attributes from the base object and stores them, and the getters serve XPOIContentTypeManager
 * when it searches entries by content type.
 */
package org.apache.poi.commonxml.container;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class XPOIContentType extends XPOIStubObject {

    private String m_partName;
    private String m_contentType;

    public XPOIContentType(XmlPullParser xpp) {
        super(xpp);
    }

    public String getPartName() {
        return m_partName;
    }

    public String getContentType() {
        return m_contentType;
    }

    @Override
    public void init() throws StorageException {
        super.init();
        m_partName = getAttribute(OfficeXTags.OVERRIDE_PARTNAME_ATTR);
        m_contentType = getAttribute(OfficeXTags.OVERRIDE_CONTENTTYPE_ATTR);
        clear();
    }

}
