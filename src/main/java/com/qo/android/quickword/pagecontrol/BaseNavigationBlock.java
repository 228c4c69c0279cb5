/*
 * Holds a scroll position as the index of a draw item plus an offset within it; index -1 means no
 * item has been set.
 */
package com.qo.android.quickword.pagecontrol;

public class BaseNavigationBlock {
    private int m_blockIdx = -1;
    private int m_blockOffset;
    
    public void setParams(int blockIdx, int blockOffset){
        m_blockIdx = blockIdx;
        m_blockOffset = blockOffset;
    }
    
    public void setBlockIdx(int blockIdx){
        m_blockIdx = blockIdx;
    }
    
    public int getBlockIdx(){
        return m_blockIdx;
    }
    
    public void setBlockOffset(int blockOffset){
        m_blockOffset = blockOffset;
    }
    
    public int getBlockOffset(){
        return m_blockOffset;
    }
    
    /**
     * Rescales the offset to a new total scroll size: offset -200 with old size 1000 and new size
     * 1500 gives -300.
     */
    public void getResetOffsetAfterRebuild(int scrollSizeOld, int scrollSizeNew) {    
        float ratio = m_blockOffset / (float) scrollSizeOld;
        m_blockOffset = (int) (scrollSizeNew * ratio);
    }
}
