/*
 * Opens a legacy binary PowerPoint file from a byte buffer as an OLE2 file system; initHSLFAndroid
 * must then be called to read the "PowerPoint Document" stream, follow its chain of user edits to
 * the newest offset of each persist id, build those records in stream order into an array and a
 * persist-id lookup, and split the "Pictures" stream into PictureData entries. Until it runs,
 * getRecords returns null, lookups return null and the picture list is empty.
 */
package org.apache.poi.hslf;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.POIDocument;
import org.apache.poi.common.RSProgress;
import org.apache.poi.hslf.exceptions.CorruptPowerPointFileException;
import org.apache.poi.hslf.record.CurrentUserAtom;
import org.apache.poi.hslf.record.GenericDateMCAtom;
import org.apache.poi.hslf.record.PersistPtrHolder;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.RecordTypes;
import org.apache.poi.hslf.record.SlideNumberMCAtom;
import org.apache.poi.hslf.record.SlideTimeAtom10;
import org.apache.poi.hslf.record.UserEditAtom;
import org.apache.poi.hslf.record.ZipRecord;
import org.apache.poi.hslf.usermodel.PictureData;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

/**
 * A PowerPoint 97-2003 file: its OLE2 file system, the records of the latest edit of the
 * "PowerPoint Document" stream (by persist id) and the pictures of the "Pictures" stream.
 */
public class HSLFSlideShow extends POIDocument {
    /** Record types the tree's record classes read, beside those the record layer knows. */
    private static final Object[][] TREE_RECORDS = {
        { 4056, "SlideNumberMCAtom", SlideNumberMCAtom.class },
        { 4088, "GenericDateMCAtom", GenericDateMCAtom.class },
        { 12011, "SlideTimeAtom10", SlideTimeAtom10.class },
        // round-trip atoms of later versions that hold a zip package
        { 1038, "RoundTripTheme12Atom", ZipRecord.class },
        { 1054, "RoundTripContentMasterInfo12Atom", ZipRecord.class },
        { 1059, "RoundTripOArtTextStyles12Atom", ZipRecord.class },
        { 1064, "RoundTripCustomTableStyles12Atom", ZipRecord.class },
    };

    @SuppressWarnings("unchecked")
    private static void registerTreeRecords() {
        for (Object[] r : TREE_RECORDS) {
            // Adds each row to the shared type maps (r[0] type, r[1] name, r[2] class), skipping
            // any type that already has a class so existing mappings win.
            if (RecordTypes.typeToClass.get(r[0]) == null) {
                RecordTypes.typeToClass.put(r[0], r[2]);
                RecordTypes.typeToName.put(r[0], r[1]);
            }
        }
    }

    static {
        // Runs once at class load, so the extra types are mapped before any record is built.
        registerTreeRecords();
    }

    private byte[] docstream;
    private Record[] records;
    private Map<Integer, Record> persistRecords = new HashMap<Integer, Record>();
    private int docPersistRef;
    private List<PictureData> pictures = new ArrayList<PictureData>();

    public HSLFSlideShow(ByteBuffer bb, RSProgress pc) throws IOException {
        super(new POIFSFileSystem(toStream(bb)));
    }

    private static InputStream toStream(ByteBuffer bb) {
        // The duplicate leaves the caller's buffer position untouched; rewinding copies from index
        // 0 up to the limit whatever the original position was.
        ByteBuffer copy = bb.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return new ByteArrayInputStream(bytes);
    }

