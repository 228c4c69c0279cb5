/*
 * Models a drawable slide shape with text, built from a parsed XML element tree. init() runs once
 * and pulls placeholder identity, frame, geometry, insets, paragraphs and style from the children,
 * then registers the shape with its group and, on layouts and masters, with the owning slide.
 * Later reads fill in missing values from a prototype placeholder: the layout for a slide, the
 * master for a layout. Size, text anchor and paragraph formatting are resolved lazily on first
 * access and guarded by bound flags, so they run once. Text getters trigger paragraph binding
 * before returning paragraphs or string builders.
 */
package org.apache.poi.xslf.usermodel;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.qo.android.quickpoint.painter.PainterUtil;
import com.qo.android.utils.QOSerializableStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.xslf.PPTXTags;
import org.apache.poi.xslf.model.Color;
import org.apache.poi.xslf.model.Fill;
import org.apache.poi.xslf.model.GradientFill;
import org.apache.poi.xslf.model.GroupFill;
import org.apache.poi.xslf.model.ShapeFrame;
import org.apache.poi.xslf.model.ShapeGeom;
import org.apache.poi.xslf.model.ShapeNames;
import org.apache.poi.xslf.model.ShapeProperties;
import org.apache.poi.xslf.model.ShapeUtils;
import org.apache.poi.xslf.model.SolidFill;
import org.apache.poi.xslf.roundtrip.XSLFRoundtripHolderObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Represents a shape that can hold a text
 */
public abstract class AbstractShape extends XSLFRoundtripHolderObject{
    /**
     * Style categories returned by getStyleIndex; bindParagraphProperties uses them to pick which
     * master level properties to inherit.
     */
    private final static int STYLE_TITLE =0;
    private final static int STYLE_BODY = 1;
    private final static int STYLE_OTHER = 5;
    private final static int STYLE_HEADER_AND_FOOTERS = 6;
    
    /**
     * Placeholder type used when a ph element has no type attribute, so a typeless placeholder
     * still has a non-null phType. getStyleIndex then classes it as STYLE_BODY.
     */
    private static final String DEFAULT_PH_TYPE = "default";
    
    // it is a sign of default text size, if no text size is specified in master
    private static final float DEFAULT_TEXT_SIZE = 18; 
    
    /**
     * Created lazily by getMultiShapes and kept for later calls.
     */
    private AutoMultipleShape autoShape = null;
    /**
     * Indicates if shape should be drawn
     */
    private boolean isVisible = false;
    
    /**
     * Anchor attribute from the body properties; stays null until set there or inherited from the
     * prototype in bindShapeTextProperties.
     */
    private String textVerticalAlign;
    /**
     * Insets reserved around the text block.
     */
    private int insetsLeft = 90000; // default value
    /**
     * Overwritten in init only by the matching body-properties attribute; missing attributes keep
     * these defaults.
     */
    private int insetsRight = 90000;
    private int insetsTop = 46800;
    private int insetsBottom = 46800;
    
    /**
     * List that contains paragraphs within one shape.
     * Paragraphs could go in few lines.
     */
    private List<IParagraph> para;
    
    /**
     * List of indents for each paragraph in shape
     */
   private List<Integer> paraIndents;
    
    /**
     * List that contains string builders for paragraphs.
     */
    private List<QOSerializableStringBuilder> sb;
    
    /**
     * Frame in the same units as ShapeFrame. bindSize may replace these with the prototype's frame
     * and rescale them into group coordinates, so read them through the getters.
     */
    protected int x;
    protected int y;
    protected int height;
    protected int width;
    
    // flip values
    private boolean isHorizontalFlip;
	private boolean isVerticalFlip;
	private int rotation;
    
    /**
     * prototypeSizeBound is also set by init when the shape has its own frame, so that frame is
     * never replaced by the prototype's. groupSizeBound ensures the group transform is applied
     * only once.
     */
    private boolean prototypeSizeBound = false;
    private boolean groupSizeBound = false;
    private boolean isShapeTextPropsBound = false;
    // shape id and shape name in slide
    private int shapeId;
    private String shapeName;
    
    /**
     * Placeholder idx and type from the ph child; both stay null for a shape that is not a
     * placeholder.
     */
    private String shapeIdx;
    private String phType;
    
	protected transient ShapeDrawable shapeDrawable;
	/**
	 * Gradient shaders, computed on first request and reused afterwards.
	 */
	private transient Vector<Shader> shaders = null;

    /**
     * True when the shape properties contain a group-fill child; getFill then takes the enclosing
     * group's fill.
     */
    private boolean inheritFillFromGroup = false;
    private int borderWidth = -1;
    private int borderStyle = -1;
    
