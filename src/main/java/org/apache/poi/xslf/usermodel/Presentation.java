/*
 * Loads the presentation part and builds the chain of slide, slide layout, slide master and theme
 * on demand. Each object is stored through the block helper under an integer key. addSlideID
 * registers slide parts against the presentation part, and init then preloads each registered
 * slide, reports progress and releases the parsers. Related parts wait in furtherParts until they
 * are parsed, and partKeys gives a part that several owners share a single key. Images are decoded
 * when first requested and cached until clearBitmaps.
 */
package org.apache.poi.xslf.usermodel;

import android.graphics.Bitmap;

import com.qo.logger.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.common.RSProgress;
import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.PresentationWalker;
import org.apache.poi.xslf.SlideLayoutWalker;
import org.apache.poi.xslf.SlideMasterWalker;
import org.apache.poi.xslf.SlideWalker;
import org.apache.poi.xslf.ThemeWalker;
import org.apache.poi.xslf.utils.AutoShapeXML;
import org.apache.poi.xslf.utils.PointImageUtil;

public class Presentation extends XPOIStubObject {
    /**
     * Static, so one instance is shared by every presentation in the process.
     */
    public static final AutoShapeXML autoShapesXML = new AutoShapeXML();
    /**
     * Parts that are registered but not yet parsed, keyed by block-helper key. popFurtherPart
     * removes an entry when its object is created. Image entries are only read, so they stay.
     */
    private Map<Integer, XPOIPart> furtherParts = new HashMap<Integer, XPOIPart>();
    /**
     * Slide keys in registration order, so a list index is the slide index. An entry can be null
     * if the part could not be resolved.
     */
    private ArrayList<Integer> slideIds = new ArrayList<Integer>();
    public XPOIPart selfPart;
    /**
     * Decoded images keyed by part key. getBitmap fills it and clearBitmaps empties it.
     */
    private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    private XPOIBlockHelper blockHelper;
    /**
     * The four walkers are only used while slides, layouts, masters and themes are being created.
     * init sets them to null after preloading.
     */
    private XPOIBaseWalker slideWalker;
    private XPOIBaseWalker slideLayoutWalker;
    private XPOIBaseWalker slideMasterWalker;
    private XPOIBaseWalker themeWalker;
    /**
     * Presentation-wide paragraph defaults keyed by paragraph level, collected from the parsed
     * children in init.
     */
    private HashMap<Integer, LevelParagraphProperties> defaultLevelProperties = new HashMap<Integer, LevelParagraphProperties>();
    /**
     * Maps a part's readable name to its key, so reaching the same part from several owners reuses
     * one key.
     */
    private Map<String, Integer> partKeys = new HashMap<String, Integer>();
    private int slideWidth;
    private int slideHeight;
    private RSProgress progress;

    /**
     * The walkers are created before the presentation part is parsed. Any parse failure is
     * rethrown as InvalidFormatException.
     */
    public Presentation(XPOIBlockHelper blockHelper, XPOIPart partById) throws StorageException, InvalidFormatException {

        this.blockHelper = blockHelper;
        this.selfPart = partById;

        slideWalker = new SlideWalker(blockHelper);
        slideLayoutWalker = new SlideLayoutWalker(blockHelper);
        slideMasterWalker = new SlideMasterWalker(blockHelper);
        themeWalker = new ThemeWalker(blockHelper);
        try {
            m_children = new PresentationWalker(this).parseStream(partById.getInputStream());
        } catch (Exception e) {
            throw new InvalidFormatException("Invalid format", e);
        }
    }

    public void init() throws StorageException, InvalidFormatException {
        super.init();
        if (m_children != null) {
            // If two children have the same paragraph level, the later one replaces the earlier in
            // the map.
            for (XPOIStubObject pres : m_children) {
                if (pres instanceof LevelParagraphProperties) {
                    LevelParagraphProperties levelParagraphProperties = (LevelParagraphProperties) pres;
                    defaultLevelProperties.put(levelParagraphProperties.getParagraphLevel(), levelParagraphProperties);
                }
            }
        }
        clear();

        try {

            if (progress!=null) {
                // The total is the slide count plus one, and the extra item is reported at once.
                // For example, 3 slides give a total of 4, with one tick here and one per slide.
                progress.setTotalItems(slideIds.size()+1);
                progress.nextItemCallback();
            }
            for (int i=0; i<slideIds.size(); i++) {
                // Creates and stores each slide together with its layout, master and theme, so
                // later getSlide calls can load from the block helper.
                preloadSlide(i);

                if (progress!=null) {
                    progress.nextItemCallback();
                }
            }

            slideWalker = null;
            slideLayoutWalker = null;
            slideMasterWalker = null;
            themeWalker = null;
        } catch (Exception e) {
            // Any failure during preloading is wrapped as a StorageException.
            throw new StorageException("Can't save stream, sdcard might be full", e);
        }

    }

