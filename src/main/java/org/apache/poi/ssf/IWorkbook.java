package org.apache.poi.ssf;

import com.qo.android.quicksheet.recalc.CellsRecalculationStrategy;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.common.RSProgress;

/**
 * Common view of a workbook, giving access to sheets, fonts, the custom palette and formula
 * dependency tracking.
 */
public interface IWorkbook {

    /**
     * Initializes workbook structure from document
     * 
     * @param progress
     * @throws Exception
     */
    void initWorkbook(RSProgress progress) throws Exception;
    
    /**
     * Sets the document's path
     * */
    void setDocumentPath(String filePath);
    
    /**
     * Writes Workbook to stream. Fill provided OutputStream with Workbook data.
     * @param stream
     */
    void write(OutputStream stream) throws IOException;
    
    /**
     * Creates empty(without nonempty cells) sheet with specified number from workbook
     * @param index of created sheet
     * @return empty sheet
     */
    ISheet createEmptySheet(int index);
    
    /**
     * Sets the Recalculation Policy Cell Recalculation Strategy
     */
    void setCellsRecalculationStrategy(CellsRecalculationStrategy strategy);
    
    /** Gets the Recalculation Policy Cell Recalculation Strategy */
    CellsRecalculationStrategy getCellsRecalculationStrategy();

    /** Returns the {@link ICellDependenciesResolver} instance, which resolves the formulas dependencies. */
    ICellDependenciesResolver getDependenciesResolver();

    /**
     * Sets up the resolver that getDependenciesResolver returns.
     */
    void createCellDependenciesResolver();

    /**
     * Font at the given index in the workbook's font table.
     */
    IFont getFontAt(short i);
    
    IPalette getCustomPalette();

    /**
     * Getting a sheet can fail with IOException, as can setActiveSheet.
     */
    ISheet getSheetAt(int i) throws IOException;

    int getNumberOfSheets();

    String getSheetName(int i);
    
    int getActiveSheetIndex();
    
    void setActiveSheet(int index) throws IOException;

}
