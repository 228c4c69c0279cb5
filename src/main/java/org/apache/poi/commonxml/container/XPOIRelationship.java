/*
 * Holds one Relationship element of a relationship file: init copies its Id, Type and Target
 * attributes into fields and records whether TargetMode is External, so XPOIRelationshipManager
 * can match and resolve it.
 */
package org.apache.poi.commonxml.container;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class XPOIRelationship extends XPOIStubObject {

    protected String m_id;
    protected String m_type;
    protected String m_target;
    protected boolean externalTargetMode;

    public XPOIRelationship() {

    }

    public XPOIRelationship(XmlPullParser xpp) {
        super(xpp);
    }

    public String getId() {
        return m_id;
    }

    public String getType() {
        return m_type;
    }

    public String getTarget() {
        return m_target;
    }

    public boolean isExternalTargetMode() {
        return externalTargetMode;
    }

    @Override
    public void init() throws StorageException {
        super.init();
        m_id = getAttribute(OfficeXTags.RELATIONSHIP_ID_ATTR);
        m_type = getAttribute(OfficeXTags.RELATIONSHIP_TYPE_ATTR);
        m_target = getAttribute(OfficeXTags.RELATIONSHIP_TARGET_ATTR);
        // Calling equals on the constant keeps an absent TargetMode from throwing; anything but
        // exactly External counts as internal.
        externalTargetMode = OfficeXTags.TARGET_MODE_EXTERNAL.equals(getAttribute(OfficeXTags.RELATIONSHIP_TARGET_MODE_ATTR));
        clear();
    }
}
