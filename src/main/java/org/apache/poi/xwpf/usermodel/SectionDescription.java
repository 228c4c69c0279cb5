/*
 * Holds one document section's page size, margins, break flags and the storage keys of its six
 * header and footer variants. init scans the parsed children for the pgSz and pgMar elements of
 * the WordprocessingML main namespace and keeps them as the size and margin objects. It then calls
 * clear() and caches the section under its shared id, which fromCache later uses to reload it. The
 * page getters forward to the size and margin objects and fall back to 0, "" or null when these
 * are absent. The header and footer getters load their objects on demand through
 * SmartStorageHelper by stored key.
 */
package org.apache.poi.xwpf.usermodel;

import android.graphics.Rect;

import com.qo.android.filesystem.SmartStorageHelper;

import java.io.IOException;
import java.io.Serializable;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.model.XPOITreeObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ISectionDescription;

public class SectionDescription extends XPOITreeObject<SectionDescription> implements ISectionDescription, Serializable {

    
    private static final long serialVersionUID = 778832321L;
    private byte type;    
    
    private PageSizeInfo pageSizeInfo;
    private PageMarginsInfo pageMarginsInfo;	    
    
    
    private boolean realSectionBreak;
    private boolean pageStartUsr;
    private boolean pageBreak;   

    /**
     * -1 means no header or footer of that kind; each matching getter returns null for it without
     * touching storage.
     */
    private int firstHeaderSharedId = -1;
    private int oddHeaderSharedId = -1;
    private int evenHeaderSharedId = -1;
    private int firstFooterSharedId = -1;
    private int oddFooterSharedId = -1;
    private int evenFooterSharedId = -1;

    public SectionDescription(XPOIBlockHelper blockHelper) {
        super(blockHelper);
        // The id drawn from the block helper keys the cache entry that init writes and fromCache
        // reads, and is the only thing equals compares.
        m_sharedID = m_blockHelper.next();
    }
    
    /**
     * The copy gets its own new size and margin objects, filled from Sd, so later edits to one do
     * not reach the other. If Sd lacks either object, the copy still gets a blank one, so its
     * getters return that blank object's values instead of the 0 defaults. The type and the header
     * and footer keys are not copied and keep their defaults of 0 and -1.
     */
    public SectionDescription(XPOIBlockHelper blockHelper, SectionDescription Sd) {
        super(blockHelper);
        pageSizeInfo = new PageSizeInfo();
        if ( Sd.getPageSizeInfo() != null ) {
            pageSizeInfo.setOrientation( Sd.getOrientation() );
            pageSizeInfo.setPageHeight( Sd.getPageH() );
            pageSizeInfo.setPageWidth( Sd.getPageW() );
            pageSizeInfo.setPaperCode( Sd.getPageSizeInfo().getPaperCode() );
        }
        pageMarginsInfo = new PageMarginsInfo();
        if ( Sd.getPageMarginsInfo() != null ) {
            pageMarginsInfo.setBottomMargin( Sd.getBottomMargin() );
            pageMarginsInfo.setFooter( Sd.getPageMarginsInfo().getFooter() );
            pageMarginsInfo.setGutter( Sd.getPageMarginsInfo().getGutter() );
            pageMarginsInfo.setHeader( Sd.getPageMarginsInfo().getHeader() );
            pageMarginsInfo.setLeftMargin( Sd.getPageMarginsInfo().getLeftMargin() );
            pageMarginsInfo.setRightMargin( Sd.getPageMarginsInfo().getRightMargin() );
            pageMarginsInfo.setTopMargin( Sd.getPageMarginsInfo().getTopMargin() );
        }
        this.realSectionBreak = Sd.realSectionBreak;
        this.pageStartUsr = Sd.pageStartUsr;
        this.pageBreak = Sd.pageBreak;
        // Sharing the id makes equals treat the copy and the original as the same section, and
        // points fromCache at the same cache entry.
        this.m_sharedID = Sd.m_sharedID;
    }
    
