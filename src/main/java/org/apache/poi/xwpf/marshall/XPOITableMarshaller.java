/*
 * Writes a table as a <w:tbl> element: a fixed table-property header, then one <w:tr> per row and
 * one <w:tc> per cell. Each cell's paragraphs go through XPOIParagraphMarshaller. Every table gets
 * the same TableGrid style and automatic width, whatever the table object holds. Before a cell is
 * written it receives the table's block helper, and marshallCellProperties writes its <w:tcPr>.
 */
package org.apache.poi.xwpf.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Marshallizable;
import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.ITableCell;
import org.apache.poi.wpf.ITableRow;
import org.apache.poi.xwpf.usermodel.XTable;

public class XPOITableMarshaller extends XPOIBaseMarshaller<ITable>
{
    @Override
    public void marshall(ITable table, OutputStream orgOs) throws IOException, ClassNotFoundException, ForceCloseException
    {
        orgOs.write("<w:tbl>".getBytes());
        orgOs.write("<w:tblPr>".getBytes());
        orgOs.write("<w:tblStyle w:val=\"TableGrid\"/>".getBytes());
        orgOs.write(("<w:tblW w:w=\"0\" w:type=\"auto\"/>").getBytes());
        orgOs.write("</w:tblPr>".getBytes());

        for (int i = 0; i < table.getRows().size(); i++)
        {
            orgOs.write("<w:tr>".getBytes());
            ITableRow row = table.getRows().get(i);
            // Row height is written only when positive; a height of 0 or less produces no
            // <w:trPr>.
            if (row.getHeight() > 0)
            {
                orgOs.write("<w:trPr>".getBytes());
                orgOs.write(("<w:trHeight w:val=\"" + String.valueOf(row.getHeight()) + "\"/>").getBytes());
                orgOs.write("</w:trPr>".getBytes());
            }

            for (int j = 0; j < row.getCells().size(); j++)
            {
                orgOs.write("<w:tc>".getBytes());
                ITableCell cell = row.getCells().get(j);
                ((XPOICachedObject) cell).setBlockHelper(((XTable) table).getBlockHelper());
                // The block helper was moved from the table onto the cell just above, before any
                // of the cell's content is written. The casts require XTable and XPOICachedObject
                // implementations.
                marshallCellProperties(cell, orgOs);

                XPOIParagraphMarshaller pMarshaller = new XPOIParagraphMarshaller();
                Iterator iter = cell.getParagraphs();
                while (iter.hasNext())
                {
                    Marshallizable m = (Marshallizable) iter.next();
                    if (m != null)
                    {
                        m.marshall(pMarshaller, orgOs);
                    }
                    else
                    {
                        // A null paragraph entry still yields an empty <w:p/>, so the cell keeps a
                        // paragraph in that position.
                        orgOs.write("<w:p/>".getBytes());
                    }

                }
                orgOs.write("</w:tc>".getBytes());
            }
            orgOs.write("</w:tr>".getBytes());
        }

        orgOs.write("</w:tbl>".getBytes());
    }

    private void marshallCellProperties(ITableCell cellProperties, OutputStream os) throws IOException
    {
        if (cellProperties != null)
        {
            os.write("<w:tcPr>".getBytes());
            // Width and grid span use -1 for unset, so 0 is written. The width is always tagged
            // w:type="dxa".
            if (cellProperties.getWidth() != -1)
            {
                os.write(("<w:tcW w:w=\"" + String.valueOf(cellProperties.getWidth()) + "\" w:type=\"dxa\"/>").getBytes());
            }
            if (cellProperties.getVMerge() != null && !cellProperties.getVMerge().equals(""))
            {
                os.write(("<w:vMerge w:val=\"" + cellProperties.getVMerge() + "\"/>").getBytes());
            }

            if (cellProperties.getGridSpan() != -1)
            {
                os.write(("<w:gridSpan w:val=\"" + String.valueOf(cellProperties.getGridSpan()) + "\"/>").getBytes());
            }

            if (cellProperties.getVAlign() != null && !cellProperties.getVAlign().equals(""))
            {
                os.write(("<w:vAlign w:val=\"" + cellProperties.getVAlign() + "\"/>").getBytes());
            }

            XPOICharacterPropertiesMarshaller.marshallShading(cellProperties.getShading(), os);
            os.write("</w:tcPr>".getBytes());
        }
    }
}
