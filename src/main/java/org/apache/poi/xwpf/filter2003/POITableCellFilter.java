/*
 * Converts one HWPF table cell. Each of its paragraphs goes through POIParagraphFilter with the
 * list counter and section converter handed down from the table and row. Then the cell's width,
 * background colour, vertical merge and vertical alignment are copied. The same counter object is
 * passed to every paragraph of every cell in the table.
 */
package org.apache.poi.xwpf.filter2003;

import com.qo.android.utils.FontHelper;

import java.io.IOException;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.hwpf.usermodel.HwpfUsermodelCompat;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor2000;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTable;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class POITableCellFilter extends HWPFBaseConverter<XTableCell>
{
	private XTable m_xTable;
    private XTableRow m_xTableRow;
    private XPOIBlockHelper m_blockHelper;
    private TableCell m_hTableCell;
    private XPOICounterManager m_listCounter;
    private XStubSectionDescriptoinConverter m_sectionDescriptionConverter;
    
    public POITableCellFilter( IWPFDocument xdocument, HWPFDocument hdocument, XPOIBlockHelper _blockHelper, XTable _xTable, XTableRow _xTableRow, TableCell hTableCell, XStubSectionDescriptoinConverter _sectionDescriptionConverter, XPOICounterManager listCounter)
    {
        super(xdocument, hdocument);
        m_xTable = _xTable;
        m_xTableRow = _xTableRow;
        m_blockHelper = _blockHelper;
        m_hTableCell = hTableCell;
        m_listCounter = listCounter;
        m_sectionDescriptionConverter = _sectionDescriptionConverter;
    }
	
    @Override
	public void convert(XTableCell xTableCell) throws IOException, ClassNotFoundException
    {
		int numParagraphs = m_hTableCell.numParagraphs();
        // Paragraphs are added in source order, and init() runs after each one is added.
        for (int p = 0; p < numParagraphs; p++) 
        {
        	Paragraph paragraphH = m_hTableCell.getParagraph(p);
        	XParagraph paragraphX = new XParagraph(m_blockHelper, (XWPFDocument)m_xdocument);
        	paragraphX.convert(new POIParagraphFilter(m_xdocument, m_hdocument, paragraphH, m_listCounter, m_sectionDescriptionConverter));
        	xTableCell.addChild(paragraphX);
        	xTableCell.init();
        }
        
        // width
        int cellWidth = m_hTableCell.getWidth();
        xTableCell.setWidth(cellWidth);
        // back color
        xTableCell.setCellBackColor(getCellBackColor());
        //vertical merging
        if(m_hTableCell.isFirstVerticallyMerged())
        {
            xTableCell.setVMerge("restart");
        }
        else if(m_hTableCell.isVerticallyMerged())
        {
            xTableCell.setVMerge("continue");
        }
        // vertical alignment: 1 = center, 2 = bottom, otherwise top
        if( m_hTableCell.getVertAlign() == 1 )
            xTableCell.setVAlign("center");
        else if( m_hTableCell.getVertAlign() == 2 )
            xTableCell.setVAlign("bottom");
        else
            xTableCell.setVAlign("top");
    }
	
	/**
	 * The Word 2000 24-bit colour overrides the older indexed colour when set. A cell background
	 * colour of 0 resets the result to -1, which is also the value returned when no shading is
	 * set.
	 */
	private int getCellBackColor(){
	    ShadingDescriptor shd = HwpfUsermodelCompat.getShadingDescriptor(m_hTableCell);
	    ShadingDescriptor2000 shd2000 = HwpfUsermodelCompat.getShadingDescriptor2000(m_hTableCell);
	    int backColor = -1;
	    if(HwpfUsermodelCompat.isSet(shd)){
	        backColor = FontHelper.convertWord97ColorToRGBValue(HwpfUsermodelCompat.getIcoBack(shd), -1);
	    }
        if(shd2000.isSet()){
            backColor = shd2000.getIco24Back();
        }
        if(HwpfUsermodelCompat.getShadingBackgroundColor(m_hTableCell)==0){
            backColor = -1;
        }
	    return backColor;
	}
	
}
