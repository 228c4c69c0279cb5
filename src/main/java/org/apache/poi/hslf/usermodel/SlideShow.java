/*
 * Finds the Document record of an HSLF slide show and eagerly builds from it the masters, the
 * slides in slide-list order, and a lookup of pictures by their offset in the Pictures stream.
 * Slides are numbered from 1 and linked to their master by master ID; the blip store is read
 * lazily on first request and then kept.
 */
package org.apache.poi.hslf.usermodel;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.exceptions.CorruptPowerPointFileException;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.SlideMaster;
import org.apache.poi.hslf.record.Document;
import org.apache.poi.hslf.record.DocumentAtom;
import org.apache.poi.hslf.record.MainMaster;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.SlideListWithText;
import org.apache.poi.hslf.record.SlideListWithText.SlideAtomsSet;

/**
 * The presentation: its document record, masters, slides in show order and pictures.
 */
public class SlideShow {
    /**
     * Escher id of the blip store container, compared with the low 16 bits of each record id.
     */
    private static final int BSTORE_CONTAINER = 0xF001;

    private HSLFSlideShow hslfSlideShow;
    private Document document;
    private Slide[] slides;
    /**
     * Keyed by stream offset so a blip store entry can find its picture; two pictures at one
     * offset keep only the last.
     */
    private Map<Integer, PictureData> picturesByOffset = new HashMap<Integer, PictureData>();
    private List<EscherBSERecord> blipStore;

    public SlideShow(HSLFSlideShow hslfSlideShow) {
        this.hslfSlideShow = hslfSlideShow;
        // The document persist reference is tried first; if it does not resolve to a Document, all
        // top-level records are scanned and the last Document found wins.
        Record doc = hslfSlideShow.getPersistRecord(hslfSlideShow.getDocPersistRef());
        if (!(doc instanceof Document)) {
            for (Record r : hslfSlideShow.getRecords()) {
                if (r instanceof Document) {
                    doc = r;
                }
            }
        }
        // Neither lookup found a Document, so the file cannot be read.
        if (!(doc instanceof Document)) {
            throw new CorruptPowerPointFileException("The file holds no Document record");
        }
        document = (Document) doc;
        for (PictureData p : hslfSlideShow.getPictures()) {
            picturesByOffset.put(p.getOffset(), p);
        }
        buildSlides();
    }

    private void buildSlides() {
        Map<Integer, SlideMaster> masters = new HashMap<Integer, SlideMaster>();
        SlideListWithText masterList = document.getMasterSlideListWithText();
        if (masterList != null) {
            for (SlideAtomsSet set : masterList.getSlideAtomsSets()) {
                Record r = hslfSlideShow.getPersistRecord(set.getSlidePersistAtom().getRefID());
                if (r instanceof MainMaster) {
                    // Keyed by slide identifier, which a slide's master ID matches; entries
                    // resolving to anything but MainMaster are skipped.
                    masters.put(set.getSlidePersistAtom().getSlideIdentifier(), new SlideMaster((MainMaster) r, this));
                }
            }
        }
        List<Slide> list = new ArrayList<Slide>();
        SlideListWithText slideList = document.getSlideSlideListWithText();
        if (slideList != null) {
            for (SlideAtomsSet set : slideList.getSlideAtomsSets()) {
                Record r = hslfSlideShow.getPersistRecord(set.getSlidePersistAtom().getRefID());
                if (r instanceof org.apache.poi.hslf.record.Slide) {
                    org.apache.poi.hslf.record.Slide slide = (org.apache.poi.hslf.record.Slide) r;
                    // An unmatched master ID gives a null master.
                    SlideMaster master = masters.get(slide.getSlideAtom().getMasterID());
                    // list.size() + 1 numbers slides among those kept, so the third Slide record
                    // gets 3 even if non-slide entries came before it.
                    list.add(new Slide(slide, set, master, list.size() + 1, this));
                }
            }
        }
        slides = list.toArray(new Slide[list.size()]);
    }

    public Slide[] getSlides() {
        return slides;
    }

    /** The page in points, origin 0,0. */
    public RectF getPageSize() {
        DocumentAtom atom = document.getDocumentAtom();
        // Stored sizes are divided by 8 to give points, e.g. 5760 by 4320 gives a 720 by 540 page.
        return new RectF(0, 0, atom.getSlideSizeX() / 8f, atom.getSlideSizeY() / 8f);
    }

    public Document getDocumentRecord() {
        return document;
    }

    /** The blip store entries; a picture's blip index (1-based) selects one. */
    public List<EscherBSERecord> getBlipStore() {
        // An empty result is cached too, so a document without a drawing group is not rescanned.
        if (blipStore == null) {
            blipStore = new ArrayList<EscherBSERecord>();
            EscherContainerRecord dgg = document.getPPDrawingGroup() == null ? null
                    : document.getPPDrawingGroup().getDggContainer();
            if (dgg != null) {
                for (EscherRecord r : dgg.getChildRecords()) {
                    if ((r.getRecordId() & 0xFFFF) == BSTORE_CONTAINER) {
                        for (EscherRecord bse : ((EscherContainerRecord) r).getChildRecords()) {
                            // Children are kept in file order, so blip index n maps to element
                            // n-1.
                            blipStore.add((EscherBSERecord) bse);
                        }
                    }
                }
            }
        }
        return blipStore;
    }

    public PictureData getPictureData(int offset) {
        return picturesByOffset.get(offset);
    }

    /**
     * A new array on each call, in the order the low-level slide show holds them.
     */
    public PictureData[] getPictureData() {
        List<PictureData> pictures = hslfSlideShow.getPictures();
        return pictures.toArray(new PictureData[pictures.size()]);
    }
}
