/*
 * Preset shape geometry. init stores the prst attribute as the shape type string and collects, in
 * document order, the fmla formulas of gd guide children as adjustment values.
 */
package org.apache.poi.xslf.model;

import java.util.Vector;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class ShapeGeom extends XPOIStubObject {

    private String shapeTypeString;
    private int shapeType;
    private Vector<String> adj;

    public ShapeGeom( XmlPullParser xpp ) {
        super(xpp);
        adj = new Vector<String>();
    }

    @Override
    public void init() throws StorageException {
        super.init();
        if( hasAttribute( "prst" ) ) {
            setShapeTypeString( getAttribute( "prst" ) );
        }


        if( m_children != null ) {
            for ( XPOIStubObject o : m_children ) {
                if( o.getFullName().equals(new XPOIFullName( "http://schemas.openxmlformats.org/drawingml/2006/main", "gd" ) ) ) {
                    // A name is skipped only when "adj" starts at index 1. "adj1" has it at index
                    // 0 and is kept, and a name without "adj" gives -1 and is kept too.
                    if( o.hasAttribute("name") &&  !(o.getAttribute("name").indexOf("adj") == 1)  ) {
                        if( o.hasAttribute( "fmla" ) ) {
                            adj.add( o.getAttribute( "fmla" ) );
                        }
                    }                    
                }
            }
        }
    }

    private void setShapeTypeString( String type ) {
        shapeTypeString = type;
    }

    public String getShapeTypeString() {
        return shapeTypeString;
    }

    /**
     * Returns the live list, so changes made by callers show up here.
     */
    public Vector<String> getAdjustmentValues() {
        return adj;
    }

}
