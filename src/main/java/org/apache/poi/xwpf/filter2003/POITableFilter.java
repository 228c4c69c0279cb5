/*
 * Converts one HWPF table into an XTable. The section description is set first, then each row is
 * converted in order by POITableRowFilter with the same block helper, section converter and list
 * counter. The table is cached and added to the document only after every row is in place.
 */
package org.apache.poi.xwpf.filter2003;

import java.io.IOException;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.usermodel.XTable;
import org.apache.poi.xwpf.usermodel.XTableRow;

public class POITableFilter extends POIBlockFilter<XTable>
{
    private XPOIBlockHelper m_blockHelper;
    private Table m_HpoiTable;
    private XPOICounterManager m_listCounter;
    
    public POITableFilter( IWPFDocument xdocument, HWPFDocument hdocument, XPOIBlockHelper blockHelper, Table poiTable, XSectionDescriptoinConverter _sectionDescriptionConverter, XPOICounterManager listCounter)
    {
        super(xdocument, hdocument, _sectionDescriptionConverter);
        m_blockHelper = blockHelper;
        m_HpoiTable = poiTable;
        m_listCounter = listCounter;
    }

    @Override
    public void convert(XTable xTable) throws IOException, ClassNotFoundException
    {
        xTable.setSectionDescription(parseSectionDescription());
        
        int numRows = m_HpoiTable.numRows();
        for( int i=0; i < numRows; i++ )
        {
            // A fresh XTableRow is made for each source row and appended to the table's rows once
            // its cells are converted.
            XTableRow xTableRow = new XTableRow(m_blockHelper, m_xdocument);
            TableRow hTableRow = m_HpoiTable.getRow(i);
            xTableRow.convert( new POITableRowFilter( m_xdocument, m_hdocument, m_blockHelper, xTable, hTableRow, m_sectionDescriptionConverter, m_listCounter));
            xTable.getRows().add(xTableRow);
        }
        // toCache runs before addToDocument, and both follow the loop, so the table is complete
        // when it is added.
        xTable.toCache();
        xTable.addToDocument();
    }
}
