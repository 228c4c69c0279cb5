/*
 * Builds a word-processing document from a plain-text character stream, one paragraph per line.
 * The constructor prepares one section description with fixed page size and margins. convert
 * registers default and normal styles, then reads the stream chunk by chunk and turns every kind
 * of line break into LF. It holds back line ends that may still be split across chunks and hands
 * each complete line to TXTParagraphFilter through a new XParagraph, which shares the one section
 * description. Progress goes to the block helper as a paragraph count for inputs of at most one
 * chunk and during the first chunk, and as characters read after each chunk for larger inputs.
 */
package org.apache.poi.xwpf.filterTXT;

import com.qo.android.quickwordx.PercentageCounter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

import org.apache.poi.commonxml.container.XPOIZIPManager;
import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.commonxml.model.SummaryInformation;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.xwpf.model.Style;
import org.apache.poi.xwpf.model.StyleManager;
import org.apache.poi.xwpf.usermodel.PageMarginsInfo;
import org.apache.poi.xwpf.usermodel.PageSizeInfo;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class XWPFDocumentFromTxtFilter extends BaseConverter<XWPFDocument> {

    /**
     * These are used as regular expressions in replaceAll; none contains a metacharacter, so each
     * matches literally. LSPS is the Unicode line separator U+2028.
     */
    final String CR = "\r";
    final String CRLF = "\r\n";
    final String LFCR = "\n\r";
    final String LSPS = "\u2028";
    final String line = "\n";

    private InputStreamReader isr;
    private PercentageCounter m_blockHelper;
    private SectionDescription m_sectionDescription;
    /**
     * Expected input length from the caller; it selects the progress mode and scales the progress
     * values.
     */
    private long savedStreamSize = 0;

    public XWPFDocumentFromTxtFilter(InputStreamReader _isr, PercentageCounter blockHelper, long _savedStreamSize) {
        isr = _isr;
        this.m_blockHelper = blockHelper;
        //create section description object
        m_sectionDescription = getSectionDescription(blockHelper);
        savedStreamSize = _savedStreamSize;
    }

    @Override
    public void convert(XWPFDocument document) throws IOException, ClassNotFoundException {
        fillStyles(document);
        document.setSummaryInformation(new SummaryInformation());
        m_sectionDescription.toCache();
        // Input is read in chunks of CHUNK_SIZE chars. A trailing run of CR/LF characters and an
        // unfinished last line are carried over to the next chunk before splitting into paragraphs.
        char[] readBuf = new char[XPOIZIPManager.CHUNK_SIZE];
        long availableMax = savedStreamSize;
        int actuallyRead;

        int currentBytesReading = 0;
        int currentParagraphsReading = 0;
        // pending holds raw trailing CR or LF characters, so a CR ending one chunk and an LF
        // starting the next still join as one CRLF. carry holds already normalised text from the
        // last line break on.
        String pending = "";
        String carry = "";
        boolean atEnd = false;
        while (!atEnd) {
            actuallyRead = isr.read(readBuf);
            // The -1 read still makes one more pass, which flushes pending and carry, unless the
            // force-end flag stops the loop first and drops them.
            atEnd = actuallyRead == -1;
            // break if force end flag is set
            if (m_blockHelper.getQOAdapter().isForceEndFlag()) {
                break;
            }

            currentBytesReading += atEnd ? 0 : actuallyRead;
            String raw = pending + (atEnd ? "" : new String(readBuf, 0, actuallyRead));
            int cut = raw.length();
            while (!atEnd && cut > 0 && (raw.charAt(cut - 1) == '\r' || raw.charAt(cut - 1) == '\n')) {
                cut--;
            }
            pending = raw.substring(cut);

            // CRLF and LFCR are replaced before a lone CR; otherwise "a\r\nb" would become
            // "a\n\nb", and the empty token between the breaks would add a blank paragraph.
            String ss = carry + raw.substring(0, cut)
                    .replaceAll(CRLF, line)
                    .replaceAll(LFCR, line)
                    .replaceAll(LSPS, line)
                    .replaceAll(CR, line);
            // The text from the last break on waits for the next chunk. Scanner drops that break
            // as a trailing delimiter here and skips it as a leading delimiter next time.
            int lastBreak = atEnd ? ss.length() - 1 : ss.lastIndexOf(line);
            carry = ss.substring(lastBreak < 0 ? 0 : lastBreak);
            ss = ss.substring(0, lastBreak + 1);
            // getBytes and Scanner(InputStream) both use the platform default charset.
            ByteArrayInputStream bAis = new ByteArrayInputStream(ss.getBytes());
            Scanner si = new Scanner(bAis);
            si.useDelimiter(line);

            // An empty token between two adjacent breaks also becomes a paragraph, so blank lines
            // are kept.
            while (si.hasNext()) {
                XParagraph paragraph = new XParagraph(m_blockHelper, document);
                TXTParagraphFilter filter = new TXTParagraphFilter(si.next(), m_sectionDescription);
                paragraph.convert(filter);

                // For inputs longer than one chunk, paragraph-based progress stops once more than
                // one chunk has been read, and the per-chunk update below takes over.
                if (availableMax > XPOIZIPManager.CHUNK_SIZE && currentBytesReading > XPOIZIPManager.CHUNK_SIZE) {
                    continue;
                }

                currentParagraphsReading++;
                if (currentParagraphsReading % 5 == 0) {  // in each 5 paragraph will be updated progress bar
                    // Example: availableMax 1024 gives a maximum of 5, so the fifth counted
                    // paragraph reports 5 of 5.
                    sendPercent(currentParagraphsReading, (5 * availableMax) / 1024, document);
                }
            }

            if (availableMax > XPOIZIPManager.CHUNK_SIZE) {
                // Example: 4,000,000 expected and 2,000,000 read give 500,000 of 1,000,000; the
                // product is computed in long.
                long max = availableMax < 1000000 ? availableMax : 1000000;
                sendPercent((int) (currentBytesReading * max / availableMax), max, document);
            }
        }
    }

    /**
     * Height exceeds width, so the page is portrait; this one object is shared by every paragraph.
     */
    private SectionDescription getSectionDescription(XPOIBlockHelper blockHelper) {
        SectionDescription result = new SectionDescription(blockHelper);
        PageSizeInfo sizeInfo = new PageSizeInfo();
        sizeInfo.setPageHeight(16838);
        sizeInfo.setPageWidth(11906);
        result.setPageSizeInfo(sizeInfo);
        PageMarginsInfo pageMarginsInfo = new PageMarginsInfo();
        pageMarginsInfo.setTopMargin(1134);
        pageMarginsInfo.setRightMargin(850);
        pageMarginsInfo.setBottomMargin(1134);
        pageMarginsInfo.setLeftMargin(1701);
        pageMarginsInfo.setHeader(708);
        pageMarginsInfo.setFooter(708);
        pageMarginsInfo.setGutter(0);
        result.setPageMarginsInfo(pageMarginsInfo);
        return result;
    }

    /**
     * Both styles get the same XParagraphProperties and XCharacterProperties instances, so a later
     * change to one also changes the other.
     */
    private void fillStyles(XWPFDocument document) {
        StyleManager styleManager = document.getStyleManager();

        Style style = new Style(styleManager);
        style.setName(Style.DEFAULT_STYLE);
        style.setBasedOn(null);
        style.setStyleId(Style.DEFAULT_STYLE);

        XParagraphProperties paragraphProperties = new XParagraphProperties();
        paragraphProperties.setSpacingAfter(200);
        paragraphProperties.setSpacingLine(276);
        paragraphProperties.setSpacingLineRule("auto");
        style.setParagraphProperties(paragraphProperties);
        styleManager.addParagraphStyle(style);

        XCharacterProperties characterProperties = new XCharacterProperties();
        characterProperties.setFloatFontSize(22);
        style.setCharacterProperties(characterProperties);
        styleManager.addCharacterStyle(style);

        style = new Style(styleManager);

        style.setName(Style.NORMAL_STYLE);
        style.setStyleId(Style.NORMAL_STYLE);
        style.setBasedOn(Style.DEFAULT_STYLE);
        style.setParagraphProperties(paragraphProperties);
        style.setCharacterProperties(characterProperties);
        styleManager.addParagraphStyle(style);
        styleManager.addCharacterStyle(style);
    }

    /**
     * Reports progress to the document's block helper; failures are ignored.
     *
     * @param curr     Current Position
     * @param max      Maximum Size
     * @param document Document being filled
     */
    void sendPercent(int curr, long max, XWPFDocument document) {
        try {
            document.getBlockHelper().setPercentage(curr, (int) max);
        } catch (Exception e) {
        }
    }
}
