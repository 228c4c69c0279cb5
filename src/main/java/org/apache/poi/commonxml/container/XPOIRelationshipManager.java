/*
 * Loads one relationship file into a list of relationships and resolves them to parts or path
 * strings. The File constructor registers the relationship processor, fixes the base directory
 * that internal targets are relative to, and parses the file. Each lookup then scans the list in
 * order and returns the first match, or null when nothing matches. Part lookups build a new
 * XPOIPart, which reads that part's own relationships in turn.
 */
package org.apache.poi.commonxml.container;

import de.schlichtherle.io.File;
import de.schlichtherle.io.FileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParserException;

public class XPOIRelationshipManager extends XPOIBaseWalker {

    private List<XPOIStubObject> m_relationships;
    private String m_path;

    /**
     * Starts with an empty list and no base path; nothing is parsed, so lookups return null or an
     * empty list.
     */
    public XPOIRelationshipManager() {
        if (m_relationships == null) {
            m_relationships = new ArrayList<XPOIStubObject>();
        }
    }
    
    public XPOIRelationshipManager(File f) throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        // The relationship file sits in a _rels folder, so two levels up is the directory of the
        // source part, e.g. /tmp/doc/word/_rels/document.xml.rels gives /tmp/doc/word/, and Target
        // styles.xml resolves to /tmp/doc/word/styles.xml.
        m_path = f.getParentFile().getParent() + "/";
        registerProcessor(new XPOIRelationshipProcessor());
        init(new FileInputStream(f));
    }

    private void init(InputStream fileInputStream) throws StorageException, InvalidFormatException {
        m_relationships = parseStream(fileInputStream);
    }

    public XPOIPart getPartByType(final String type) throws StorageException, IOException, XmlPullParserException, InvalidFormatException {
        for (XPOIStubObject object : m_relationships) {
            if (type.equals(((XPOIRelationship) object).getType())) {
                // Every call builds a fresh XPOIPart, which may parse its own relationship file,
                // so callers that need it repeatedly keep the result.
                return new XPOIPart(m_path + ((XPOIRelationship) object).getTarget());
            }
        }

        return null;
    }
    
    public XPOIPart getPartByID(final String id) throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        for (XPOIStubObject object : m_relationships) {
            if (id.equals(((XPOIRelationship) object).getId())) {
                return new XPOIPart(m_path + ((XPOIRelationship) object).getTarget());
            }
        }
        return null;
    }

    public XPOIPart getPartByName(final String name) throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        for (XPOIStubObject object : m_relationships) {
            // name is compared with the raw Target attribute, not the resolved path, so callers
            // pass e.g. styles.xml rather than the full file path.
            if (name.equals(((XPOIRelationship) object).getTarget())) {
                return new XPOIPart(m_path + ((XPOIRelationship) object).getTarget());
            }
        }

        return null;
    }

    public String getPartNameByID(final String id) {
        for (XPOIStubObject object : m_relationships) {
            if (id.equals(((XPOIRelationship) object).getId())) {
                // External targets are returned unchanged; internal ones get the base path, e.g.
                // media/image1.png becomes /tmp/doc/word/media/image1.png.
                return ((XPOIRelationship) object).isExternalTargetMode() ?
                        ((XPOIRelationship) object).getTarget() :
                        m_path + ((XPOIRelationship) object).getTarget();
            }
        }

        return null;
    }

    public String getPartNameByType(final String type) {
        for (XPOIStubObject object : m_relationships) {
            if (type.equals(((XPOIRelationship) object).getType())) {
                return ((XPOIRelationship) object).isExternalTargetMode() ?
                        ((XPOIRelationship) object).getTarget() :
                        m_path + ((XPOIRelationship) object).getTarget();
            }
        }

        return null;
    }
    
    /**
     * Unlike getPartNameByID, returns the raw Target without the base path, whatever the target
     * mode.
     */
    public String getTargetById(final String id){
        for (XPOIStubObject object : m_relationships) {
            if (id.equals(((XPOIRelationship) object).getId())) {
                return ((XPOIRelationship) object).getTarget();
            }
        }
        
        return null;
    }
    
    public String getPartTypeById(final String id){
        for (XPOIStubObject object : m_relationships) {
            if (id.equals(((XPOIRelationship) object).getId())) {
                return ((XPOIRelationship) object).getType();
            }
        }
        
        return null;
    }

    public List<String> getAllPartIdsByType(final String type) {
        // Sized to the whole list, the most matches possible; a type with no match gives an empty
        // list, not null.
        List<String> result = new ArrayList<String>(m_relationships.size());
        for (XPOIStubObject object : m_relationships) {
            if (type.equals(((XPOIRelationship) object).getType())) {
                result.add(((XPOIRelationship) object).getId());
            }
        }

        return result;
    }
    
    /**
     * Returns the stored list itself, so changes by the caller affect later lookups.
     */
    public List<XPOIStubObject> getAllRelationships(){
        return m_relationships;
    }
}