    public void addSlideID(String slidePart) {
        // The slide part is resolved by relationship id against the presentation part. On failure
        // the key is null but is still appended.
        Integer slideId = pushFurtherPartById(selfPart, slidePart);
        slideIds.add(slideId);
    }


    private Slide preloadSlide(int index) {
        return getSlide(index);
    }

    public Slide getSlide(int index) {
        // Throws IndexOutOfBoundsException for an index outside zero to getNumberOfSlides minus
        // one.
        return getSlide(slideIds.get(index), index);
    }


    private Slide getSlide(Integer key, int index) {
        try {
            // The stored object is tried first, and the slide is parsed only when the block helper
            // has nothing for the key.
            Slide slide = (Slide) blockHelper.loadDataByKey(key);
            if (slide == null) {
                slide = createSlide(key, index);
            }
            slide.setPresentation(this);
            return slide;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new StorageException(ex.getMessage(), ex);
        }
    }


    /**
     * The order matters. The part is popped, its layout part and image parts are registered, and
     * then the layout is obtained. That step may recursively create the master and theme before
     * this slide is parsed and initialised.
     */
    private Slide createSlide(Integer key, int index) throws IOException {
        XPOIPart part = popFurtherPart(key);
        Integer layoutPartId = pushFurtherPartByType(part,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout");
        Map<String, Integer> mediaIds = prepareMediaIdKeys(part);
        SlideLayout layout = getSlideLayout(layoutPartId);
        Log.debug("PPTX: Parsing slide: " + index + ":" + part.getHumanReadableName());
        // The slide number is 1-based, so index 0 becomes slide 1.
        Slide slide = new Slide(blockHelper, key, layout, mediaIds, index + 1);
        slideWalker.parseStream(part.getInputStream(), slide);
        slide.init();
        return slide;
    }

    public SlideLayout getSlideLayout(Integer key) {
        try {
            SlideLayout slideLayout = (SlideLayout) blockHelper.loadDataByKey(key);
            if (slideLayout == null) {
                slideLayout = createSlideLayout(key);
            }
            slideLayout.setPresentation(this);
            return slideLayout;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new StorageException(ex.getMessage(), ex);
        }
    }

    /**
     * Follows the same pattern as createSlide, one level up. The layout's master part is
     * registered and obtained before the layout itself is parsed.
     */
    private SlideLayout createSlideLayout(Integer key) throws IOException {
        XPOIPart part = popFurtherPart(key);
        Integer masterPartId = pushFurtherPartByType(part,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideMaster");
        Map<String, Integer> mediaIds = prepareMediaIdKeys(part);
        SlideMaster master = getSlideMaster(masterPartId);
        Log.debug("PPTX: Parsing slide layout: " + part.getHumanReadableName());
        SlideLayout slideLayout = new SlideLayout(blockHelper, key, master, mediaIds);
        slideLayoutWalker.parseStream(part.getInputStream(), slideLayout);
        slideLayout.init();
        return slideLayout;
    }


    public SlideMaster getSlideMaster(Integer key) {
        try {
            SlideMaster slideMaster = (SlideMaster) blockHelper.loadDataByKey(key);
            if (slideMaster == null) {
                slideMaster = createSlideMaster(key);
            }
            slideMaster.setPresentation(this);
            return slideMaster;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new StorageException(ex.getMessage(), ex);
        }
    }

    /**
     * The theme part is registered and the theme is obtained before the master is parsed, so the
     * master is constructed with its theme.
     */
    private SlideMaster createSlideMaster(Integer key) throws IOException {
        XPOIPart part = popFurtherPart(key);
        Integer themePartId = pushFurtherPartByType(part,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme");
        Map<String, Integer> mediaIds = prepareMediaIdKeys(part);
        Theme theme = getTheme(themePartId);
        Log.debug("PPTX: Parsing slide master: " + part.getHumanReadableName());
        SlideMaster slideMaster = new SlideMaster(blockHelper, key, theme, mediaIds);
        slideMasterWalker.parseStream(part.getInputStream(), slideMaster);
        slideMaster.init();
        return slideMaster;
    }

    public Theme getTheme(Integer key) {
        try {
            // Unlike the slide, layout and master getters, this does not call setPresentation.
            Theme theme = (Theme) blockHelper.loadDataByKey(key);
            if (theme == null) {
                theme = createTheme(key);
            }
            return theme;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new StorageException(ex.getMessage(), ex);
        }
    }

    /**
     * A theme links to no further parts, so only its own part is popped and parsed.
     */
    private Theme createTheme(Integer key) throws FileNotFoundException {
        Theme theme = new Theme(blockHelper, key);
        XPOIPart part = popFurtherPart(key);
        Log.debug("PPTX: Parsing theme: " + part.getHumanReadableName());
        themeWalker.parseStream(part.getInputStream(), theme);
        theme.init();
        return theme;
    }


    /**
     * A cached entry is returned even when it is null. If reading throws IOException, nothing is
     * cached, so the next call tries again.
     */
    public Bitmap getBitmap(Integer id) {
        Bitmap bitmap = null;
        try {
            if (bitmaps.containsKey(id)) {
                bitmap = bitmaps.get(id);
            } else {
                bitmap = createBitmap(id);
                bitmaps.put(id, bitmap);
            }
        } catch (IOException ex) {
            // unreadable image: return null
        }
        return bitmap;
    }

    private Bitmap createBitmap(Integer id) throws IOException {
        Log.debug("PPTX: Loading image: " + id);
        // Uses get rather than remove, so the image part stays registered and can be decoded again
        // after clearBitmaps.
        XPOIPart part = furtherParts.get(id);
        return PointImageUtil.readBitmap(part);
    }


    /**
     * Drops every decoded image and asks the runtime for garbage collection. Free memory is logged
     * before and after.
     */
    public void clearBitmaps() {
        Log.debug("Memory before cleanup: " + Runtime.getRuntime().freeMemory());
        Log.debug("Clearing bitmaps cache");
        bitmaps.clear();
        System.gc();
        Log.debug("Memory after cleanup: " + Runtime.getRuntime().freeMemory());
    }


    /**
     * Registers each image relationship of the part and maps its relationship id to the assigned
     * key. The key is null when that id could not be resolved.
     */
    private Map<String, Integer> prepareMediaIdKeys(XPOIPart part) {
        List<String> ids = part.getAllPartIdsByType(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image");
        Map<String, Integer> mediaIdKeys = new HashMap<String, Integer>(ids.size());
        for (String id : ids) {
            Integer idKey = pushFurtherPartById(part, id);
            mediaIdKeys.put(id, idKey);
        }
        return mediaIdKeys;
    }

    /**
     * Returns null if the key was never registered or its part was already parsed.
     */
    private XPOIPart popFurtherPart(Integer id) {
        return furtherParts.remove(id);
    }

    /**
     * Keys are deduplicated by readable name. For example, when two slides share one layout, the
     * second push returns the existing key and adds no new furtherParts entry.
     */
    private Integer pushFurtherPart(XPOIPart selfPart, XPOIPart partById) {
        Integer key;
        String path = partById.getHumanReadableName();
        if (partKeys.containsKey(path)) {
            key = partKeys.get(path);
        } else {
            key = blockHelper.next();
            partKeys.put(path, key);
            furtherParts.put(key, partById);
        }
        return key;
    }

    private Integer pushFurtherPartByType(XPOIPart selfPart, String type) {
        Integer key;
        try {
            // Any lookup failure, including a missing relationship of that type, yields a null
            // key, which is logged rather than thrown.
            XPOIPart partById = selfPart.getPartByType(type);
            key = pushFurtherPart(selfPart, partById);
        } catch (Exception ex) {
            key = null;
            Log.debug("Unable to push further part: "+type);
        }
        return key;
    }

    private Integer pushFurtherPartById(XPOIPart selfPart, String id) {
        Integer key;
        try {
            XPOIPart partById = selfPart.getPartById(id);
            key = pushFurtherPart(selfPart, partById);
        } catch (Exception ex) {
            key = null;
            Log.debug("Unable to push further part: "+id);
        }
        return key;
    }

    public int getNumberOfSlides() {
        return slideIds.size();
    }

    public void setSlideWidth(int slideWidth) {
        this.slideWidth = slideWidth;
    }

    public void setSlideHeight(int slideHeight) {
        this.slideHeight = slideHeight;
    }

    public int getSlideWidth() {
        return slideWidth;
    }

    public int getSlideHeight() {
        return slideHeight;
    }

    public void setProgressCallback(RSProgress progressCallback) {
        this.progress = progressCallback;
    }

    public LevelParagraphProperties getDefaultLevelProperties(int level) {
        // Returns null when init found no properties for that level.
        return defaultLevelProperties.get(new Integer(level));

    }
}
