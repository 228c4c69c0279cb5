/*
 * Collects cell styles built from the "xf" children of a spreadsheetml main-namespace element into
 * one static list, read back by position. Each constructor makes itself the shared instance, and
 * init() appends styles through getInstance(). The list is static, so styles from every init()
 * call pile up until clean() empties it.
 */
package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class XPOICellFormatsContainer extends XPOIStubObject {

    /**
     * A style's index is its order of arrival across all init() calls.
     */
    private static ArrayList<XPOICellStyle> cellStyles = new ArrayList<XPOICellStyle>();

    private static XPOICellFormatsContainer instance = null;

    public static XPOICellFormatsContainer getInstance() {
        if (instance == null) {
            instance = new XPOICellFormatsContainer();
        }
        return instance;
    }

    public XPOICellFormatsContainer(XmlPullParser xpp) {
        super(xpp);
        instance = this;
    }

    private XPOICellFormatsContainer(){
        instance = this;
    }

    @Override
    public void init() throws StorageException {
        super.init();
        // Other namespaces, or no children, add nothing but still reach clear().
        if (this.getFullName().getNamespace().equals( "http://schemas.openxmlformats.org/spreadsheetml/2006/main" ) &&
                this.m_children != null) {
            for (XPOIStubObject child : this.m_children) {
                if (child.getFullName().getName().equals( "xf" ) ) {
                    XPOICellStyle style = new XPOICellStyle( child );
                    getInstance().addStyle( style );
                }
            }
        }
        clear();
    }

    /**
     * An index outside the list gives null; with three styles, index 3 or -1 returns null.
     */
    public static XPOICellStyle getByIndex(int index) {
        return index >= 0 && index < cellStyles.size() ? cellStyles.get( index ) : null;
    }

    public void addStyle(XPOICellStyle style) {
        cellStyles.add( style );
    }

    public static void clean() {
        cellStyles.clear();
    }

    public int getCount() {
        return cellStyles.size();
    }

}
