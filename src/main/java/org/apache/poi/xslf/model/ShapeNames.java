/*
 * Shape id and name read on init from the element's "id" and "name" attributes; the public setters
 * can overwrite them afterwards.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class ShapeNames extends XPOIStubObject {

    private int shapeId;
    private String shapeName;

    public ShapeNames( XmlPullParser xpp ) {
        super(xpp);
    }

    @Override
    public void init() throws StorageException {
        super.init();
        // Both attributes must be present; if either is missing, shapeId stays 0 and shapeName
        // stays null. A non-numeric id throws NumberFormatException.
        if( hasAttribute( "id") && hasAttribute( "name") ) {
            String id = getAttribute( "id");
            int shapeId = 0;
            if( id != null ) {
                shapeId = Integer.parseInt( id );
            }
            setShapeId( shapeId );
            setShapeName(getAttribute( "name") );
        }
    }


    public void setShapeId( int id ) {
        shapeId = id;
    }

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeName( String shapeName ) {
        this.shapeName = shapeName;
    }

    public String getShapeName() {
        return shapeName;
    }

}
