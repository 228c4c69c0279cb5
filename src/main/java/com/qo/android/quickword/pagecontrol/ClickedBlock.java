/*
 * Extends the navigation position with where a click fell: an offset inside the block, the block's
 * start Y and an extra shift, all plain stored values.
 */
package com.qo.android.quickword.pagecontrol;

public class ClickedBlock extends BaseNavigationBlock{
    
    private int clickInBlock;
    private int blockStartY;
    private int extraShift;

    public int getClickInBlock() {
        return clickInBlock;
    }

    public int getBlockStartY() {
        return blockStartY;
    }

    public int getExtraShift() {
        return extraShift;
    }

    /**
     * Stores into clickInBlock, not into the inherited block offset, despite the parameter name.
     */
    public void setClickInBlock(int blockOffset) {
        clickInBlock = blockOffset;
    }

    public void setBlockStartY(int blockStartY) {
        this.blockStartY = blockStartY;
    }

    public void setExtraShift(int extraShift) {
        this.extraShift = extraShift;
    }
}
