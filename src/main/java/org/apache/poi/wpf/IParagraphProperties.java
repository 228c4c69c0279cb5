/*
 * Full paragraph formatting: alignment, spacing, indentation, list, borders, shading, frame and
 * flow flags, plus the character properties the paragraph carries. Spacing before and after are
 * read through IBlockProperties and written with the setters declared here. Many flags come twice,
 * as a primitive isX getter and a boxed getX returning Boolean; the boxed type allows null, which
 * the primitive form cannot express. Extending Cloneable together with a public clone lets a
 * caller copy the properties before changing them.
 */
package org.apache.poi.wpf;

import org.apache.poi.xwpf.usermodel.FrameProperties;
import org.apache.poi.xwpf.usermodel.Shading;

public interface IParagraphProperties extends Cloneable, IBlockProperties
{

    public String getAlignment();

    public String getOutlineLvl();

    public String getStyleId();

    public String getSpacingLineRule();

    public String getVerticalAlignment();

    public String getDropCap();

    public FrameProperties getFrameProperties();

    public IIndentationProperties getIndentationProperties();

    public IListProperties getListProperties();

    /**
     * All six border sides share the IBorderProperties type, whose setters allow a returned border
     * to be edited in place.
     */
    public IBorderProperties getBorderTop();

    public IBorderProperties getBorderBottom();

    public IBorderProperties getBorderLeft();

    public IBorderProperties getBorderRight();

    public IBorderProperties getBorderBetween();

    public IBorderProperties getBorderBar();

    public IShading getShading();

    public ICharacterProperties getCharacterProperties();

    public int getSpacingLine();

    public boolean isKeepLines();

    public boolean isKeepOnPage();

    public boolean isPageBreakBefore();

    public boolean isKeepWithNext();

    public boolean isWidow();

    public boolean isVertical();

    public boolean isWordWrapped();

    public String getBackColor();

    public Boolean getPageBreakBefore();

    public Boolean getKeepWithNext();

    public Boolean getKeepLines();

    public Boolean getKeepOnPage();

    public Boolean getWordWrapped();

    public Boolean getWidow();

    public void setSpacingBefore( int value );

    public void setSpacingAfter( int value );

    public void setAlignment( String alignment );

    public void setIndentationProperties( IIndentationProperties ind );

    public void setListProps( IListProperties listProps );

    /**
     * These typography flags have no setters in this interface, so through it they can only be
     * read.
     */
    public boolean isOverflowPunct();

    public boolean isAutoSpaceDE();

    public boolean isAutoSpaceDN();

    public boolean isMirrorIndents();

    public boolean isKinsoku();

    public String getFontAlignment();

    public void setFontAlignment( String alignment );

    public boolean isBidi();

    public void setSpacingLine( int value );

    public String getDivID();

    public String getCnfStyle();

    public boolean isAdjustRightInd();

    public boolean hasSpacingProperties();

    public boolean isSaveSectionDescription();

    public void setPageBreakBefore( boolean pageBreakBefore );

    public void setWordWrapped( boolean wordWrapped );

    public void setWidow( boolean widow );

    public void setKeepWithNext( boolean keepWithNext );

    public void setKeepOnPage( boolean keepOnPage );

    public void setKeepLines( boolean keepLines );

    public void setVertical( boolean isVertical );

    public void setVerticalAlignment( String verticalAlignment );

    public boolean isBackward();

    public void setBackward( boolean backward );

    /**
     * Takes the concrete Shading class while getShading returns IShading, the same split as in
     * ICharacterProperties.
     */
    public void setShading( Shading shading );

    public boolean isBreakBefore();

    public boolean isBreakAfter();

    public void setBreakBefore( boolean breakBefore );

    public void setBreakAfter( boolean breakAfter );

    public Boolean getBreakAfter();

    public Boolean getBreakBefore();

    public void setDropCap( String dropCap );

    public void setContextualSpacing( boolean contextualSpacing );

    public boolean isContextualSpacing();

    public Boolean getContextualSpacing();

    /**
     * Public and throwing the checked CloneNotSupportedException, so callers must catch or declare
     * it; Object.clone throws that exception for objects that are not Cloneable, and every
     * implementation is Cloneable through this interface.
     */
    public Object clone() throws CloneNotSupportedException;

    public void setSpacingLineRule( String spacingLineRule );

    public Boolean getVertical();

    public Boolean getBackward();

}
