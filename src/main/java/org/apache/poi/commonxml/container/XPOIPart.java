/*
 * Stands for one part of an unpacked or archived Office Open XML package, named by its path, and
 * gives access to its content streams and to the parts it refers to. The path constructor locates
 * the part's relationship file and, if it exists, parses it with an XPOIRelationshipManager; every
 * relationship lookup delegates to that manager and returns null when the part has none.
 */
package org.apache.poi.commonxml.container;

import com.qo.android.filesystem.zip.QuickofficeArchiveDetector;
import com.qo.android.utils.InputStreamProvider;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.File;
import de.schlichtherle.io.FileInputStream;
import de.schlichtherle.io.FileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParserException;

public class XPOIPart implements InputStreamProvider {

    private static final String RELATIONSHIP_DIR = "/_rels/";
    private static final String RELATIONSHIP_EXT = ".rels";

    /**
     * Passed to every TrueZIP File built for parts and relationship files, configured with the
     * pptx, xlsx, docx and docm suffixes.
     */
    public final static ArchiveDetector ARCHIVE_DETECTOR = new QuickofficeArchiveDetector("pptx|xlsx|docx|docm");
    
    protected String m_path;
    private File m_file;
    /**
     * Null when no relationship file exists, in which case every lookup below returns null.
     */
    protected XPOIRelationshipManager m_relationshipManager;

    public XPOIPart(final String path) throws StorageException, InvalidFormatException {
        try {
            m_path = path;
            m_file = new File(path, ARCHIVE_DETECTOR);

            File rel;

            // A directory or archive is a package root whose relationships sit in _rels/.rels,
            // e.g. /tmp/doc/ gives /tmp/doc/_rels/.rels.
            if (m_file.isDirectory() || m_file.isArchive()) {
                rel = new File(m_file.getPath(), XPOIPart.RELATIONSHIP_DIR + ".rels",
                        XPOIPart.ARCHIVE_DETECTOR);
            } else {

                // A plain part keeps its relationships in a sibling _rels folder, e.g.
                // /tmp/doc/word/document.xml gives /tmp/doc/word/_rels/document.xml.rels.
                rel = new File(m_file.getParent(), XPOIPart.RELATIONSHIP_DIR + m_file.getName() + XPOIPart.RELATIONSHIP_EXT,
                        XPOIPart.ARCHIVE_DETECTOR);
            }
            // A missing relationship file is not an error; the part simply has no outgoing
            // relationships.
            if (rel.exists()) {
                m_relationshipManager = new XPOIRelationshipManager(rel);
            }

        } catch (IOException e) {
            throw new StorageException("Can't save stream, sdcard might be full", e);

        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format", e);
        }
    }

    /**
     * Leaves path, file and relationship manager null, as in XPOIDocument's converter constructor.
     */
    public XPOIPart() {
        
    }
    

    public XPOIPart getPartById(final String id) throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        return m_relationshipManager != null ? m_relationshipManager.getPartByID(id) : null;
    }

    public XPOIPart getPartByName(final String name) throws StorageException, InvalidFormatException, IOException, XmlPullParserException {
        return m_relationshipManager != null ? m_relationshipManager.getPartByName(name) : null;
    }

    public String getPartNameById(final String id) {
        return m_relationshipManager != null ? m_relationshipManager.getPartNameByID(id) : null;
    }

    public XPOIPart getPartByType(final String type) throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        return m_relationshipManager != null ? m_relationshipManager.getPartByType(type) : null;
    }

    public String getPartNameByType(final String type) {
        return m_relationshipManager != null ? m_relationshipManager.getPartNameByType(type) : null;
    }

    public List<String> getAllPartIdsByType(final String type) {
        return m_relationshipManager != null ? m_relationshipManager.getAllPartIdsByType(type) : null;
    }


    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        // Each call opens a new stream, which the caller must close.
        return new FileInputStream(m_file);
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(m_file);
    }

    public XPOIRelationshipManager getRelationshipManager() {
        return m_relationshipManager;
    }

    public void deletePart() {
        // Does nothing for a part built with the no-argument constructor.
        if (m_file != null) {
            m_file.delete();
        }
    }

    public String getPath() {
        return m_path;
    }
    
    public String getHumanReadableName(){
        // Text after the last slash, e.g. /tmp/doc/word/document.xml gives document.xml; a path
        // with no slash is returned whole.
        return m_path.substring(m_path.lastIndexOf('/')+1);
    }
}
