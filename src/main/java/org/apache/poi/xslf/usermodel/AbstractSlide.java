/*
 * Base for slide-like parts: init takes the background Fill and ShapeTree from the parsed
 * children, then stores the whole object through the block helper under the slide key. Size
 * queries and bitmaps go through the Presentation set by setPresentation, so that call must come
 * before getWidth, getHeight or getBitmap. Placeholder shapes are indexed both by idx and by type.
 */
package org.apache.poi.xslf.usermodel;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.model.ColorScheme;
import org.apache.poi.xslf.model.Fill;
import org.apache.poi.xslf.roundtrip.XSLFRoundtripHolderObject;

public abstract class AbstractSlide extends XSLFRoundtripHolderObject implements ColorScheme {

    /**
     * Each map keeps one shape per key; setting an existing key replaces the earlier shape.
     */
    private Map<String, AbstractShape> placeholdersByIdx = new HashMap<String, AbstractShape>();
    private HashMap<String, AbstractShape> placeholdersByType = new HashMap<String, AbstractShape>();

    protected transient Presentation presentation;
    private XPOIBlockHelper blockHelper;
    protected Map<String, Integer> mediaIdKeys;

    /**
     * Fill
     */
    protected Fill fill;
    /**
     * Shapes
     */
    private ShapeTree shapeTree;

    private Integer key;

    public AbstractSlide(XPOIBlockHelper blockHelper, Integer slideKey, Map<String, Integer> mediaIdKeys) {
        this.blockHelper = blockHelper;
        key = slideKey;
        this.mediaIdKeys = mediaIdKeys;
    }

    /**
     * Set slide-show containing this slide
     *
     * @param pres a presentation containing this slide
     */
    public void setPresentation(Presentation pres){
        presentation = pres;
    }

    /**
     * get the presentation in which this slide is contained
     *
     * @return presentation containig this slide
     */
    public Presentation getPresentation(){
        return presentation;
    }

    @Override
    public void init() throws StorageException {
        super.init();
        // If several Fill or ShapeTree children exist, the last one wins.
        for (XPOIStubObject child: m_children) {
            if(child instanceof Fill){
                fill = (Fill)child;
            } else if(child instanceof ShapeTree) {
                shapeTree = (ShapeTree) child;
            }
        }
        // Caching runs after the scan so the stored object already holds fill and shapeTree.
        toCache();
    }

    public void toCache() throws StorageException {
        blockHelper.storeDataByKey(this, key);
    }

    /**
     * @return width of this slide
     */
    public int getWidth(){
        // The assert only fires with assertions enabled; otherwise a null presentation surfaces as
        // a NullPointerException on the next line.
        assert(presentation != null);
        return presentation.getSlideWidth();
    }

    /**
     * @return height of this slide
     */
    public int getHeight(){
        assert(presentation != null);
        return presentation.getSlideHeight();
    }

    public AbstractShape getPlaceholderByIdx(String idx) {
        return placeholdersByIdx.get(idx);
    }

    public AbstractShape getPlaceholderByType(String type) {
        return placeholdersByType.get(type);
    }

    public Bitmap getBitmap(String imageId){
        // The image id is first mapped to a media key; an unknown id gives null from the map.
        return presentation.getBitmap(mediaIdKeys.get(imageId));
    }

    public void setPlaceholderByIdx(String idx, AbstractShape shape) {
        placeholdersByIdx.put(idx, shape);
    }

    public void setPlaceholderByType(String type, AbstractShape shape) {
        placeholdersByType.put(type, shape);
    }

    public Fill getBackground(){
        return fill;
    }

    public Integer getKey() {
        return key;
    }

    public ShapeTree getShapeTree() {
        return shapeTree;
    }

    public void prepareContent() {
        // shapeTree is dereferenced unconditionally, while fill is optional.
        shapeTree.prepareContent();
        if (fill!=null){
            fill.prepareContent();
        }
    }
}
