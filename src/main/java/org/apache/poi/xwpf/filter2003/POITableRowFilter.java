/*
 * Converts one HWPF table row. Each cell becomes an XTableCell, converted by POITableCellFilter
 * with the parent table, this row and the shared list counter, and is appended to the row in
 * source order. The row height is then copied if it is positive.
 */
package org.apache.poi.xwpf.filter2003;

import java.io.IOException;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.usermodel.XTable;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class POITableRowFilter extends HWPFBaseConverter<XTableRow>
{

	private XTable m_xTable;
    private XPOIBlockHelper m_blockHelper;
    private TableRow m_hTableRow;
    private XStubSectionDescriptoinConverter m_sectionDescriptionConverter;
    private XPOICounterManager m_listCounter;
    
    public POITableRowFilter( IWPFDocument xdocument, HWPFDocument hdocument, XPOIBlockHelper _blockHelper, XTable _xTable, TableRow hTableRow, XStubSectionDescriptoinConverter _sectionDescriptionConverter, XPOICounterManager listCounter)
    {
        super(xdocument, hdocument);
        m_xTable = _xTable;
        m_blockHelper = _blockHelper;
        m_hTableRow = hTableRow;
        m_sectionDescriptionConverter = _sectionDescriptionConverter;
        m_listCounter = listCounter;
    }

    @Override
    public void convert(XTableRow xTableRow) throws IOException, ClassNotFoundException
    {
        // convert the cells
        int numCells = m_hTableRow.numCells();
        for (int ix = 0; ix < numCells; ix++)
        {
            TableCell hTableCell = m_hTableRow.getCell(ix);

            // Each cell is converted before it is added, so it enters the row with its paragraphs
            // and attributes already set.
            XTableCell xCell = new XTableCell((XWPFDocument)m_xdocument);

            xCell.convert(new POITableCellFilter(m_xdocument, m_hdocument, m_blockHelper, m_xTable, xTableRow, hTableCell, m_sectionDescriptionConverter, m_listCounter));
            xTableRow.getCells().add(xCell);
        }

        // height
        int rowHeight = m_hTableRow.getRowHeight();
        // A zero or negative height leaves the row height unset.
        if( rowHeight > 0 )
            xTableRow.setHeight(rowHeight);
    }
    
}
