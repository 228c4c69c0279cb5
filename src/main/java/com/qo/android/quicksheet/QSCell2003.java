/*
 * Renders one cell of a POI workbook into a bitmap and exposes its editable text, its pixel size
 * and its border styles and colors. getDrawable fills the bitmap with the style's fill color, asks
 * getValue for one or more styled text pieces (numbers first pass through the QSPOIFormatter
 * corrections), lays them out with StaticLayout using getAligment and the shift helpers, and draws
 * them. The cell and its style are looked up once in the constructor and then read by the
 * rendering, text and border methods; updateText is the only path that creates a missing cell,
 * after which it re-registers formula dependencies and triggers recalculation. Border styles and
 * colors are computed lazily into the BorderStyles and BorderColors caches, so the adjacent-cell
 * border setters only take effect if called before the first getBorderStyles or getBorderColors
 * call.
 */
package com.qo.android.quicksheet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.qo.android.quicksheet.utils.QSPOIFormatter;
import com.qo.android.utils.FontHelper;
import com.qo.android.utils.TextHelper;
import com.qo.logger.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFErrorConstants;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellDependenciesResolver;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.IColor;
import org.apache.poi.ssf.IFont;
import org.apache.poi.ssf.IPalette;
import org.apache.poi.ssf.IRow;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XSSFDocument;

public class QSCell2003
{
	/**
	 * Multiplied by the font height in points to get the left text padding in pixels; a 10 pt font
	 * gives 0.2 * 10 = 2 px. It is applied to every horizontal alignment except right.
	 */
	private static final double TEXT_LEFT_PADDING_COEFF = 0.2;
	/**
	 * Multiplied by the font height in points and rounded to set the paint's baseline shift in
	 * getLayout; an 11 pt font gives round(2.2) = 2.
	 */
	private static final double BASELINE_SHIFT_COEFF = 0.2;
	
	/**
	 * Color given to the text paint in getDrawable; spans set by setFontParameters override it
	 * over the ranges they cover.
	 */
	public static final int DEFAULT_CELL_BORDER_COLOR = 0xffcccccc;
	/**
	 * Used by getDefBorderColor as the fallback when it repeats the fill-color lookup.
	 */
	public static final int SELECTED_CELL_BORDER_COLOR = 0xff000000;
	/**
	 * Background returned by getBackgroundColor when no cell style is available, and the fallback
	 * of its palette lookup.
	 */
	public static final int DEFAULT_CELL_COLOR = 0xffffffff;
	
    /**
     * Workbook that supplies fonts, palettes, sheet names, the dependency resolver and the
     * recalculation strategy.
     */
    protected IWorkbook mWorkbook;
    
    /**
     * Cell at (row, col), or null when the sheet has no such row or cell; updateText replaces it
     * with a created cell.
     */
    protected ICell activeCell ;
    /**
     * Style of activeCell, read when the cell is known; stays null while activeCell is null.
     */
    protected ICellStyle activeCellStyle;
    
    protected ISheet activeSheet;
    /**
     * The position is kept even when no cell exists, so isNotExist, getHeight, the border methods
     * and createCell can look the sheet up again.
     */
    protected int row;
    protected int col;
    
    /**
     * Factor applied to font sizes, to the per-character width estimate and to the cell width and
     * height when converting to pixels.
     */
    protected float zoomScale;
    
    /**
     * Border style of the neighbouring cell above, set by setAdjacentCellBorderTop; 0 means none
     * and leaves the cell's own top style in place.
     */
    protected short styleTop = 0;
    protected short styleLeft = 0;
    
    /**
     * Border colors of the left and top neighbours; 0 means not set, so getBorderColors only uses
     * them when nonzero.
     */
    protected int colorLeft;
    protected int colorTop;
    
    /**
     * Lazily filled caches that start with every side at 0; getBorderStyles and getBorderColors
     * compute them once and afterwards return the same objects.
     */
    protected BorderStyles borderStyles = new BorderStyles((short) 0, (short)0, (short)0, (short)0);
    protected BorderColors borderColors = new BorderColors(0,0,0,0);
    private static final String USING_UNINITED_QSCELL_WARNING = "activeHSSFCell or activeHSSFCellStyle can't be null! May be you try using uninited QSCell2003";

    /**
     * Static, so one formatter serves every instance; it provides display text in getValue and
     * date, percent and boolean text in getText.
     */
    protected static final HSSFDataFormatter dataFormatter = new HSSFDataFormatter();
    
    /**
     * Only reads the sheet: a missing row or cell leaves activeCell and activeCellStyle null,
     * which makes getDrawable return null and getValue yield a single empty piece.
     */
    public QSCell2003(int row, int col, float zoomScale, ISheet activeSheet, IWorkbook workbook)
    {
		this.activeCell = prepareCell(row, col, activeSheet);
    	if(activeCell != null)
    	{
    		this.activeCellStyle = this.activeCell.getCellStyle();
    	}
    	this.row = row;
    	this.col = col;
    	this.zoomScale = zoomScale;
    	this.activeSheet = activeSheet;
		this.mWorkbook = workbook;
    }

    /**
     * Looks the cell up without creating anything; returns null when the sheet, the row or the
     * cell is missing.
     */
    private ICell prepareCell(int row, int col, ISheet workSheet)
    {
        ICell result = null;
        if (workSheet != null)
        {
            IRow hssfRow = workSheet.getRow(row);
            if (hssfRow != null)
            {
                result = hssfRow.getCell(col);
            }
        }
        return result;
    }
    
    /**
     * Returns the existing cell at (row, col) or creates the row and/or the cell; unlike
     * prepareCell it needs a non-null sheet.
     */
    private ICell createCell(int row, int col , ISheet sheet)
    {
        IRow hssfRow = sheet.getRow(row);
        ICell result = null;
        if (hssfRow != null)
        {
            result = hssfRow.getCell(col);
            if (result == null)
            {
                result = hssfRow.createCell(col);
                // A newly created XPOICell is linked to the document only when the workbook is an
                // XSSFDocument; HSSF cells skip this step.
                if (result != null && result instanceof XPOICell && mWorkbook instanceof XSSFDocument)
                {
                   ((XPOICell)result).setDocument((XSSFDocument)mWorkbook);
                }
            }
        }
        else
        {
            // The row is absent, so both the row and its cell are new.
            hssfRow = sheet.createRow(row);
            result = hssfRow.createCell(col);
            if (result != null && result instanceof XPOICell && mWorkbook instanceof XSSFDocument)
            {
                ((XPOICell)result).setDocument((XSSFDocument)mWorkbook);
            }
        }
        return result;
    }
    