    public XPOIBlockHelper getBlockHelper() {    	
        return m_blockHelper;    	
    }
    
    @Override
    public void init() throws StorageException {
        // Any child other than pgSz or pgMar is ignored, and if either name appears twice, the
        // later child wins.
        if (m_children != null) {
            for(XPOIStubObject o : m_children) {
                if (o != null && o.getFullName() != null) {
                    if (o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "pgSz"))) {
                        pageSizeInfo = (PageSizeInfo)o; 
                    }
                    if (o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "pgMar"))) {
                    	pageMarginsInfo = (PageMarginsInfo)o; 
                    }
                }
            }
        }
        // The size and margin children are already held in fields before clear() runs; toCache
        // then stores the section under m_sharedID.
        clear();
        
        toCache(m_sharedID);
    }
    
    /**
     * The caller's helper is set before the lookup by m_sharedID; the result is the cached object,
     * not necessarily this instance.
     */
    public SectionDescription fromCache(XPOIBlockHelper blockHelper) throws StorageException, ClassNotFoundException, IOException{    	
        this.setBlockHelper(blockHelper);
        return getObject(m_sharedID);    	
    }


    @Override
    public boolean hasPageBreak() {
        return pageBreak;
    }         

    public int getLeftMargin() {
        return pageMarginsInfo != null ? pageMarginsInfo.getLeftMargin() : 0;
    }

    public int getTopMargin() {
        return pageMarginsInfo != null ? pageMarginsInfo.getTopMargin() : 0;
    }

    public int getRightMargin() {
        return pageMarginsInfo != null ? pageMarginsInfo.getRightMargin() : 0;
    }

    public int getBottomMargin() {
        return pageMarginsInfo != null ? pageMarginsInfo.getBottomMargin() : 0;
    }
       
    public int getPageW() {        
        return pageSizeInfo != null ? pageSizeInfo.getPageWidth() : 0;
    }

    public int getPageH() {    	
        return pageSizeInfo != null ? pageSizeInfo.getPageHeight() : 0;
    }

    public String getOrientation() {        
        return pageSizeInfo != null ? pageSizeInfo.getOrientation() : "";
    }
    
    public int getPaperCode() {
        return pageSizeInfo != null ? pageSizeInfo.getPaperCode() : 0;
    }    
    
    /**
     * Gives null, not a zero Rect, when no margins are known. The Rect carries the four margin
     * widths, not page coordinates: margins of 1440 on each side give Rect(1440, 1440, 1440,
     * 1440).
     */
    public Rect getMargins() {
        return pageMarginsInfo != null ? new Rect(getLeftMargin(), getTopMargin(), getRightMargin(), getBottomMargin()) : null; 
    }    
    
    public void setPageBreak( boolean pageBr ) {
        pageBreak = pageBr;
    }
    
    public void setRealSectionBreak( boolean realSectBreak ) {
        realSectionBreak = realSectBreak;
    }
    
    public boolean getRealSectionBreak() {
        return realSectionBreak;
    }
    
    
    public void setPageStartUser( boolean pageStUsr ) {
        pageStartUsr = pageStUsr;
    }
    
    public boolean getPageStartUser() {
        return pageStartUsr;
    }
    @Override
    public int getHeader()
    {
    	return pageMarginsInfo != null ? pageMarginsInfo.getHeader() : 0;
    }
    @Override
    public int getFooter()
    {
        return pageMarginsInfo != null ? pageMarginsInfo.getFooter() : 0;
    }

    public int getGutter()
    {
        return pageMarginsInfo != null ? pageMarginsInfo.getGutter() : 0;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }    
    
   public PageSizeInfo getPageSizeInfo() {
       return pageSizeInfo;
   }

   public PageMarginsInfo getPageMarginsInfo() {
       return pageMarginsInfo;
   }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the shared id alone, so two sections with different page settings but
        // the same id compare equal.
        return (obj instanceof SectionDescription ? ((SectionDescription)obj).getSharedId() == this.getSharedId() : false);
    }
    
    public int getSharedId() {
        return m_sharedID;
    }

    public void setPageSizeInfo(PageSizeInfo pageSizeInfo) {
        this.pageSizeInfo = pageSizeInfo;
    }

    public void setPageMarginsInfo(PageMarginsInfo pageMarginsInfo) {
        this.pageMarginsInfo = pageMarginsInfo;
    }

    /**
     * Any storage error, or a stored object that is not an XHeaderFooter, is printed and turned
     * into null, so a caller cannot tell a failure from an absent header. The other five getters
     * follow the same pattern.
     */
    public XHeaderFooter getFirstHeader() {
        XHeaderFooter header;
        try {
            header = (firstHeaderSharedId == -1) ? null :
                (XHeaderFooter) SmartStorageHelper.getInstance().loadDataByKey(firstHeaderSharedId);
        } catch (Exception e) {
            header = null;
            e.printStackTrace();
        }
        return header;
    }

    public XHeaderFooter getOddHeader() {
        XHeaderFooter header;
        try {
            header = (oddHeaderSharedId == -1) ? null : 
                (XHeaderFooter) SmartStorageHelper.getInstance().loadDataByKey(oddHeaderSharedId);
        } catch (Exception e) {
            header = null;
            e.printStackTrace();
        }
        return header;
    }

    public XHeaderFooter getEvenHeader() {
        XHeaderFooter header;
        try {
            header = (evenHeaderSharedId == -1) ? null :
                (XHeaderFooter) SmartStorageHelper.getInstance().loadDataByKey(evenHeaderSharedId);
        } catch (Exception e) {
            header = null;
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Footers use their own keys, separate from the header keys, with the same -1 and failure
     * handling.
     */
    public XHeaderFooter getFirstFooter() {
        XHeaderFooter footer;
        try {
            footer = (firstFooterSharedId == -1) ? null :
                (XHeaderFooter) SmartStorageHelper.getInstance().loadDataByKey(firstFooterSharedId);
        } catch (Exception e) {
            footer = null;
            e.printStackTrace();
        }
            
        return footer;
    }

    public XHeaderFooter getOddFooter() {
        XHeaderFooter footer;
        try {
            footer = (oddFooterSharedId == -1) ? null :
                (XHeaderFooter) SmartStorageHelper.getInstance().loadDataByKey(oddFooterSharedId);
        } catch (Exception e) {
            footer = null;
            e.printStackTrace();
        }
        return footer;
    }

    public XHeaderFooter getEvenFooter() {
        XHeaderFooter footer;
        try {
            footer = (evenFooterSharedId == -1) ? null :
                (XHeaderFooter) SmartStorageHelper.getInstance().loadDataByKey(evenFooterSharedId);
        } catch (Exception e) {
            footer = null;
            e.printStackTrace();
        }
        return footer;
    }

    /**
     * The keys set here are what the header and footer getters look up; passing -1 marks that
     * variant as absent.
     */
    public void setEvenFooterSharedId(int evenFooterSharedId) {
        this.evenFooterSharedId = evenFooterSharedId;
    }

    public void setEvenHeaderSharedId(int evenHeaderSharedId) {
        this.evenHeaderSharedId = evenHeaderSharedId;
    }

    public void setFirstFooterSharedId(int firstFooterSharedId) {
        this.firstFooterSharedId = firstFooterSharedId;
    }

    public void setFirstHeaderSharedId(int firstHeaderSharedId) {
        this.firstHeaderSharedId = firstHeaderSharedId;
    }

    public void setOddFooterSharedId(int oddFooterSharedId) {
        this.oddFooterSharedId = oddFooterSharedId;
    }

    public void setOddHeaderSharedId(int oddHeaderSharedId) {
        this.oddHeaderSharedId = oddHeaderSharedId;
    }
    

}