    private byte[] readEntry(String name) throws IOException {
        // A missing entry surfaces as FileNotFoundException, which readPictures treats as having
        // no pictures.
        DocumentEntry entry = (DocumentEntry) directory.getEntry(name);
        byte[] bytes = new byte[entry.getSize()];
        InputStream in = directory.createDocumentInputStream(name);
        try {
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the array is full; if
            // the stream ends early the rest stays zero.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    /** Reads the records of the latest edit and the pictures, reporting each record read. */
    public void initHSLFAndroid(RSProgress pc) throws IOException {
        docstream = readEntry("PowerPoint Document");
        CurrentUserAtom currentUser = new CurrentUserAtom(directory);

        // Newest edit first: a persist id keeps the first offset found for it.
        TreeMap<Integer, Integer> offsetToId = new TreeMap<Integer, Integer>();
        Map<Integer, Integer> idToOffset = new HashMap<Integer, Integer>();
        int editOffset = (int) currentUser.getCurrentEditOffset();
        boolean first = true;
        // Walks from the newest edit to older ones; it stops at offset 0, at an offset outside the
        // stream, or when an edit points back to itself, which is turned into 0 below.
        while (editOffset > 0 && editOffset < docstream.length) {
            Record rec = Record.buildRecordAtOffset(docstream, editOffset);
            if (!(rec instanceof UserEditAtom)) {
                throw new CorruptPowerPointFileException("No UserEditAtom at " + editOffset);
            }
            UserEditAtom edit = (UserEditAtom) rec;
            if (first) {
                docPersistRef = edit.getDocPersistRef();
                first = false;
            }
            Record ptr = Record.buildRecordAtOffset(docstream, edit.getPersistPointersOffset());
            if (ptr instanceof PersistPtrHolder) {
                Hashtable<?, ?> lookup = ((PersistPtrHolder) ptr).getSlideLocationsLookup();
                for (Map.Entry<?, ?> e : lookup.entrySet()) {
                    Integer id = (Integer) e.getKey();
                    // Edits come newest first, so an id keeps its latest offset: if the newest
                    // edit maps id 1 to 500 and an older one maps id 1 to 200 and id 2 to 300, the
                    // result is 1 to 500 and 2 to 300.
                    if (!idToOffset.containsKey(id)) {
                        idToOffset.put(id, (Integer) e.getValue());
                    }
                }
            }
            int last = edit.getLastUserEditAtomOffset();
            editOffset = last == editOffset ? 0 : last;
        }
        // Keying a TreeMap by offset builds records in stream order; in the example, offset 300
        // (id 2) comes before 500 (id 1).
        for (Map.Entry<Integer, Integer> e : idToOffset.entrySet()) {
            offsetToId.put(e.getValue(), e.getKey());
        }

        if (pc != null) {
            // The total counts distinct offsets, and progress advances for each even when no
            // record is built.
            pc.setTotalItems(offsetToId.size());
        }
        List<Record> list = new ArrayList<Record>();
        for (Map.Entry<Integer, Integer> e : offsetToId.entrySet()) {
            if (e.getKey() >= docstream.length) {
                throw new CorruptPowerPointFileException("Record offset past the stream: " + e.getKey());
            }
            Record rec = Record.buildRecordAtOffset(docstream, e.getKey());
            // A null record is left out of both the array and the persist lookup.
            if (rec != null) {
                list.add(rec);
                persistRecords.put(e.getValue(), rec);
            }
            if (pc != null) {
                pc.nextItemCallback();
            }
        }
        records = list.toArray(new Record[list.size()]);
        readPictures();
    }

    private void readPictures() throws IOException {
        byte[] pics;
        try {
            pics = readEntry("Pictures");
        } catch (FileNotFoundException e) {
            return;
        }
        int pos = 0;
        // Each entry is an 8-byte little-endian header (16-bit options, 16-bit type, 32-bit size)
        // then size bytes; a negative size or one running past the end stops reading and keeps the
        // entries so far.
        while (pos + 8 <= pics.length) {
            int options = LittleEndian.getUShort(pics, pos);
            int type = LittleEndian.getUShort(pics, pos + 2);
            int size = LittleEndian.getInt(pics, pos + 4);
            if (size < 0 || pos + 8 + size > pics.length) {
                break;
            }
            // For example a type of 0xF01A gives 2; options shifted right by 4 drop their low four
            // bits, and pos is where the entry's header starts.
            int blipType = type - 0xF018;
            byte[] raw = new byte[size];
            System.arraycopy(pics, pos + 8, raw, 0, size);
            pictures.add(new PictureData(blipType, options >> 4, pos, raw));
            pos += 8 + size;
        }
    }

    public Record[] getRecords() {
        return records;
    }

    /** The record with this persist id in the latest edit, or null. */
    public Record getPersistRecord(int persistId) {
        return persistRecords.get(persistId);
    }

    public int getDocPersistRef() {
        return docPersistRef;
    }

    public List<PictureData> getPictures() {
        return pictures;
    }

    /** Writes the file system as read. */
    @Override
    public void write(OutputStream out) throws IOException {
        filesystem.writeFilesystem(out);
    }
}