    protected ICell getCell()
    {
        return activeCell;
    }

    protected ICellStyle getCellStyle()
    {
        return activeCellStyle;
    }

    protected float getZoomScale()
    {
        return zoomScale;
    }
    
    /**
     * Resolves the fill color as ARGB from the fill foreground index c1 and the fill pattern c2.
     * With c2 == 0 the foreground index is kept, except that c1 == 8 becomes index 0; with any
     * nonzero pattern, c1 == 64 switches to the fill background index and any other c1 is kept.
     * Example: c1 = 64, c2 = 1 uses getFillBackgroundColor().
     */
    protected int getBackgroundColor(ICellStyle hssfCellStyle)
    {
        int result = 0;
        if(hssfCellStyle == null) 
        {
        	Log.log(USING_UNINITED_QSCELL_WARNING);
            result = DEFAULT_CELL_COLOR;
        }
        else
        {
            short c1 = hssfCellStyle.getFillForegroundColor();
            short c2 = hssfCellStyle.getFillPattern();
            
            short c = c1;
            if (c1 == 8 && c2 == 0)
            {
                c = c2;
            }
            if (c2 != 0)
            {
                if (c1 == 64) 
                {
                    c = hssfCellStyle.getFillBackgroundColor();
                }
                else
                {
                    c = c1;
                }
            }
            // The style resolves the chosen index against the workbook palette, with
            // DEFAULT_CELL_COLOR as the fallback.
            result = hssfCellStyle.getColorFromPaletteColorIndex(c, DEFAULT_CELL_COLOR, mWorkbook);
        }
        
        return result;
    }
    
    /**
     * Records the top neighbour's border so it can replace this cell's top side; it must be called
     * before the first getBorderStyles or getBorderColors call, because both cache their result.
     */
    public void setAdjacentCellBorderTop(int colorTop, short styleTop)
    {
    	this.colorTop = colorTop;
    	this.styleTop = styleTop;
    }
    
    /**
     * Left-side counterpart of setAdjacentCellBorderTop, with the same ordering rule against the
     * cached border results.
     */
    public void setAdjacentCellBorderLeft(int colorLeft, short styleLeft)
    {
    	this.colorLeft = colorLeft;
    	this.styleLeft = styleLeft;
    }
    
    /*
     *  main method to produce content! 
     */
    public Drawable getDrawable(int cellWidth, int cellHeight) throws Exception
    {
        // Main rendering entry. The result stays null when there is no cell or no style, so
        // callers get no drawable for empty positions; otherwise the bitmap has exactly the given
        // width and height.
        Drawable result = null;
        
        ICellStyle cellStyle = getCellStyle();
        
        if(getCell() != null && cellStyle != null)
        {

            /*Bitmap for the cell*/
            Bitmap mb = null;
            // RGB_565 has no alpha channel, so the bitmap is opaque and the alpha of the
            // background color has no effect.
            mb = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.RGB_565);
            
            /*Set backgroud-color of cell*/
            int color = 0;
            color = getBackgroundColor(cellStyle); 
            mb.eraseColor(color);

            /*Set text-paint parameters*/
            TextPaint tPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            // The paint size is font points times zoom, e.g. 10 pt at zoom 1.5 gives 15. The
            // absolute size spans from setFontParameters decide the drawn size, while this size
            // drives the width estimate in getLayout and the right-italic shift.
            tPaint.setTextSize(cellStyle.getFont(mWorkbook).getFontHeightInPoints() * getZoomScale());
            // 700 is the POI bold weight; a bold typeface also enlarges the per-character margin
            // in getLayout.
            if(cellStyle.getFont(mWorkbook).getBoldweight() == 700)
            {
                tPaint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
            }
            tPaint.setColor(DEFAULT_CELL_BORDER_COLOR);
            
            //get text aligment and shift text
            short[] hvAligns = getAligment();
            // hvAligns[0] is the horizontal alignment and hvAligns[1] the vertical one.
            float baseLineShift = calculateHorizontalShift(tPaint, hvAligns[0]);
            
            Canvas tempCanvas = new Canvas(mb);
            
            ArrayList<SpannableStringBuilder> cellValue = getValue();
            // A single piece is drawn as one layout; two or more pieces, which only the
            // number-format corrections produce, take the split path, which draws the first two.
            if(cellValue.size()==1)
            {
            	
            	StaticLayout tl = null;
            	tl = getLayout(cellValue.get(0), cellWidth, hvAligns[0], tPaint);

	            int layout_height = tl.getHeight();
	            float y_aligment = calculateVerticalAligment(cellHeight, tPaint, hvAligns, layout_height);
	            
                // The canvas is moved by the horizontal padding and vertical offset first, so each
                // layout can draw at its own origin.
                tempCanvas.translate(baseLineShift, y_aligment);
                tl.draw(tempCanvas);
            
            }
            else
            {
            	//the value and its second part are laid out separately
            	ArrayList<StaticLayout> tl = null;
            	// The first piece uses the cell width and alignment; the second is measured to its
            	// own width and aligned opposite inside it.
            	tl = getLayout(cellValue.get(0), cellValue.get(1), cellWidth, hvAligns[0], tPaint);

	            // Vertical placement is computed from the first layout's height only; both layouts
	            // share the same translation.
	            int layout_height = tl.get(0).getHeight();
	            float y_aligment = calculateVerticalAligment(cellHeight, tPaint, hvAligns, layout_height);
	            
                tempCanvas.translate(baseLineShift, y_aligment);
                
                tl.get(0).draw(tempCanvas);
                tl.get(1).draw(tempCanvas);
            
            }
            
            //that's all, we got the bitmap
            result = new BitmapDrawable(mb);
        }
        
