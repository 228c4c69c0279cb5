/*
 * Fills an existing HWPFDocument from a DOCX model and writes it out in the binary HWPF format.
 * marshall sends each block in order to one shared paragraph converter or the table converter,
 * updating progress after every block. Afterwards it adds the text growth to the recorded main
 * text length, copies the document's three default font indexes into the stylesheet, prepares
 * write offsets and writes to the stream.
 */
package org.apache.poi.xwpf.marshall2003;

import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Convertable;
import org.apache.poi.hwpf.HwpfCompat;
import org.apache.poi.hwpf.model.HwpfModelCompat;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class XWPFDocumentTo2003Marshaller extends XPOIBaseMarshaller<IWPFDocument> {

    private HWPFDocument hdoc;

    public XWPFDocumentTo2003Marshaller(HWPFDocument hdocument) throws IOException {
        hdoc = hdocument;
        HwpfCompat.setDataStream(hdoc, new byte[0]);
    }

    @Override
    public void marshall(IWPFDocument xdoc, OutputStream os) throws IOException,
            ClassNotFoundException, ForceCloseException {

        POIParagraphConverter pConverter = new POIParagraphConverter(xdoc, hdoc, hdoc
                .getOverallRange(), new StyleTable());
        POITableConverter tConverter = new POITableConverter(xdoc, hdoc);

        // Must be read before any insertion, since the growth of the end offset over the loop is
        // the text added. Worked case: 1 before and 51 after add 50 to ccpText.
        int textEnd = hdoc.getOverallRange().getEndOffset();
        for (int i = 0; i < ((XWPFDocument)xdoc).getLength(); i++) {
            IBlock block = xdoc.getObject(i);
            // A null block converts nothing but still counts toward progress.
            if (block != null) {
                if (block instanceof IParagraph) {
                    ((Convertable) block).convert(pConverter);
                }
                else if (block instanceof ITable) {
                    ((Convertable) block).convert(tConverter);
                }
            }
            SmartStorageHelper.getInstance().optimizeStore();
            
          ((XWPFDocument) xdoc).getBlockHelper().setPercentage(i+1, ((XWPFDocument) xdoc).getLength());
        }
        // HWPF 3.5 inserts text without growing the main text length the file records.
        hdoc.getFileInformationBlock().setCcpText(hdoc.getFileInformationBlock().getCcpText()
                + hdoc.getOverallRange().getEndOffset() - textEnd);
        StyleSheet stsh = hdoc.getStyleSheet();
        // defaultFont needs at least three entries, taken as the ASCII, far-east and other font
        // indexes in the stylesheet's order.
        int indexFtcAscii = ((XWPFDocument)xdoc).defaultFont[0];
        int indexFtcFE = ((XWPFDocument)xdoc).defaultFont[1];
        int indexFtcOther = ((XWPFDocument)xdoc).defaultFont[2];
        HwpfModelCompat.getRgftc(stsh)[0] = indexFtcAscii;
        HwpfModelCompat.getRgftc(stsh)[1] = indexFtcFE;
        HwpfModelCompat.getRgftc(stsh)[2] = indexFtcOther;
        HwpfModelCompat.setWriteOffsets(hdoc.getTextTable(), hdoc.getParagraphTable(),
                hdoc.getCharacterTable());
        hdoc.write(os);
        // The stream is closed here, so callers must not write to it afterwards.
        os.close();
    }
}
