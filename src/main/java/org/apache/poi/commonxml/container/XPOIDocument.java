/*
 * Base for a document backed by an Office Open XML package laid out as a directory tree.
 * Construction from a directory or a stream runs createParts, which parses the content types file
 * and fills si from the core and extended properties parts. Content objects of type T come from
 * the block helper, keyed by resolveIndex. getMainPart resolves and caches the main document part;
 * saving marshals into that part and then zips the block helper's directory to the target.
 */
package org.apache.poi.commonxml.container;

import com.qo.android.utils.ForceCloseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.poi.commonxml.XPOISummaryInformationsWalker;
import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Marshallizable;
import org.apache.poi.commonxml.model.SummaryInformation;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ISummaryInformation;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XPOIDocument<T> extends XPOIPart implements Marshallizable<XPOIBaseMarshaller> {

    /**
     * Joined straight onto m_path, which ends in a separator, to find the content types file at
     * the package root.
     */
    private static final String CONTENT_TYPES_PART_NAME = "[Content_Types].xml";
    public static final String CORE_PROPERTIES_TYPE = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
    /**
     * Tried only when the CORE_PROPERTIES_TYPE lookup finds no part.
     */
    public static final String CORE_PROPERTIES_TYPE_ALTERNATIVE = "http://schemas.openxmlformats.org/officedocument/2006/relationships/metadata/core-properties";
    public static final String EXT_PROPERTIES_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties";
    public static final String CUSTOM_PROPERTIES_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties";
    public static final String MAIN_DOCUMENT_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    public static final String STYLES_PART_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
    private XPOIContentTypeManager contentTypeManager;
    /**
     * Filled by createParts from both properties parts; stays null for a document built from a
     * converter.
     */
    protected SummaryInformation si;

    /**
     * Returned by isDone; no method in this class sets it, so it stays false unless a subclass
     * changes it.
     */
    protected boolean done = false;

    /**
     * Main document part
     */
    protected XPOIPart m_mainPart = null;
    protected XPOIBlockHelper m_blockHelper;
    protected BaseConverter m_filter;

    /**
     * Treats dir as the unpacked package root; the added slash lets part names be appended
     * directly, e.g. /tmp/doc becomes /tmp/doc/ and the content types file
     * /tmp/doc/[Content_Types].xml.
     */
    public XPOIDocument(File dir, XPOIBlockHelper blockHelper)
            throws StorageException, InvalidFormatException, IOException {
        super(dir.getAbsolutePath() + "/");
        m_blockHelper = blockHelper;
        createParts();
    }

    public XPOIDocument(InputStream is, XPOIBlockHelper blockHelper)
            throws StorageException, InvalidFormatException {
        // The stream is unpacked through XPOIZIPManager under the block helper's path, and the
        // path it returns becomes the package root.
        super(new XPOIZIPManager(blockHelper.getPath()).open(is));
        m_blockHelper = blockHelper;
        File dir = new File(m_blockHelper.getPath() + "/cash/");
        // The result of mkdir is not checked, so a directory that already exists is accepted.
        dir.mkdir();

        createParts();
    }

    /**
     * Builds a document with no package behind it: the no-argument part constructor leaves m_path
     * and the relationship manager null, no summary information is read, and part lookups return
     * null.
     */
    public XPOIDocument(BaseConverter filter, XPOIBlockHelper blockHelper) {
        m_filter = filter;
        m_blockHelper = blockHelper;
    }

    /**
     * Both properties parts must exist, since both are parsed into the same SummaryInformation; a
     * missing one gives InvalidFormatException, as do parser errors, while I/O errors become
     * StorageException.
     */
    private void createParts() {
        try {

            // Parsed first, so a broken content types file stops construction before any
            // properties part is read.
            contentTypeManager = new XPOIContentTypeManager(m_path, new File(m_path + CONTENT_TYPES_PART_NAME));

            si = new SummaryInformation();
            XPOISummaryInformationsWalker walker = new XPOISummaryInformationsWalker();
            XPOIPart corePropertiesPart = getCorePropertiesPart();
            XPOIPart extendedPropertiesPart = getExtendedPropertiesPart();

            if (corePropertiesPart == null || extendedPropertiesPart == null) {
                throw new InvalidFormatException("Invalid properties format");
            }
            // Core properties are walked first, then extended properties, both writing into the
            // same si.
            walker.parseStream(corePropertiesPart.getInputStream(), si);
            walker.parseStream(extendedPropertiesPart.getInputStream(), si);

        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format", e);
        } catch (IOException e) {
            throw new StorageException("Can't save stream, sdcard might be full", e);
        }
        // Reached only after both walks succeed, because every failure above throws past it.
        si.init();

    }

    public boolean isDone() {
        return done;
    }

    public XPOIPart getMainPart() throws IOException, StorageException, XmlPullParserException, InvalidFormatException {
        // Only a found part is cached; when the lookup returns null, the next call searches again.
        return m_mainPart == null ? m_mainPart = getPartByType(MAIN_DOCUMENT_TYPE) : m_mainPart;
    }

    public void resetMainPart() {
        // Replaces the cached main part with a fixed word/document.xml path under the block
        // helper's tmpooxml directory, without any relationship lookup.
        m_mainPart = new XPOIPart(m_blockHelper.getPath() + "/tmpooxml/word/document.xml");
    }

    public XPOIPart getCorePropertiesPart() throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        XPOIPart part = getPartByType(CORE_PROPERTIES_TYPE);
        // Some writers give the core properties relationship the officeDocument form of the type.
        if (part == null) {
            part = getPartByType(CORE_PROPERTIES_TYPE_ALTERNATIVE);
        }
        return part;
    }

    public XPOIPart getExtendedPropertiesPart() throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        return getPartByType(EXT_PROPERTIES_TYPE);
    }

    public XPOIPart getCustomPropertiesPart() throws IOException, XmlPullParserException, StorageException, InvalidFormatException {
        return getPartByType(CUSTOM_PROPERTIES_TYPE);
    }

    public ISummaryInformation getSummaryInformation() {
        return si;
    }

    public void setSummaryInformation(SummaryInformation si) {
        this.si = si;
    }

    /**
     * indexFrom is inclusive and indexTo exclusive, e.g. 2 and 5 load objects 2, 3 and 4;
     * indexFrom at or above indexTo gives an empty list.
     */
    public ArrayList<T> getObjects(final int indexFrom, final int indexTo) throws IOException, ClassNotFoundException {
        ArrayList<T> result = new ArrayList<T>();
        for (int i = indexFrom; i < indexTo; i++) {
            result.add(getObject(i));
        }

        return result;
    }

    /**
     * Identity mapping; getObject passes every index through here, so a subclass that overrides it
     * changes which key the block helper loads.
     */
    public int resolveIndex(final int index) {
        return index;
    }

    public T getObject(final int index) throws IOException, ClassNotFoundException {
        Object obj = m_blockHelper.loadDataByKey(resolveIndex(index));
        // The cast to T is unchecked, so a stored object of another type fails only where the
        // caller uses it.
        return (T) obj;
    }

    @Override
    public void marshall(final XPOIBaseMarshaller m, final OutputStream os) throws IOException, ClassNotFoundException, ForceCloseException {
        try {
            m.marshall(this, os);
        } finally {
            os.close();
        }
    }

    /**
     * marshall writes and closes the main part's stream before the block helper's directory is
     * zipped to path, so the archive picks up the new content; I/O and class errors become
     * StorageException, parser errors InvalidFormatException.
     */
    public void save(final XPOIBaseMarshaller m, final String path) throws StorageException, InvalidFormatException {
        try {
            marshall(m, getMainPart().getOutputStream());
            new XPOIZIPManager(m_blockHelper.getPath()).save(path);
        } catch (IOException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format");
        } catch (ClassNotFoundException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (ForceCloseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order as the path variant, but the zipped package is written to os instead of a file.
     */
    public void save(final XPOIBaseMarshaller m, final OutputStream os) throws StorageException, InvalidFormatException {
        try {
            marshall(m, getMainPart().getOutputStream());
            new XPOIZIPManager(m_blockHelper.getPath()).saveToStream(os);
        } catch (IOException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format");
        } catch (ClassNotFoundException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (ForceCloseException e) {
            e.printStackTrace();
        }
    }

    public BaseConverter getFilter() {
        return m_filter;
    }

    public void setFilter(BaseConverter filter) {
        this.m_filter = filter;
    }

    public XPOIBlockHelper getBlockHelper() {
        return m_blockHelper;
    }

}
