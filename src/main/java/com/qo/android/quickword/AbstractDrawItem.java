/*
 * Declares the abstract contract for an item in the document view that is measured, positioned and
 * drawn. Apart from an empty constructor it holds no state or code, so every behavior comes from
 * subclasses. The methods cover several groups: text content (string builder, layout and paint),
 * vertical placement (from and to positions, shift, page number and page breaks), horizontal
 * placement and zoom, and bitmap rendering. The height and bitmap methods receive an
 * IDrawItemsManager, which links items to the manager that tracks which of them are active.
 * Through ExternalFreeMemory, every concrete item must also supply freeMemory.
 */
package com.qo.android.quickword;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextPaint;

import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.QOSerializableStringBuilder;

import org.apache.poi.wpf.ISectionDescription;

public abstract class AbstractDrawItem implements ExternalFreeMemory{

    public AbstractDrawItem() {
    }

    public abstract boolean isEmpty();

    public abstract void setSb(QOSerializableStringBuilder sb);

    public abstract void setIndex(int lastIndex);

    public abstract boolean isFirstInPage();

    public abstract void setFirstInPage(boolean b);

    public abstract QOStaticLayout getStaticLayout();

    public abstract TextPaint getTextPaint();

    public abstract int getIndex();

    public abstract boolean pointOnItem(int bottom);

    public abstract int getYToPosition();

    public abstract void setYToPosition(int end);

    public abstract int getYFromPosition();

    public abstract void setSectionDescription(ISectionDescription sectionDescription);

    /**
     * DrawItemManager's flusher thread calls this while holding its draw lock, on an item whose
     * index lies outside the current bounds. It then drops that index from its active set.
     */
    public abstract void flushItem();

    public abstract void setYPositions(int lastY, int y);

    public abstract int getXFrom(int left, int lastY, int width, float zoom);

    public abstract void setBitmapParameters(int xFrom, boolean b);

    public abstract boolean hasImageSpan();

    public abstract void setEmpty(boolean empty);

    public abstract void initBitmap(IDrawItemsManager drawItemsManager);

    public abstract Bitmap getBitmap();

    public abstract void setShadingColor(int integer);

    public abstract void setSelectionRect(RectF imageRect);

    public abstract void setPageNum(int pageNum);

    public abstract void setPageBreak(boolean pageBreak);

    public abstract boolean isPageBreak();

    /**
     * DrawItemManager adds up this value over neighbouring items and compares the total with the
     * screen height to decide which indexes stay active.
     */
    public abstract int getLastHeight();

    public abstract int getYTo();

    public abstract int getYFrom();

    public abstract boolean isTableRowSpan();

    public abstract ISectionDescription getSectionDescription();

    public abstract int getSectionDescriptionKey();

    public abstract void setHeightNoCreate(int i);

    public abstract int getHeightNoCreate();

    public abstract int getHeightNoCreate(int width, IDrawItemsManager iDrawItemsManager);

    public abstract void setCalculateHeight(int i, IDrawItemsManager iDrawItemsManager);

    public abstract int getHeight(int avaibleWidth, boolean b, IDrawItemsManager iDrawItemsManager);

    public abstract void addShift(int i);

	public abstract void setShift(int i);
    
    public abstract int getShift();
    
    public abstract int getLeftIndent();
    
    public abstract int getRightIndent();
    
    public abstract QOSerializableStringBuilder getSb();
    
    public abstract void setUIViewInterface(UIViewInterface uiViewInterface);
    
    public abstract Bitmap getBitmap(int maxH, boolean b, boolean isMinimized, IDrawItemsManager drawItemsManager);

	public abstract int getXFrom();

	public abstract int getWidth();

	public abstract void setUIDrawHolderInterface(UIDrawHolderInterface mvDrawHolder);

	public abstract void zoom(float scale, int screenHeight, boolean portrait, IDrawItemsManager itemsManager);

	public abstract int getPageNum();

}