        return result;
    }

	/**
	 * Returns the y offset of the text. Bottom gives cellHeight - layout_height + descent - 2,
	 * center gives half the free space, and any other alignment gives 0. Example: cellHeight 40,
	 * layout 20, descent 5 gives 23 for bottom and 10 for center. Text at least as tall as the
	 * cell is always placed at 0.
	 */
	private float calculateVerticalAligment(int cellHeight, TextPaint tPaint, short[] hvAligns,
			int layout_height) {
		float y_aligment = 0;
		if(hvAligns[1]==HSSFCellStyle.VERTICAL_BOTTOM)
		{
			//need to shift text a bit down
			y_aligment = cellHeight - layout_height; 
			y_aligment += tPaint.descent();
			y_aligment -= 2;
		}
		if(hvAligns[1]==HSSFCellStyle.VERTICAL_CENTER)
		{
			y_aligment = (float)(cellHeight-layout_height)/2; 
		}
		if(layout_height >=cellHeight)
		{
			y_aligment=0;
		}
		return y_aligment;
	}

	/**
	 * Returns the x offset. Non-right alignments get a left padding of TEXT_LEFT_PADDING_COEFF
	 * times the font points; right-aligned italic text moves left by 2 * textSize / 12, at least 2
	 * px, so textSize 24 gives -4 and textSize 6 gives -1, clamped to -2. Right-aligned upright
	 * text gets 0.
	 */
	private float calculateHorizontalShift(TextPaint tPaint, short horiz_aligment) {
		float baseLineShift = 0;
		
		if(horiz_aligment!=HSSFCellStyle.ALIGN_RIGHT)
        {
            baseLineShift = (float) (TEXT_LEFT_PADDING_COEFF * getCellStyle().getFont(mWorkbook).getFontHeightInPoints());
        }
       
        if(getCellStyle().getFont(mWorkbook).getItalic()
                && horiz_aligment==HSSFCellStyle.ALIGN_RIGHT)
        {
            baseLineShift = -2F * tPaint.getTextSize()/12;
            if(baseLineShift>-2)
                baseLineShift=-2;
        }
		return baseLineShift;
	}

	/**
	 * Builds the two layouts of a split value. The first goes through the single-value getLayout,
	 * which also sets the paint's baselineShift that the second then inherits. The second uses
	 * ALIGN_OPPOSITE in a box as wide as its text plus one space, rounded up.
	 */
	private ArrayList<StaticLayout> getLayout(SpannableStringBuilder cellValue1,SpannableStringBuilder cellValue2, int cellWidth, int horiz_aligment, TextPaint tPaint) {
		 StaticLayout staticLayout = null;
		 ArrayList<StaticLayout> resultStaticLayoutList = new ArrayList<StaticLayout>();
		 resultStaticLayoutList.add(getLayout(cellValue1, cellWidth, horiz_aligment,tPaint));
		 Layout.Alignment la = Layout.Alignment.ALIGN_OPPOSITE;
		 staticLayout = new StaticLayout(cellValue2, tPaint, (int) Math.ceil(tPaint.measureText(cellValue2.toString() + " ")), la, 1, 1, false);
		 resultStaticLayoutList.add(staticLayout);
		return resultStaticLayoutList;
	}

	/**
	 * Maps the style's horizontal alignment to a Layout.Alignment and, when wrapping is off, cuts
	 * the text so it fits the cell width. Center and center-selection both center, right maps to
	 * ALIGN_OPPOSITE, and every other value keeps ALIGN_NORMAL.
	 */
	private StaticLayout getLayout(SpannableStringBuilder cellValue1, int cellWidth, int horiz_aligment, TextPaint tPaint)
	 {
		 SpannableStringBuilder sb = cellValue1;
		 StaticLayout staticLayout = null;
		 
	            Layout.Alignment la = Layout.Alignment.ALIGN_NORMAL;
	            if(horiz_aligment==HSSFCellStyle.ALIGN_CENTER)
	            {
	            	la = Layout.Alignment.ALIGN_CENTER;
	            }
	            else if(horiz_aligment==HSSFCellStyle.ALIGN_CENTER_SELECTION)
	            {
	            	la = Layout.Alignment.ALIGN_CENTER;
	            }
	            else if(horiz_aligment==HSSFCellStyle.ALIGN_RIGHT)
	            {
	            	la = Layout.Alignment.ALIGN_OPPOSITE;
	            }
	            
	            
	            String stringAsChar = sb.toString();
	            
	            //estimate the text width to cut off text that overflows the cell
	            float widthText = 0;
	            // Width is estimated character by character with the plain paint size, adding
	            // zoomScale * delta per character; delta = 1.2 * textSize / 12.5, times 1.2 again
	            // for a bold typeface. Example: textSize 12.5, zoom 1, not bold adds 1.2 px per
	            // character.
	            char[] ch = new char [1];
	            float delta =1.2F;
	            delta=delta*(tPaint.getTextSize()/12.5F);
	            if(tPaint.getTypeface()!=null)
	            {
	              if(tPaint.getTypeface().isBold())
	                  {delta*=1.2F;}
	            }
	            for(int i=0;i<sb.length();i++)
	            {
	            	ch[0] = sb.charAt(i);
	               widthText += tPaint.measureText(ch,0,1)+(zoomScale*delta);
	            }
	            // Average estimated width per character, used to turn the cell width into a
	            // character count.
	            float width = widthText/stringAsChar.length();
	            
	            int changingLength = 0;
	            int entireLength = sb.length();
	            
	            if(activeCellStyle!=null)
	            {
	                // Only unwrapped text whose estimate exceeds the cell width is cut. Example:
	                // 10 characters estimated at 100 px in a 55 px cell give width 10 and
	                // Math.round(5.5) = 6, so characters 0 to 4 are kept.
	                if(!activeCellStyle.getWrapText() && widthText>cellWidth)
	                 {
	                     changingLength = Math.round(cellWidth / width);
	                     if(changingLength==0)
	                     {
	                    	 changingLength=1;
	                     }
	                     // The new builder takes the prefix together with the spans inside it.
	                     sb = new SpannableStringBuilder(sb,0,changingLength-1);
	                 }
	            }
	            // The baseline shift is written into the shared paint, so it also applies to any
	            // later layout built with this paint.
	            tPaint.baselineShift=(int)Math.round(BASELINE_SHIFT_COEFF*getCellStyle().getFont(mWorkbook).getFontHeightInPoints());
	            // The layout is always the full cell width, with line spacing multiplier 1, 1 px
	            // extra spacing and no font padding.
	            staticLayout = new StaticLayout(sb, tPaint, cellWidth, la, 1, 1, false);
		return staticLayout; 
	}

    /*
     * Here we set style of some concrete part of a string-value
     */
    
    protected ArrayList<SpannableStringBuilder> getValue()
    {
        // Returns the display text as styled pieces. Every branch except the numeric-format path
        // adds exactly one builder; that path adds one per string from correctNumberFormats. A
        // missing cell or style, or an unknown cell type, gives one unstyled empty builder.
        ICell cell = getCell();
        ICellStyle cellStyle = getCellStyle();
        ArrayList<SpannableStringBuilder> sbList = new ArrayList<SpannableStringBuilder>();
        if(cell != null && cellStyle != null)
        {
            IFont hssfFont = cellStyle.getFont(mWorkbook);
            String dataFormat = cellStyle.getDataFormatString();
            // Formatted once up front; it is the text shown for formula results of other types,
            // booleans, non-HSSF strings and both numeric branches.
            String originalText = dataFormatter.formatCellValue(cell);
            SpannableStringBuilder sb;
            int cellType = cell.getCellType();

            // A formula is shown through its cached result: numeric and string results fall
            // through to the matching branches below, an error result shows "#ERROR", and any
            // other cached type shows the formatter's text in the cell font.
            if(cellType == ICell.CELL_TYPE_FORMULA)
            {
                switch (cell.getCachedFormulaResultType())
                {
                case ICell.CELL_TYPE_NUMERIC:
                    cellType = ICell.CELL_TYPE_NUMERIC;
                    break;
                case ICell.CELL_TYPE_STRING:
                    cellType = ICell.CELL_TYPE_STRING;
                    break;
                case ICell.CELL_TYPE_ERROR:
                    sb = new SpannableStringBuilder("#ERROR");
                    setFontParameters(sb, hssfFont, 0, sb.length(), 0);
                    sbList.add(sb);
                    return sbList;
                default:
                    sb = new SpannableStringBuilder(originalText);
                    setFontParameters(sb, hssfFont, 0, sb.length(), 0);
                    sbList.add(sb);
                    return sbList;
                }
            }
            if(cellType == ICell.CELL_TYPE_NUMERIC)
            {
    			// "@" is the text format: a trailing separator and zeros are stripped, e.g.
    			// "12.000" becomes "12", and the cell font is applied with no color override.
    			if(dataFormat.equals("@"))
    			{
    				originalText = TextHelper.replaceInString(originalText, "[.,]0*$", "");
    				sb = new SpannableStringBuilder(originalText);
    				setFontParameters(sb, hssfFont, 0, sb.length(), 0);
    				sbList.add(sb);
    			}
    			else
    			{

    				// 0 means no override in setFontParameters; a negative value whose format
    				// contains "[Red]" is forced to opaque red.
    				int textColorOverride = 0;
                    if(cell.getNumericCellValue()<0 && dataFormat.contains("[Red]"))
                    {
                        textColorOverride = 0xffff0000;
                    }
    			    // Each corrected string becomes its own piece, all with the same font and
    			    // override; two or more pieces make getDrawable use the split layout.
    			    ArrayList<String> resSb = correctNumberFormats(originalText);
    			    for(int i=0;i<resSb.size();i++){
    			        sb = new SpannableStringBuilder(resSb.get(i));
    			        setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                        sbList.add(sb);
    			    }
    			}
            }
            else if(cellType == ICell.CELL_TYPE_STRING)
            {
            	
        		// Only HSSF cells expose formatting runs here; other string cells get the
        		// formatted text in the cell font.
        		if(cell instanceof HSSFCell){

                	HSSFRichTextString rstr;
        			rstr = ((HSSFCell)cell).getRichStringCellValue();
        			sb = new SpannableStringBuilder(rstr.getString());
        			
        			short indexFont;
        			int iRun, i1;
        			
        			// With no runs the whole text takes the cell font.
        			if (rstr.numFormattingRuns() > 0)
        			{ // There are styles
        		
        				// Characters before the first run keep the cell's font.
        				if (rstr.getIndexOfFormattingRun(0) > 0)
        				{ // There are unstyled piece at the beginning
        					setFontParameters(sb, hssfFont, 0, rstr.getIndexOfFormattingRun(0), 0);
        				}
        				int numFormattingRuns = rstr.numFormattingRuns(); 
        				for(int i=0; i<numFormattingRuns;i++)
        				{
        					indexFont = rstr.getFontOfFormattingRun (i);
        					iRun = rstr.getIndexOfFormattingRun(i);
        					// A run ends where the next one begins, or at the end of the text for
        					// the last run. Example: runs at 0 and 6 over "Hello world" style
        					// [0,6) and [6,11), each with its own font.
        					i1 = (i == numFormattingRuns-1) ? rstr.length() : rstr.getIndexOfFormattingRun (i+1);
        					// Run fonts are looked up by index in the workbook rather than taken
        					// from the cell style.
        					IFont font = mWorkbook.getFontAt(indexFont);
        					setFontParameters(sb, font, iRun, i1, 0);
        					
        				}
        			}
        			else
        			{
        				setFontParameters(sb, hssfFont, 0, rstr.length(), 0);
        			}
        			sbList.add(sb);
                }
        		else
        		{
        			sb = new SpannableStringBuilder(originalText);
    		        setFontParameters(sb, hssfFont, 0, sb.length(), 0);
    		        sbList.add(sb);
        		}
            }
            
            else if(cellType == ICell.CELL_TYPE_BOOLEAN)
            {
                sb = new SpannableStringBuilder(originalText);
                setFontParameters(sb, hssfFont, 0, sb.length(), 0);
                sbList.add(sb);
            }
            else if(cellType == ICell.CELL_TYPE_ERROR)
            {
                sb = new SpannableStringBuilder("#ERROR");
                setFontParameters(sb, hssfFont, 0, sb.length(), 0);
                sbList.add(sb);
            }
            else if(cellType == ICell.CELL_TYPE_BLANK)
            {
                // Empty text: setFontParameters skips it because indexFrom is not below indexTo,
                // so no spans are added.
                sb = new SpannableStringBuilder("");
                setFontParameters(sb, hssfFont, 0, sb.length(), 0);
                sbList.add(sb);
            }
            else
            {   
                // Unknown types get an unstyled empty piece.
                sbList.add(new SpannableStringBuilder(""));
            }
        }
        else
        {
            sbList.add(new SpannableStringBuilder(""));   
        }
        return sbList;
    }


    /**
     * Passes the formatted number through the QSPOIFormatter corrections in a fixed order:
     * decimal, negative number, currency, fraction, scientific and finally accounting, which
     * returns the list. The decimal and fraction steps also receive the numeric value. Without a
     * cell or style the uncorrected text is returned alone and a warning is logged.
     */
    protected ArrayList<String> correctNumberFormats(String originalText)
    {
        ICell cell = getCell();
        ICellStyle cellStyle = getCellStyle();
        ArrayList<String> resultList = new ArrayList<String>();
        if(cell != null && cellStyle != null)
        {
            double valueCell = cell.getNumericCellValue();
            String dataFormat = cellStyle.getDataFormatString();
            // apply the format corrections one after another
            resultList = QSPOIFormatter.correctAccountingFormats(dataFormat,
                        QSPOIFormatter.correctScientificFormat(dataFormat,
                        QSPOIFormatter.correctFractionFormat(dataFormat,
                        QSPOIFormatter.correctCurrency(dataFormat,
                        QSPOIFormatter.correctNegativeNumberFormat(dataFormat,
                        QSPOIFormatter.correctDecimalFormat(dataFormat, originalText, valueCell))),valueCell)));
        }
        else
        {
        	Log.log(QSCell2003.USING_UNINITED_QSCELL_WARNING);
            resultList.add(originalText);
        }
        return resultList;
    }
    

    
    /**
     * The column width comes from the sheet in 1/256-character units, is converted to pixels and
     * scaled by zoom; no cell needs to exist.
     */
    public int getWidth()
    {
        int result;
        
        result = FontHelper.getPixelsFromCharacterWidth256(activeSheet.getColumnWidth(col));
        result = (int) (result * getZoomScale());
        
        return result;
    }


    /**
     * Uses the row's height when the row exists and the sheet default otherwise, converts it from
     * twips to pixels and scales it by zoom.
     */
    public int getHeight()
    {
        short defaultRowHeight = activeSheet.getDefaultRowHeight();
        int result = defaultRowHeight;
        
        IRow hssfRow = activeSheet.getRow(row);
        if(hssfRow != null)
        {
            result = hssfRow.getHeight();
        }
        
        result = (int) (FontHelper.getPixelsFromTwips((short) result) * getZoomScale());
        
        return result;
    }

    
    
    /**
     * Applies the font's color, bold and italic style, strikeout, underline, size and typeface as
     * spans over [indexFrom, indexTo). It does nothing when the text or font is null or the range
     * is empty, e.g. indexFrom = indexTo = 0 for a blank cell.
     */
    protected void setFontParameters(Spannable ss, IFont hssfFont, int indexFrom, int indexTo, int textColorOverride)
    {
        if(ss != null && hssfFont != null && indexFrom < indexTo)
        {
            short indexFontColor = hssfFont.getColor();
            int fontColor = 0;
            IPalette hssfPalette = mWorkbook.getCustomPalette();
            // The color index is resolved through the workbook's custom palette; an index with no
            // palette entry falls back to opaque black.
            IColor hssfFontColor = hssfPalette.getColor(indexFontColor);
            if(hssfFontColor != null)
            {
            	short[] triplet = hssfFontColor.getTriplet();
                // Triplet components are masked to 0..255 before packing with argb.
                short red = (short)(triplet[0] & 0x00ff);
                short green = (short)(triplet[1] & 0x00ff);
                short blue = (short)(triplet[2] & 0x00ff);

                short alpha = 0xff;
                fontColor = argb(alpha, red, green, blue);
            }
            else
            {
            	fontColor = 0xff000000;
            }

            // A nonzero override wins over the font color, so 0 itself cannot serve as an override
            // color.
            if(textColorOverride != 0)
            {
                fontColor=textColorOverride;
            }
            
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(fontColor);
            // SPAN_INCLUSIVE_INCLUSIVE makes each span also cover text inserted at either end of
            // its range.
            ss.setSpan(foregroundColorSpan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            
            // Bold and italic are combined into one StyleSpan, so at most one style span is added
            // per range.
            boolean isBold = (700 == hssfFont.getBoldweight());
            boolean isItalic = hssfFont.getItalic();
            if (isBold && isItalic)
            {
            	StyleSpan stylespan = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
            	ss.setSpan(stylespan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else if (isBold)
            {
            	StyleSpan stylespan = new StyleSpan(android.graphics.Typeface.BOLD);
            	ss.setSpan(stylespan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else if (isItalic)
            {
            	StyleSpan stylespan = new StyleSpan(android.graphics.Typeface.ITALIC);
            	ss.setSpan(stylespan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (hssfFont.getStrikeout()) 
            {
            	StrikethroughSpan strikespan = new StrikethroughSpan();
            	ss.setSpan(strikespan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Any nonzero underline type becomes one plain underline.
            if(hssfFont.getUnderline() != 0)
            {
                UnderlineSpan underlinespan  = new UnderlineSpan();
                ss.setSpan(underlinespan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // The font height is in twips; it is converted to pixels, scaled by zoom and applied
            // as an absolute pixel size.
            int fontSize = (int) (FontHelper.getPixelsFromTwips(hssfFont.getFontHeight()) * getZoomScale());
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize);
            ss.setSpan(sizeSpan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            
            String fontName = hssfFont.getFontName();
            TypefaceSpan typefaceSpan = new TypefaceSpan(fontName);
            ss.setSpan(typefaceSpan, indexFrom, indexTo, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
    
    /**
     * Returns the text for editing rather than for display, and an empty string when the cell is
     * missing, has no style, or reading it throws.
     */
    public String getText()
    {
        ICell cell = getCell();
        ICellStyle cellStyle = getCellStyle();
        String result = "";
        if(!isNotExist() && cell != null && cellStyle != null)
        {
            int cellType = cell.getCellType();
            String dataFormat = cellStyle.getDataFormatString();
            
            try
            {
                if (cellType == ICell.CELL_TYPE_NUMERIC)
                {
                    // Dates and percent formats keep their formatted text; other numbers are
                    // written out in full through BigDecimal, e.g. 1.0E10 becomes "10000000000"
                    // and 0.5 stays "0.5".
                    if(HSSFDateUtil.isCellDateFormatted(cell) || dataFormat.indexOf("%")!=-1)
                    {
                        result = dataFormatter.formatCellText(cell);
                    } 
                    else
                    {
                        BigDecimal value = new BigDecimal(Double.toString(cell.getNumericCellValue()));
                        result = value.toPlainString();
                    }
                }
                else if (cellType == ICell.CELL_TYPE_STRING)
                {            
                    result = cell.getStringCellValue();
                }
                else if (cellType == ICell.CELL_TYPE_FORMULA)
                {
                    // Formulas are returned with a leading "=", so the caller gets the formula
                    // itself rather than its result.
                    result = "=" + cell.getCellFormula();
                }
                else if (cellType == ICell.CELL_TYPE_BLANK)
                {
                    result = "";
                }
                else if (cellType == ICell.CELL_TYPE_BOOLEAN)
                {
                    result = dataFormatter.formatCellValue(cell);
                }
                else if (cellType == ICell.CELL_TYPE_ERROR)
                {
                    result = HSSFErrorConstants.getText(cell.getErrorCellValue());
                }
                else
                {
                    // Any other type yields a diagnostic string carrying the type number.
                    result = "type=" + cellType;
                }
            }
            catch(Exception e)
            {
                Log.error(e);
                result = "";
            }
        }
        
        return result;
    }
    
    /**
     * Checks the sheet again instead of using activeCell, so the answer follows the sheet's
     * current rows and cells.
     */
    public boolean isNotExist()
    {
        boolean result = false;
        IRow hssfRow = activeSheet.getRow(row);
        result = hssfRow == null || hssfRow.getCell(col) == null;
        return result;
    }
        
    /**
     * Returns {horizontal, vertical} alignment. The default {0, VERTICAL_BOTTOM} is kept for
     * boolean and error cells, for blank cells that are not XPOI cells, and when there is no cell
     * or style; the other types take both values from the style.
     */
    private short[] getAligment()
    {
        short[] arr = {0,HSSFCellStyle.VERTICAL_BOTTOM};
        ICell cell = getCell();
        ICellStyle cellStyle = getCellStyle();
        if(cell != null && cellStyle != null)
        {
            int 
            cell_type = cell.getCellType();
            if(cell_type==ICell.CELL_TYPE_STRING || (cell instanceof XPOICell && cell_type == ICell.CELL_TYPE_BLANK) || cell_type==ICell.CELL_TYPE_NUMERIC || cell_type==ICell.CELL_TYPE_FORMULA)
            {
            	String dataFormat = cellStyle.getDataFormatString();
            	arr[0] = cellStyle.getAlignment();
                arr[1] = cellStyle.getVerticalAlignment();
                // General alignment becomes right for numbers unless the format is "@", and for
                // formulas with a numeric cached result; a formula with a string result under "@"
                // is forced left.
                if(arr[0] == HSSFCellStyle.ALIGN_GENERAL && cell_type==ICell.CELL_TYPE_NUMERIC && !dataFormat.equals("@"))
                {
                	arr[0]=HSSFCellStyle.ALIGN_RIGHT;
                }
    			if(cell_type==ICell.CELL_TYPE_FORMULA && arr[0] == HSSFCellStyle.ALIGN_GENERAL)
    			{
    				if(cell.getCachedFormulaResultType()==ICell.CELL_TYPE_NUMERIC)
    				{
    					arr[0]=HSSFCellStyle.ALIGN_RIGHT;
    				}
    				if(cell.getCachedFormulaResultType()==ICell.CELL_TYPE_STRING && dataFormat.equals("@"))
    				{
    					arr[0]=HSSFCellStyle.ALIGN_LEFT;
    				}
    			}
            }
        }
        else
        {
        	Log.log(QSCell2003.USING_UNINITED_QSCELL_WARNING);
        }
        return arr;
    }
    
    /*
     *  Border styles of the four sides of the cell, calculated once on demand
     */
    public class BorderStyles
    {
        /**
         * Inner class caching the four border style values of one cell; getBorderStyles writes
         * left and top directly, since only right and bottom have setters.
         */
        protected short leftBorderStyle;
        protected short topBorderStyle;
        protected short rightBorderStyle;
        protected short bottomBorderStyle;
        
        /**
         * Set by getBorderStyles after the first computation so later calls return the stored
         * values.
         */
        private boolean calculated = false;
        
        public BorderStyles(short leftBorderStyle, short topBorderStyle, short rightBorderStyle, short bottomBorderStyle)
        {
            this.leftBorderStyle = leftBorderStyle;
            this.topBorderStyle = topBorderStyle;
            this.rightBorderStyle = rightBorderStyle;
            this.bottomBorderStyle = bottomBorderStyle;
        }

        public BorderStyles()
        {
        }

        public short getLeftBorderStyle()
        {
            return leftBorderStyle;
        }

        public short getTopBorderStyle()
        {
            return topBorderStyle;
        }

        public short getRightBorderStyle()
        {
            return rightBorderStyle;
        }

        public short getBottomBorderStyle()
        {
            return bottomBorderStyle;
        }

        public void setRightBorderStyle(short rightBorderStyle)
        {
            this.rightBorderStyle = rightBorderStyle;
        }

        public void setBottomBorderStyle(short bottomBorderStyle)
        {
            this.bottomBorderStyle = bottomBorderStyle;
        }

        public boolean isCalculated()
        {
            return calculated;
        }

        public void setCalculated(boolean calculated)
        {
            this.calculated = calculated;
        }

		@Override
		public String toString() {
			return "BorderStyles{" +
					"leftBorderStyle=" + leftBorderStyle +
					", topBorderStyle=" + topBorderStyle +
					", rightBorderStyle=" + rightBorderStyle +
					", bottomBorderStyle=" + bottomBorderStyle +
					'}';
		}

        /**
         * Equality and hashCode compare the four sides only; the calculated flag is ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BorderStyles that = (BorderStyles) o;

            if (bottomBorderStyle != that.bottomBorderStyle) return false;
            if (leftBorderStyle != that.leftBorderStyle) return false;
            if (rightBorderStyle != that.rightBorderStyle) return false;
            if (topBorderStyle != that.topBorderStyle) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = (int) leftBorderStyle;
            result = 31 * result + (int) topBorderStyle;
            result = 31 * result + (int) rightBorderStyle;
            result = 31 * result + (int) bottomBorderStyle;
            return result;
        }
    }
    
    /*
     *  Border colors of the cell, separately for each side,
     *  calculated once on demand
     */
    public class BorderColors 
    {
        /**
         * Border colors per side, filled by getBorderColors; 0 means no color was resolved, which
         * lets getBorderColors substitute the adjacent-cell colors for left and top.
         */
        protected int leftBorderColor;
        protected int topBorderColor;
        protected int rightBorderColor;
        protected int bottomBorderColor;
        
        /**
         * Marks the cache as filled; getBorderColors only computes while this is false.
         */
        private boolean calculated = false;
        
        public BorderColors(int leftBorderColor, int topBorderColor, int rightBorderColor, int bottomBorderColor)
        {
            this.leftBorderColor = leftBorderColor;
            this.topBorderColor = topBorderColor;
            this.rightBorderColor = rightBorderColor;
            this.bottomBorderColor = bottomBorderColor;
        }

        public BorderColors() {}

        public int getLeftBorderColor()
        {
            return leftBorderColor;
        }

        public int getTopBorderColor()
        {
            return topBorderColor;
        }

        public int getRightBorderColor()
        {
            return rightBorderColor;
        }

        public int getBottomBorderColor()
        {
            return bottomBorderColor;
        }

        public void setRightBorderColor(int rightBorderColor)
        {
            this.rightBorderColor = rightBorderColor;
        }

        public void setBottomBorderColor(int bottomBorderColor)
        {
            this.bottomBorderColor = bottomBorderColor;
        }

        public boolean isCalculated()
        {
            return calculated;
        }

        public void setCalculated(boolean calculated)
        {
            this.calculated = calculated;
        }

		@Override
		public String toString() {
			return "BorderColors{" +
					"leftBorderColor=" + leftBorderColor +
					", topBorderColor=" + topBorderColor +
					", rightBorderColor=" + rightBorderColor +
					", bottomBorderColor=" + bottomBorderColor +
					'}';
		}

        /**
         * Compares the four colors only, not the calculated flag, matching hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BorderColors that = (BorderColors) o;

            if (bottomBorderColor != that.bottomBorderColor) return false;
            if (leftBorderColor != that.leftBorderColor) return false;
            if (rightBorderColor != that.rightBorderColor) return false;
            if (topBorderColor != that.topBorderColor) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = leftBorderColor;
            result = 31 * result + topBorderColor;
            result = 31 * result + rightBorderColor;
            result = 31 * result + bottomBorderColor;
            return result;
        }
    }
    

    /**
     * Computes the border styles once. The source is the cell's style when the cell exists, else
     * the row style when the row exists; a side is copied only when the style reports that border,
     * otherwise it keeps its current value, 0 at first. Nonzero adjacent styles then replace left
     * and top, e.g. styleLeft = 2 overrides any left style from the cell.
     */
    public BorderStyles getBorderStyles() 
    {
        if (!borderStyles.isCalculated()) 
        {
            ICell cell = getCell();
            // The local row shadows the row field, hence this.row.
            IRow row = activeSheet.getRow(this.row);
            ICellStyle cellStyle = null;
            
            if (cell != null)
            {
                cellStyle = getCellStyle();
            }
            if (cell == null && row != null) 
            {
                cellStyle = row.getRowStyle();
            }
            
            if (cellStyle != null)
            {
                if (cellStyle.hasLeftBorder())
                {
                    borderStyles.leftBorderStyle = cellStyle.getBorderLeft();
                }
                if (cellStyle.hasRightBorder())
                {
                    borderStyles.rightBorderStyle = cellStyle.getBorderRight();
                }
                if (cellStyle.hasTopBorder())
                {
                    borderStyles.topBorderStyle = cellStyle.getBorderTop();
                }
                if (cellStyle.hasBottomBorder())
                {
                    borderStyles.bottomBorderStyle = cellStyle.getBorderBottom();
                }
            }
            // Neighbour styles are applied after the cell's own, so they take precedence.
            if (styleLeft != 0)
            {
                borderStyles.leftBorderStyle = styleLeft;
            }
            if (styleTop != 0)
            {
                borderStyles.topBorderStyle = styleTop;
            }
            
            borderStyles.setCalculated(true);
        }
        return borderStyles;
    }

    
    /**
     * Computes border colors once, in three cases: no cell but a row with a style, a cell without
     * data, or a cell with data. Left or top sides still at 0 at the end take the adjacent colors
     * when set.
     */
    public BorderColors getBorderColors() 
    {
        if (!borderColors.isCalculated()) 
        {
            ICell cell = getCell();
            IRow row = activeSheet.getRow(this.row);
            int defColor = 0;
            // With no cell the row style is used; with neither cell nor row no side is set here.
            if (cell == null)
            {
                if (row != null) 
                {
                    ICellStyle cellStyle = row.getRowStyle();
                    if (cellStyle != null) 
                    {
                    	defColor=0;
                        // The fill foreground color becomes the fallback only when the row style
                        // has a fill.
                        if(cellStyle.getFillPattern() != HSSFCellStyle.NO_FILL)
                        {
                            defColor = cellStyle.getColorFromPaletteColorIndex(cellStyle.getFillForegroundColor(), 0, mWorkbook);
                        }
                        
                        borderColors.leftBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getLeftBorderColor(), defColor, false);
                        borderColors.rightBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getRightBorderColor(), defColor, false);
                        borderColors.topBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getTopBorderColor(), defColor, false);
                        borderColors.bottomBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getBottomBorderColor(), defColor, false);
                        // In the row-style case nonzero adjacent colors override the computed left
                        // and top outright.
                        if (colorLeft != 0)
                        {
                            borderColors.leftBorderColor = colorLeft; 
                        }
                        if (colorTop != 0)
                        {
                            borderColors.topBorderColor = colorTop;
                        }
                    }
                }
            }
            else
            {
                ICellStyle cellStyle = getCellStyle();
                // Cells without data use a fallback of 0 for every lookup.
                if(cell.isCellWithoutData())
                {
                	defColor=0;
                    // With a solid fill, a side whose border color index is 0 takes the fill color
                    // index instead, so the border gets the fill's color, unless an adjacent color
                    // is set for left or top.
                    if(cellStyle.getFillPattern() == HSSFCellStyle.SOLID_FOREGROUND)
                    {
                        // Border color of filled cell without data
                        short color = cellStyle.getFillForegroundColor();
                        
                        if (cellStyle.getLeftBorderColor() != 0)
                        {
                            borderColors.leftBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getLeftBorderColor(), defColor, false);
                        }
                        else
                        {
                        	if (colorLeft == 0)
                            {
                        		borderColors.leftBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                            }
                        	else
                        	{
                        		borderColors.leftBorderColor = colorLeft;
                        	}
                        }
                        if (cellStyle.getRightBorderColor() != 0)
                        {
                            borderColors.rightBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getRightBorderColor(), defColor, false);
                        }
                        else
                        {
                            borderColors.rightBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                        }
                        if (cellStyle.getTopBorderColor() != 0)
                        {
                            borderColors.topBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getTopBorderColor(), defColor, false);
                        }
                        else
                        {
                        	if (colorTop == 0)
                        	{
                        		borderColors.topBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                        	}
                        	else
                        	{
                        		borderColors.topBorderColor = colorTop;
                        	}
                        		
                        }
                        if (cellStyle.getBottomBorderColor() != 0)
                        {
                            borderColors.bottomBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getBottomBorderColor(), defColor, false);
                        }
                        else
                        {
                            borderColors.bottomBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                        }
                    }
                    else
                    {
                        // Without a solid fill only sides that report a border get a color; the
                        // others keep their current value.
                        if (cellStyle.hasLeftBorder())
                        {
                            borderColors.leftBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getLeftBorderColor(), defColor, false);
                        }
                        if (cellStyle.hasRightBorder())
                        {
                            borderColors.rightBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getRightBorderColor(), defColor, false);
                        }
                        if (cellStyle.hasTopBorder())
                        {
                            borderColors.topBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getTopBorderColor(), defColor, false);
                        }
                        if (cellStyle.hasBottomBorder())
                        {
                            borderColors.bottomBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getBottomBorderColor(), defColor, false);
                        }
                    }     
                }
                else
                { // Non-empty cell (with data)
                	// Cells with data use getDefBorderColor as the fallback for every lookup.
                	defColor=getDefBorderColor();
                    if(cellStyle.getFillPattern() == HSSFCellStyle.SOLID_FOREGROUND)
                    {
                        // Border color of filled cell with data
                        short color = cellStyle.getFillForegroundColor();
                        
                        if (cellStyle.getLeftBorderColor() != 0)
                        {
                            borderColors.leftBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getLeftBorderColor(), defColor, false);
                        }
                        else
                        {
                        	if (colorLeft == 0)
                            {
                        		borderColors.leftBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                            }
                        	else
                        	{
                        		borderColors.leftBorderColor = colorLeft;
                        	}
                            
                        }
                        if (cellStyle.getRightBorderColor() != 0)
                        {
                            borderColors.rightBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getRightBorderColor(), defColor, false);
                        }
                        else
                        {
                            borderColors.rightBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                        }
                        if (cellStyle.getTopBorderColor() != 0)
                        {
                            borderColors.topBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getTopBorderColor(), defColor, false);
                        }
                        else
                        {
                        	if (colorTop == 0)
                        	{
                        		borderColors.topBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                        	}
                        	else
                        	{
                        		borderColors.topBorderColor = colorTop;
                        	}
                            
                        }
                        if (cellStyle.getBottomBorderColor() != 0)
                        {
                            borderColors.bottomBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getBottomBorderColor(), defColor, false);
                        }
                        else
                        {
                            borderColors.bottomBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, color, defColor, false);
                        }
                    }
                    else
                    {
                        // This branch passes true as the last lookup argument, unlike every other
                        // lookup in this method.
                        if (cellStyle.hasLeftBorder())
                        {
                            borderColors.leftBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getLeftBorderColor(), defColor, true);
                        }
                        if (cellStyle.hasRightBorder())
                        {
                            borderColors.rightBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getRightBorderColor(), defColor, true);
                        }
                        if (cellStyle.hasTopBorder())
                        {
                            borderColors.topBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getTopBorderColor(), defColor, true);
                        }
                        if (cellStyle.hasBottomBorder())
                        {
                            borderColors.bottomBorderColor = cellStyle.getBorderColorFromPaletteColorIndex(mWorkbook, cellStyle.getBottomBorderColor(), defColor, true);
                        }
                    }
                }
            }

            // Final fallback: a left or top side still at 0 takes the adjacent color when one was
            // set.
            if (borderColors.leftBorderColor == 0 && colorLeft != 0)
            {
                borderColors.leftBorderColor = colorLeft;
            }
            if (borderColors.topBorderColor == 0 && colorTop != 0)
            {
                borderColors.topBorderColor = colorTop;
            }
            borderColors.setCalculated(true);
        }
        return borderColors;
    }
        
    
    /**
     * Fallback color for the border lookups of a cell with data: the fill foreground color
     * resolved with fallback 0. When the border-index tests below hold, the lookup is repeated
     * with SELECTED_CELL_BORDER_COLOR as the fallback, so an unresolved fill index then gives that
     * color instead of 0. Without a cell or style it logs a warning and returns 0.
     */
    private int getDefBorderColor()
    {
        ICell cell = getCell();
        ICellStyle cellStyle=getCellStyle();
        int defColor = 0;
        if(cell != null && cellStyle != null)
        {
            defColor = cellStyle.getColorFromPaletteColorIndex(cellStyle.getFillForegroundColor(), 0, mWorkbook);
            if(cell.isCellWithoutData() && cellStyle.getLeftBorderColor()==64
                    || cellStyle.getRightBorderColor()==64
                    || cellStyle.getTopBorderColor()==64
                    || cellStyle.getBottomBorderColor()==64)
            {
                defColor = cellStyle.getColorFromPaletteColorIndex(cellStyle.getFillForegroundColor(), QSCell2003.SELECTED_CELL_BORDER_COLOR, mWorkbook);
            }
            if(!cell.isCellWithoutData() && cellStyle.getLeftBorderColor()==64
                    || cellStyle.getRightBorderColor()==64
                    || cellStyle.getTopBorderColor()==64
                    || cellStyle.getBottomBorderColor()==64)
            {
                defColor = cellStyle.getColorFromPaletteColorIndex(cellStyle.getFillForegroundColor(), QSCell2003.SELECTED_CELL_BORDER_COLOR, mWorkbook);
            }
        }
        else
        {
        	Log.log(USING_UNINITED_QSCELL_WARNING);
        }
        return defColor;
    }
    
    /**
     * Packs the components into one int as alpha, red, green and blue from high byte to low; the
     * inputs are not masked, so each must already lie in 0..255. Example: argb(0xff, 0x12, 0x34,
     * 0x56) = 0xff123456.
     */
    public static int argb(int alpha, int red, int green, int blue)
    {
        return alpha << 24 | (red << 16) | (green << 8) | blue;
    }
    
    /*
     * Sets new text into the cell (creating the cell if needed),
     * updates its dependencies and recalculates formulas
     */
    public void updateText(String newText)
    {
    	// Writes newText into the cell at (row, col), creating it first when needed; null text
    	// changes nothing. The flag records creation, which decides whether old dependencies are
    	// removed.
    	boolean newCellWasCreated = false;
    	if (newText != null)
    	{
	    	if (activeCell == null)
	    	{
	    		activeCell = createCell(row, col, activeSheet);
	    		// The cached style is refreshed from the new cell so later rendering and border
	    		// lookups use it.
	    		activeCellStyle = activeCell != null ? activeCell.getCellStyle() : null;
	    		newCellWasCreated = true;
	    	}
    		ICellDependenciesResolver dependenciesResolver = mWorkbook.getDependenciesResolver();
            if (dependenciesResolver != null && !newCellWasCreated)
            {
            	// Only a cell that existed before had dependencies registered; those of its old
            	// formula are removed before the new value is set.
            	dependenciesResolver.removeCellDependency(activeCell, mWorkbook.getSheetName(mWorkbook.getActiveSheetIndex()));
            }
	    	// The null check covers createCell returning null.
	    	if (activeCell != null)
	    	{
	    		activeCell.setCellValue(newText);
	    	}
            // Dependencies are registered again only after the value is set, under the name of the
            // workbook's active sheet, and recalculation then runs for this cell.
            if (dependenciesResolver != null)
            {
                dependenciesResolver.addCellDependency(activeCell, mWorkbook.getSheetName(mWorkbook.getActiveSheetIndex()));
            }
            refreshFormula();
    	}
    	
    }
    
    /**
     * Delegates to the workbook's recalculation strategy, passing the edited cell.
     */
    private void refreshFormula()
    {
        mWorkbook.getCellsRecalculationStrategy().recalculateCellsFormulas(mWorkbook, activeCell);
    }
}