    private int shapeType = -1;
    /**
     * Adjustment values from the preset geometry; left empty if the shape has none.
     */
    private Vector<String> adj = new Vector<String>();
    
    /**
     * Shape properties of this shape.
     */
    protected ShapeProperties shapeProperties;
    protected Style style;
    
    /**
     * Enclosing group, if any
     */
    protected AbstractShapeGroup shapeGroup;
    /**
     * Nearest enclosing slide, layout or master, found by initParents.
     */
    private AbstractSlide abstractSlide;

    /**
     * Paragraph props don't bind by default
     */
    private boolean isParagraphPropsBound = false;
    
    /**
     * Level paragraph properties keyed by paragraph level; a later entry for the same level
     * replaces the earlier one.
     */
    private HashMap<Integer, LevelParagraphProperties> levelParProperties;
    
    public AbstractShape(XmlPullParser xpp) {
		super(xpp);
		
		para = new ArrayList<IParagraph>();
		paraIndents = new ArrayList<Integer>();
		sb = new ArrayList<QOSerializableStringBuilder>();
		levelParProperties = new HashMap<Integer, LevelParagraphProperties>();
	}

    /**
     * Each child is tested against every case rather than as an either/or chain, so one child may
     * match several branches. initParents must run first because the visibility and registration
     * steps at the end read abstractSlide and shapeGroup.
     */
    @Override
    public void init() throws StorageException{
        initParents();

        if(m_children != null){
            for (XPOIStubObject o : m_children){
                // A ph child marks the shape as a placeholder. idx is kept only when present, and
                // the type falls back to DEFAULT_PH_TYPE.
                if(o.getFullName() != null && o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "ph"))){
                    if (o.hasAttribute("idx")){
                        String idx = o.getAttribute("idx");
                        if(idx != null){
                            shapeIdx = idx;                            
                        }
                    }
                    phType = DEFAULT_PH_TYPE;                    
                    if(o.hasAttribute("type")){
                        String type = o.getAttribute("type");
                        if(type != null){
                            phType = type;
                        } 
                    }
                }
                if(o instanceof LevelParagraphProperties){
                	LevelParagraphProperties pPr = (LevelParagraphProperties)o;
                	this.setLevelParProperties(pPr.getParagraphLevel(), pPr);
                }                
                if(o instanceof ShapeNames){
                    ShapeNames names = (ShapeNames)o;
                    shapeId = names.getShapeId();
                    shapeName = names.getShapeName();                    
                }
                if(o instanceof ShapeProperties){
                    shapeProperties = (ShapeProperties)o;
                    borderStyle = shapeProperties.getBorderStyle();
                    borderWidth  = shapeProperties.getBorderWidth();
                    
                    if (o.getChildren() != null){
                        for(XPOIStubObject obj : o.getChildren()){
                            // An explicit frame fixes position and size and sets
                            // prototypeSizeBound, so bindSize will not take them from the
                            // prototype.
                            if(obj instanceof ShapeFrame){
                                ShapeFrame frame = (ShapeFrame)obj;

                                x = frame.getX();
                                y = frame.getY();
                                width = frame.getWidth();
                                height = frame.getHeight();
                                prototypeSizeBound = true;
                                
                                isHorizontalFlip = frame.isHorizontalFlip();
                    			isVerticalFlip = frame.isVerticalFlip();
                    			rotation = frame.getRotation();
                            }
                            if (obj instanceof ShapeGeom){
                            	ShapeGeom geom = (ShapeGeom)obj;
                            	String type = geom.getShapeTypeString();
                            	shapeType = ShapeUtils.getShapeTypeByString(type);
                            	adj = geom.getAdjustmentValues();
                            }
                            if (obj instanceof GroupFill){
                                inheritFillFromGroup = true;
                            }
                        }
                    }
                }
                // Body properties: each inset replaces its default only when the attribute is
                // present. A non-numeric value makes parseInt throw a NumberFormatException out of
                // init.
                if (o.getFullName() != null && o.getFullName().equals(PPTXTags.PPT_BODY_PROPERTIES_NAME)){
                	String lIns = o.getAttribute("lIns");
                	if (lIns != null){
                		insetsLeft = Integer.parseInt(lIns);
                	}
                	String rIns = o.getAttribute("rIns");
                	if (rIns != null){
                		insetsRight = Integer.parseInt(rIns);
                	}
                	String tIns = o.getAttribute("tIns");
                	if (tIns != null){
                		insetsTop = Integer.parseInt(tIns);
                	}
                	String bIns = o.getAttribute("bIns");
                	if (bIns != null){
                		insetsBottom = Integer.parseInt(bIns);
                	}
                	
                	String anc = o.getAttribute("anchor");
                	if (anc != null){
                		textVerticalAlign = anc;
                	}
                }                
                if(o instanceof IParagraph){
                    Paragraph p = (Paragraph)o;
                    para.add(p);
                }
                if(o instanceof Style){
                    style = (Style)o;
                }
            }
        }
        
        // Shapes that are not placeholders are drawn anywhere. Placeholders are drawn only when
        // they sit directly on a Slide, so layout and master placeholders are not drawn
        // themselves.
        if(phType == null || abstractSlide instanceof Slide ){
            // if we don't have placeholder tag - it is a regular subj, just visible
            isVisible = true;
        }
        clear();
        // Registration happens after parsing, so the group receives a fully initialised shape.
        if (shapeGroup != null){
            shapeGroup.addShape(this);
        }
        // Layout and master placeholders register themselves on their slide, using the same keys
        // that getPrototype later uses to look them up: footer, date and slide-number placeholders
        // by type, all others by idx.
        if (!(abstractSlide instanceof Slide) && phType != null){
       	 if("ftr".equals(phType) || "dt".equals(phType) || "sldNum".equals(phType)){
                abstractSlide.setPlaceholderByType(phType, this);
            } else {
                abstractSlide.setPlaceholderByIdx(shapeIdx, this);
            }
        }
    }
    
    /**
     * Walks up the parent chain. The first group met is the nearest one, and later groups do not
     * replace it. The walk stops at the first slide-like ancestor; without one, abstractSlide
     * stays null.
     */
    private void initParents(){
        //Get parent's elements. Used Parent because may be more than one layer of group palcing        
        XPOIStubObject container = this.getParent();
        while(container != null){
            if(container instanceof AbstractShapeGroup){
                if (shapeGroup == null){
                    shapeGroup = (AbstractShapeGroup)container;
                }
            } else if(container instanceof AbstractSlide){
                this.abstractSlide = (AbstractSlide)container;
               return;
            }
            container = container.getParent();        
        }
    }

    /**
     * Inherits only the text anchor, and only when this shape has none. Calling
     * getTextVerticalAlign on the prototype may in turn bind the prototype against its own
     * prototype.
     */
    public void bindShapeTextProperties(){    	
    	AbstractShape prototype = this.getPrototype();
    	if(prototype != null && prototype.getTextVerticalAlign()!=null && this.textVerticalAlign == null){
    		this.textVerticalAlign = prototype.getTextVerticalAlign();
    	}
    	isShapeTextPropsBound = true;
    }

    /**
     * Resolves each paragraph's formatting by layering sources. setParagraphProperties and
     * setCharacterProperties only fill values still unset, so the first source applied wins: the
     * paragraph's own values, then the prototype's level properties, then the master's title,
     * body, other or header/footer level properties. The order of calls below is therefore the
     * precedence order.
     */
    public void bindParagraphProperties(){    	
        AbstractShape prototype = this.getPrototype ( );
        String type = this.getPhType ();
        int style = this.getStyleIndex ( type );
        int size = para.size ();
        for ( int c = 0; c < size; c++ ){
            IParagraph p = para.get ( c );
            AbstractShape masterSlide = null;
            // For footers, dates and slide numbers, the master-level values come from the
            // prototype's own prototype, which is the master placeholder when this shape is on a
            // slide.
            if(prototype != null && style == STYLE_HEADER_AND_FOOTERS){
            	masterSlide = prototype.getPrototype();
            }
            if(p instanceof Paragraph){
                int paraLevel = 0;
                Paragraph paragraph = (Paragraph)p;
                // The paragraph level defaults to 0 when the paragraph has no properties set; it
                // selects which level properties are read from each source.
                if(paragraph.isParagraphPropertiesSet()){
                    paraLevel = ((ParagraphProperties)paragraph.getProps()).getParaLevel();
                }
                new LevelParagraphProperties();
                // When the paragraph properties are not LevelParagraphProperties, this fresh
                // object gathers only inherited character values; applyFontProperties then pushes
                // them into every run.
                CharacterRunProperties cProp = new CharacterRunProperties();
                ParagraphProperties pPr;
                if(paragraph.getProps() instanceof LevelParagraphProperties){
                    pPr = (ParagraphProperties)paragraph.getProps();
                    cProp = (CharacterRunProperties)paragraph.getProps().getCharacterProperties();
                }else{
                    pPr = (ParagraphProperties)paragraph.getProps();
                }
     
                // Captured before inheritance, because a master noBullet is forced onto the target
                // and would otherwise hide a bullet set on the slide.
                boolean bulletInSlide = pPr.isBullet ();
                LevelParagraphProperties masterTitleProperties = this.getSlideMaster ().getTitleLevelProperties ( paraLevel );
                LevelParagraphProperties masterParagraphProperties = this.getSlideMaster ().getBodyLevelProperties ( paraLevel );
                LevelParagraphProperties masterOtherProperties;
                // Shapes that are not placeholders, with type null, take "other" defaults from the
                // presentation rather than from the master.
                if(type == null){
                    masterOtherProperties = this.getSlide ().getPresentation ().getDefaultLevelProperties ( paraLevel );
                }
                else{
                    masterOtherProperties = this.getSlideMaster ().getOtherLevelProperties ( paraLevel );
                }
                LevelParagraphProperties masterHeaderAndFooterProps = null;               
                if(style == STYLE_HEADER_AND_FOOTERS && masterSlide != null){
                	masterHeaderAndFooterProps = masterSlide.getLevelParProperties ( paraLevel );
                }
                
               // The prototype's level properties are skipped for STYLE_OTHER shapes. Since the
               // branches below run afterwards, the prototype's values win over the master's for
               // any field both set.
               if(prototype != null && style != STYLE_OTHER && prototype.getLevelParProperties ( paraLevel )!=null){
            	   setParagraphProperties ( pPr, prototype.getLevelParProperties ( paraLevel ));
            	   setCharacterProperties(cProp, prototype.getLevelParProperties ( paraLevel ).getCharacterProps() );
               }
               //priorities from tempalates:
               if (prototype != null && style == STYLE_TITLE){ //title
                   if(masterTitleProperties != null){
                	   setParagraphProperties ( pPr, masterTitleProperties );
                	   setCharacterProperties(cProp, masterTitleProperties.getCharacterProps());
                   }
               } else if(prototype != null && style == STYLE_BODY) { //body
                	 if(masterParagraphProperties != null){
                		 setParagraphProperties ( pPr, masterParagraphProperties );
                		 setCharacterProperties(cProp, masterParagraphProperties.getCharacterProps());
                	 }
               } else if(style == STYLE_OTHER){//other
            	   if(masterOtherProperties != null){
                       setParagraphProperties ( pPr, masterOtherProperties );
                       setCharacterProperties(cProp, masterOtherProperties.getCharacterProps());
            	   }
               } else if(style == STYLE_HEADER_AND_FOOTERS){ //header/dt/sl_num
            	   if(masterHeaderAndFooterProps != null){
                	   setParagraphProperties ( pPr, masterHeaderAndFooterProps );
                	   setCharacterProperties(cProp, masterHeaderAndFooterProps.getCharacterProps());
                   }
               }
               //setting bullet property if it is set in slide and not set in slideMaster
               if(bulletInSlide && pPr.isNoBullet()){
            	   pPr.setNoBullet ( false );
               }
               paragraph.setProps ( pPr );
               applyFontProperties(p, cProp);
            }
        }
        // Numbering runs after every paragraph has its final bullet settings, because the counters
        // depend on neighbouring paragraphs.
        applyAutoNumbering();
        isParagraphPropsBound =true;
    }
   
    /**
     * Copies each attribute from source only when target lacks it, and spacing values carry their
     * percent flag with them. The exception is noBullet: a source with noBullet always forces it
     * on the target. The bullet is copied only if the target has neither a bullet nor noBullet.
     */
    public void setParagraphProperties( ParagraphProperties target,  ParagraphProperties source ) {
        if ( source.isAlignment () && !target.isAlignment () ) {
            target.setAlignment ( source.getAlignment () );
        }
        if ( source.isIndent () && !target.isIndent () ) {
            target.setIndentAttribute ( source.getIndentAttribute () );
        }
        if ( source.isMarginLeft () && !target.isMarginLeft () ) {
            target.setMarginLeftAttribute ( source.getMarginLeftAttribute () );
        }
        if ( source.isSpacingAfter () && !target.isSpacingAfter () ) {
            target.setSpacingAfter ( source.getSpacingAfter () );
            target.setAfterPercents ( source.isAfterInPercents () );
        }
        if ( source.isSpacingBefore () && !target.isSpacingBefore () ) {
            target.setSpacingBefore ( source.getSpacingBefore () );
            target.setBeforePercents ( source.isBeforeInPercents () );
        }
        if ( source.isSpacingLine () && !target.isSpacingLine () ) {
            target.setSpacingLine ( source.getSpacingLine () );
            target.setSpacingPercents ( source.isSpacingInPercents () );
            }
        if ( source.isParaLevel () && !target.isParaLevel () ) {
            target.setParaLevel ( source.getParaLevel () );
        }
        if ( source.isNoBullet () ) {
            target.setNoBullet ( true );
        }
        if ( source.isBullet () && !target.isBullet () && !target.isNoBullet ()) {
            target.setBullet ( new Bullet(source.getBullet()) );
        }
    }
    
    /**
     * Text attributes are copied when the target's value is null, and font size when the target's
     * is 0. Boolean attributes use the target's set-properties bit mask: any flag not explicitly
     * set takes the source's value, even false.
     */
    public void setCharacterProperties( CharacterRunProperties target,  CharacterRunProperties source ) {
        // setting properties which are not bound:        
        if (source.getStringUnderline() != null && target.getStringUnderline() == null){
            target.setStringUnderline(source.getStringUnderline());
        }
        if (source.getStringVerticalAlign() != null && target.getStringVerticalAlign() == null){
            target.setStringVerticalAlign(source.getStringVerticalAlign());
        }
        if (source.getStringFontName() != null && target.getStringFontName() == null){
            target.setStringFontName(source.getStringFontName());
        }
        if (source.getFontColor() != null && target.getFontColor() == null){
            target.setFontColor(source.getFontColor());
        }
        if (source.getFloatFontSize() > 0 && target.getFloatFontSize() == 0){
            target.setFloatFontSize(source.getFloatFontSize());
        }
                
        byte targetFontProps = target.getSettedProps();
        // bold
        if((CharacterRunProperties.MASK_BOLD & targetFontProps)== 0){
            target.setBooleanBold(source.isBooleanBold());
        }
        //all caps
        if((CharacterRunProperties.MASK_CAPS & targetFontProps) == 0){
            target.setBooleanCaps(source.isBooleanCaps());
        }
        //double strike
        if((CharacterRunProperties.MASK_DOUBLE_STRIKE & targetFontProps) == 0){
            target.setBooleanDoubleStrike(source.isBooleanDoubleStrike());
        }
        // Italic
        if((CharacterRunProperties.MASK_ITALIC & targetFontProps) == 0){
            target.setBooleanItalic(source.isBooleanItalic());
        }
        //strike
        if((CharacterRunProperties.MASK_SINGLE_STRIKE & targetFontProps) == 0){
            target.setBooleanStrike(source.isBooleanStrike());
        }
        //small caps
        if((CharacterRunProperties.MASK_SMALL_CAPS & targetFontProps) == 0){
            target.setBooleanSmallCaps(source.isBooleanSmallCaps());
        }
    }
    /**
     * Assigns each auto-numbered bullet a zero-based counter per paragraph level. For example,
     * three level-0 paragraphs of one type with startAt 1 get counters 0, 1 and 2. A change of
     * type at a level restarts at 0, and a new positive startAt (such as 5) jumps to startAt-1,
     * here 4. Paragraphs without runs are skipped entirely.
     */
    private void applyAutoNumbering ( ) {
        ArrayList<Integer> autoNumLevels = new ArrayList<Integer>();
        ArrayList<Integer> autoNumTypes = new ArrayList<Integer>();
        boolean prevAutoNum = false;
        int currLevel = 0;
        int prevStartAt = 0;
        for( IParagraph p : para){
            Paragraph paragraph = (Paragraph)p;            
            if(paragraph.getRuns ().size () > 0){
                ParagraphProperties props = (ParagraphProperties)paragraph.getProps();
                boolean currAutoNum = false;
                if ( props.isBullet () && props.getBullet ().isAutoNum () ) {
                    currAutoNum = true;
                    int startAt = props.getBullet ().getAutonumStartAt ();

                    int type = props.getBullet ().getAutonumType ();
                    // Grows both per-level lists so the current level has a slot. -1 marks a level
                    // with no type yet, so the first numbered paragraph there always starts at 0.
                    while ( autoNumLevels.size () <= props.getParaLevel () ) {
                        autoNumLevels.add ( 0 );
                        autoNumTypes.add ( -1 );
                    }
                    Integer level = autoNumLevels.get ( props.getParaLevel () );
                    if ( autoNumTypes.get ( props.getParaLevel () ) != props.getBullet ().getAutonumType () ) {
                        level = 0;
                    }
                    if ( prevStartAt != startAt && startAt > 0 ) {
                        level = startAt - 1;
                    }
                    prevStartAt = startAt;
                    props.getBullet ().setAutonumCounter ( level );
                    // Returning to a shallower level resets the counters of deeper levels, so a
                    // later sub-list restarts from 0.
                    while ( props.getParaLevel () < currLevel ) {
                        if ( currLevel < autoNumLevels.size () ) {
                            autoNumLevels.set ( currLevel, 0 );
                        }
                        currLevel -= 1;
                    }
                    autoNumLevels.set ( props.getParaLevel (), level + 1 );
                    autoNumTypes.set ( props.getParaLevel (), type );
                    currLevel = props.getParaLevel ();
                    prevAutoNum = true;
                }
                // A paragraph without auto-numbering at the same level as the last numbered one
                // ends the list and resets that level's counter.
                if ( !currAutoNum && prevAutoNum && currLevel == props.getParaLevel () ) {
                    autoNumLevels.set ( currLevel, 0 );
                    currLevel = props.getParaLevel ();
                    prevAutoNum = false;
                }
            }
        }

    }
    /**
     * Fills unset run properties from the resolved character properties. Values a run sets itself
     * are kept.
     */
    private void applyFontProperties(IParagraph p, CharacterRunProperties properties){
        List<ICharacterRun> runs = p.getRuns();
        for(ICharacterRun run : runs){
            CharacterRunProperties currProperties = (CharacterRunProperties)run.getProps();
            this.setCharacterProperties( currProperties, properties);
        }
    }
    /**
     * Maps a placeholder type to a style category: ctrTitle and title give STYLE_TITLE; ftr, dt
     * and sldNum give STYLE_HEADER_AND_FOOTERS; any other non-null type, including "default",
     * gives STYLE_BODY; null gives STYLE_OTHER.
     */
    public int getStyleIndex(String type){
        int style = STYLE_OTHER;
        if("ctrTitle".equals(type) || "title".equals(type)){
            style = STYLE_TITLE;
        } else if("ftr".equals(type) || "dt".equals(type)|| "sldNum".equals ( type )){
            style = STYLE_HEADER_AND_FOOTERS;
		} else if (type != null){
            style = STYLE_BODY;
        } 
        return style;
    }

    public int getLeftInset(){
        return insetsLeft;
    }
    public int getRightInset(){
        return insetsRight;
    }
    public int getTopInset(){
        return insetsTop;
    }
    public int getBottomInset(){
        return insetsBottom;
    }
    
    /**
     * Binds against the prototype on the first call, so the result may come from the layout or
     * master.
     */
    public String getTextVerticalAlign(){
    	if(!isShapeTextPropsBound)
    		this.bindShapeTextProperties();
    	return textVerticalAlign;
    }
    /**
     * @return reference to current slide
     */
    public AbstractSlide getSlide(){
        return abstractSlide;
    }

    /**
     * @return shape ID
     */
    public int getShapeId(){
        return shapeId;
    }
    /**
     * @return shape Name
     */
    public String getShapeName(){
        return shapeName;
    }
    /**
     * @return - shape Idx
     */
    public String getShapeIdx(){
        return shapeIdx;
    }
    /**
    * @return string builders for the paragraphs of current shape
    */
    public List<QOSerializableStringBuilder> getStringBuilders(){
    	// Builders are built once and cached. Later calls return the same list, even if the
    	// paragraphs have changed since.
    	if(!isParagraphPropsBound)
    		this.bindParagraphProperties();
        if(sb.size() == 0){
            int paraSize = para.size();
            for (int i=0; i<paraSize; i++){
                // Flag bit 2 marks the first paragraph and bit 1 the last, so a shape with one
                // paragraph passes 3.
                int flag = 0;
                if (i == 0){
                    flag |= 2;
                }
                if (i == paraSize-1){
                    flag |= 1;
                }
                // With no style font colour this falls back to -16777216, which is 0xFF000000:
                // opaque black as an Android ARGB int.
                int i1 = this.getFontColor()!=null?this.getFontColor().getValue():-16777216;
                sb.add(ShapeUtils.getStringBuilder(para.get(i), DEFAULT_TEXT_SIZE, flag, i1));
            }
        }
        return sb;
    }
    /**
     * 
     * @return List of indents of paragraphs; only justified paragraphs get a non-zero indent
     */
    public List<Integer> getParagraphIndents(){
    	// Computed once and cached. The indent attribute falls back to the left margin when it is
    	// 0, then is zeroed unless the alignment is "just". A justified paragraph with indent
    	// -342900 yields 342900.
    	if(paraIndents.size() == 0){
	    	int paraSize = para.size();
	        for(int i=0; i<paraSize; i++){
	        	ParagraphProperties pProps = (ParagraphProperties)para.get(i).getProps();	        	
	        	String align = pProps.getAlignment();
	        	int indentAttr = pProps.getIndentAttribute();
	        	if(indentAttr == 0){
	        		indentAttr = pProps.getMarginLeftAttribute();
	        	}
	        	if (align == null || !align.equals("just")){
	        		indentAttr = 0;
	            } 
		        paraIndents.add(Math.abs(indentAttr));
	        }
    	}    	
        return paraIndents;
    }
    /**
     * A slide or layout returns its master. Any other container is cast to SlideMaster directly,
     * and a null container returns null.
     */
    public SlideMaster getSlideMaster() {
        if(abstractSlide instanceof Slide){
            Slide slide = (Slide)abstractSlide;
            return slide.getSlideMaster();
        }
        if(abstractSlide instanceof SlideLayout){
            SlideLayout slideLayout = (SlideLayout)abstractSlide;
            return slideLayout.getSlideMaster();
        }
        return (SlideMaster)abstractSlide;
    }
   
    /**
     * Each shape will have prototype from layout or master, if apply. It does not matter what
     * there is IN prototype, but it matters, how paragraphs are properties refers to it. 
     * @return linked placeholder shape from layout or master
     */
    public AbstractShape getPrototype(){
        // Only placeholders have prototypes. A slide looks in its layout and a layout in its
        // master, using type for footer, date and slide-number placeholders and idx otherwise,
        // matching the keys init registers. Shapes on a master get null.
        AbstractShape prototype = null;
        if(phType != null){
            if(abstractSlide instanceof Slide){
                Slide slide = (Slide)abstractSlide;
                SlideLayout layout = slide.getSlideLayout();
                if ("ftr".equals(phType) || "dt".equals(phType)|| "sldNum".equals ( phType )){
                    prototype = layout.getPlaceholderByType ( phType );
                } else {
                    prototype = layout.getPlaceholderByIdx ( shapeIdx );
                }
            } else if(abstractSlide instanceof SlideLayout){
                SlideLayout slideLayout = (SlideLayout)abstractSlide;
                SlideMaster master = slideLayout.getSlideMaster();
               if ("ftr".equals(phType) || "dt".equals(phType)|| "sldNum".equals ( phType )){
                    prototype = master.getPlaceholderByType ( phType );
                } else {
                    prototype = master.getPlaceholderByIdx(shapeIdx);
                }
            }
        }
        return prototype;
    }
    
    /**
     * Size binding runs in two steps, each at most once. First, the prototype's frame is taken if
     * the shape had none. Then the frame is mapped from the group's child space: for example,
     * child origin 0, group x 1000 and scale 2 turn x 100 into 1200 and width 50 into 100. The
     * guard flag keeps repeated getter calls from scaling again.
     */
    private void bindSize(){
		if(!prototypeSizeBound){
			// retrieving size desc from the prototype
			AbstractShape prototype = this.getPrototype();
			if(prototype != null){
			    x = prototype.getX();
			    y = prototype.getY();
			    width = prototype.getWidth();
			    height = prototype.getHeight();
			}
			prototypeSizeBound = true;
		}
		if (!groupSizeBound ) {
			if(shapeGroup instanceof ShapeGroup){
				// binding size within group coordinates,
				int dx = x - shapeGroup.getChildX() ;
				int dy = y - shapeGroup.getChildY() ;
				x = shapeGroup.getX() + ( int ) ( dx * shapeGroup.getChildScaleX() );
                y = shapeGroup.getY() + ( int ) ( dy * shapeGroup.getChildScaleY() );
				width = (int) (width*shapeGroup.getChildScaleX());
				height = (int)(height*shapeGroup.getChildScaleY());
			}
			groupSizeBound = true;
		}
	}

    /**
     * @return shape x coordinate
     */
    public int getX(){
    	// Every frame getter goes through bindSize, so the first call fixes the final coordinates.
    	bindSize();    	
        return x;
    }
   
    /**
     * @return shape y coordinate
     */
    public int getY(){
    	bindSize();    	
        return y;
    }
  
    /**
     * @return shape width.
     */
    public int getWidth(){
    	 bindSize();        
        return width;
    }

    /**
     * @return shape height.
     */
    public int getHeight(){
    	bindSize();    	
        return height;
    }
    
    /**
     * Resolution order: the group fill when inherited; otherwise the shape's own fill, then the
     * prototype's, then the style's. The result may be null.
     */
    public Fill getFill(){
    	Fill fill;    	
    	// check group fill
		if (inheritFillFromGroup){
			fill = shapeGroup.getFill();
		} else {			
		
			fill = shapeProperties.getFill();
		    
		    AbstractShape prototype = this.getPrototype();
		    
		    if(prototype != null && prototype.getFill() != null && fill == null){
		        fill = prototype.getFill();
		    }
		    
		    if(fill == null && style != null){
		        fill = style.getFill();
		    }
		    
		}
    	return fill;
    }
    
    public Vector<Shader> getGradientShaders(){
    	Fill gradFill = this.getFill();
    	// Shaders are built only for a gradient fill and only on the first call. A shape whose
    	// fill is not a gradient returns the cached value, which may be null.
    	if (gradFill instanceof GradientFill && shaders == null){
    		shaders = PainterUtil.getShaders((GradientFill)gradFill, 21600, 21600);
    	}
    	return shaders;
    }
    
    /**
     * The shape's own line fill counts only when a line element exists. Otherwise it falls back to
     * the prototype's, then to the style's.
     */
    public Fill getLineFill(){
        Fill fill = null;
        if(shapeProperties.getLine() != null){
            fill = shapeProperties.getLineFill();
        }
        AbstractShape prototype = this.getPrototype();
        if(prototype != null && prototype.getLineFill() != null && fill == null){
            fill = prototype.getLineFill();
        }
        if (fill==null && style != null){
        	fill =  style.getLineFill();
        }
        return fill;
    }
    
    public Color getFontColor(){
    	Color color = null;
    	if (style != null){
    		color = style.getFontColor();
    	}
    	return color;
    }
    
    /**
     * Throws IllegalStateException unless the resolved fill is a SolidFill.
     */
    @Deprecated
    public int getShapeColor(){
        if (!(this.getFill() instanceof SolidFill))throw new IllegalStateException();
        SolidFill solidFill = (SolidFill)this.getFill();
        return solidFill.getColorValue();
    }
    
    @Deprecated
    public int getBorderColor(){
        if (!(this.getLineFill() instanceof SolidFill))throw new IllegalStateException();
        SolidFill solidFill = (SolidFill)this.getLineFill();
        return solidFill.getColorValue();
    }
    
    public int getBorderWidth(){
        return borderWidth;
    }
    
    public int getBorderStyle(){
        return borderStyle;
    }
    
    public int getShapeType(){
    	return shapeType;
    }
    
    public AutoMultipleShape getMultiShapes(){
    	if (autoShape == null){
    		autoShape = new AutoMultipleShape(this);
    	}
    	return autoShape;
    }
    
    public Vector<String> getAdjustmentValues(){
    	return adj;
    }
    
    /**
     * Returns dimensions of this anchor in integer dimensions
     * @return The dimensions of this anchor
     */
    public Rect getAnchor() {
        // Rounds the float anchor outward so the integer rectangle covers it fully.
        RectF anc = getAnchor2D();
        Rect rect = new Rect();
        anc.roundOut(rect);
        return rect;
    }
    
    public RectF getAnchor2D(){        
    	// Divides by 12700 EMU per point, with integer division before the float conversion, so
    	// 127000 becomes 10 and any fraction is dropped.
    	return new RectF(getX()/12700, getY()/12700,(getX()+getWidth())/12700, (getY()+getHeight())/12700);
    }
    
    public List<IParagraph> getParagraphs(){
    	if(!isParagraphPropsBound)
    		this.bindParagraphProperties();
    	return para;
    }
    
    public void setLevelParProperties(int level, LevelParagraphProperties pPr){
    	// Any earlier entry for the same level is replaced.
    	levelParProperties.put(new Integer(level), pPr);
    }
    public LevelParagraphProperties getLevelParProperties(int level){
    	return levelParProperties.get(new Integer(level));
    }

    public String getPhType(){
        return phType;
    }
    
    /**
	 * @return flip of current shape
	 */
	public boolean isHorizontalFlip() {
		return isHorizontalFlip;
	}
	/**
	 * @return flip of current shape
	 */
	public boolean isVerticalFlip() {
		return isVerticalFlip;
	}
    
    /**
     * @return Shape properties
     */
    public ShapeProperties getShapeProperties(){
        return shapeProperties;
    }

    /**
	 * @return rotation of the shape
	 */
	public int getRotation() {
		return rotation;
	}
	/**
     * Method that determines whether shape is visible in canvas.
     * @param clip clip rectangle in points
     * @return true if the shape is drawable and intersects the clip
     */
    public boolean isVisible(Rect clip){
        // False for hidden placeholders. Otherwise the frame is converted to points the same way
        // as getAnchor2D and tested for overlap with the clip. Edges that touch count as overlap:
        // a shape ending at x 100 is visible for a clip whose left is 100.
        boolean visible = false;
        if(isVisible){
        	int x0 = getX()/12700;
        	int y0 = getY()/12700;
        	int x1 = (getX()+getWidth())/12700;
        	int y1 = (getY()+getHeight())/12700;
            if ((x0 > clip.right || x1 < clip.left) || (y0 > clip.bottom || y1 < clip.top)){
                visible = false;
            }
            else {
               visible = true;
            }
        }
        
        return visible;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void prepareContent(){};
}
