/*
 * Models one style definition read from XML. init copies the type, the styleId and any child
 * paragraph or character properties, then registers the style with its StyleManager by type. The
 * combine methods merge properties field by field: the first argument wins wherever it has a
 * value, and the second fills the gaps. The instance versions put this style's properties on the
 * winning side.
 */
package org.apache.poi.xwpf.model;

import com.qo.android.quickword.QWUtils;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class Style extends XPOIStubObject
{
	/**
	 * Type strings matched against the type attribute, plus the name and id that DefaultStyle
	 * assigns itself.
	 */
	public static String PARAGRAPH = "paragraph";
	public static String CHARACTER = "character";
	public static String TABLE = "table";
	public static String NUMBERING = "numbering";
	public static String DEFAULT_STYLE = "defaultStyle";
	public static String NORMAL_STYLE = "Normal";
	
	protected String m_styleId;
	protected String m_type;
	protected String m_name;
	protected String m_basedOn;
	protected String m_link;
	protected int m_uiPriority;
	protected boolean m_semiHidden;
	protected boolean m_unhideWhenUsed;
	protected boolean m_qFormat;
	/**
	 * Read once in the constructor from the default attribute; init does not refresh it.
	 */
	protected boolean isDefault =false;
	protected IParagraphProperties m_paragraphProperties;
	protected ICharacterProperties m_characterProperties;
	
	/**
	 * The registry that addToManager adds this style to.
	 */
	protected StyleManager m_manager;
	
	private IListProperties listProperties;
	
	/**
	 * Builds a style without a parser, with the same defaults as the parser constructor.
	 */
	public Style(StyleManager manager)
	{
		m_manager = manager;
		// A style is based on the default style until setBasedOn changes it; DefaultStyle sets
		// this to null.
		m_basedOn = Style.DEFAULT_STYLE;
		isDefault= this.hasAttribute("default");
	}
	
	public Style(XmlPullParser currentParser,StyleManager manager)
	{
		super(currentParser);
		m_manager = manager;
		m_basedOn = Style.DEFAULT_STYLE;
		isDefault= this.hasAttribute("default");
	}
	
	/**
	 * Order matters: properties are taken from the children before addToManager runs, and clear()
	 * runs last, after m_children has been read.
	 */
	public void init() throws StorageException
	{
		if (hasAttribute("type"))
			setType(getAttribute("type"));
		if (hasAttribute("styleId"))
			setStyleId(getAttribute("styleId"));
	
		if (m_children != null)
		{
			// If several children of one kind appear, the last one wins; a child implementing both
			// interfaces sets both kinds.
			for (XPOIStubObject o: m_children)
			{
				if (o instanceof IParagraphProperties)
					setParagraphProperties((IParagraphProperties)o);
				if (o instanceof ICharacterProperties)
					setCharacterProperties((ICharacterProperties)o);
			}
		}
		
		addToManager();
		clear();
	}

	/**
	 * Only styles of type paragraph or character are registered. Table, numbering and missing
	 * types are skipped, and the equals calls tolerate a null m_type.
	 */
	protected void addToManager()
	{
		if (Style.PARAGRAPH.equals(m_type))
		{
			m_manager.addParagraphStyle(this);
		}
		if (Style.CHARACTER.equals(m_type))
		{
			m_manager.addCharacterStyle(this);
		}
	}
	
	/**
	 * This style's paragraph properties win and the argument fills gaps. If either side is null,
	 * the other is returned as is, without copying. Example: this style has alignment center and
	 * the argument has left, so the result is center.
	 */
	public IParagraphProperties combineParagraphProperties(IParagraphProperties props)
	{
		IParagraphProperties afterCombining;
		
		IParagraphProperties paraProp = getParagraphProperties();
		if (paraProp == null)
		{
			afterCombining = props;
		}
		else if (props == null)
		{
			afterCombining = paraProp;
		}else
			afterCombining = combineParagraphProperties(paraProp,props);
		
		return afterCombining;
	}
	
	/**
	 * Both arguments must be non-null, since each field is read from both. Each field takes the
	 * child's value if it is set, else the parent's. Strings count as set when non-empty, and
	 * objects and Booleans when non-null. Spacing before and after count as set when above -1.
	 * Always returns a new XParagraphProperties.
	 */
	public static IParagraphProperties combineParagraphProperties(IParagraphProperties child , IParagraphProperties parent)
	{
		IParagraphProperties result = null;
		XParagraphProperties props = new XParagraphProperties();		
		props.setAlignment( QWUtils.stringIsNotEmpty(child.getAlignment()) ? child.getAlignment() : parent.getAlignment());
		props.setBackward(combineBoolean(child.getBackward(), parent.getBackward()));
		props.setBreakAfter(combineBoolean(child.getBreakAfter(), parent.getBreakAfter()));
		props.setBreakBefore(combineBoolean(child.getBreakBefore(), parent.getBreakBefore()));
		props.setDropCap(QWUtils.stringIsNotEmpty(child.getDropCap()) ? child.getDropCap() : parent.getDropCap());
		props.setFontAlignment(child.getFontAlignment()!= null ? child.getFontAlignment() : parent.getFontAlignment());
		props.setKeepLines(combineBoolean(child.getKeepLines(), parent.getKeepLines()));
		props.setKeepOnPage(combineBoolean(child.getKeepOnPage(), parent.getKeepOnPage()));
		props.setKeepWithNext(combineBoolean(child.getKeepWithNext(), parent.getKeepWithNext()));
		props.setPageBreakBefore(combineBoolean(child.getPageBreakBefore(), parent.getPageBreakBefore()));
		props.setShading((Shading)(child.getShading()!= null ? child.getShading() : parent.getShading()));
		// Example: a child spacingAfter of -1 with a parent value of 240 gives 240; a child value
		// of 0 gives 0, because zero counts as set.
		props.setSpacingAfter(child.getSpacingAfter() > -1 ? child.getSpacingAfter() : parent.getSpacingAfter());
		props.setSpacingBefore(child.getSpacingBefore() > -1? child.getSpacingBefore() : parent.getSpacingBefore());
		// Here only exactly -1 counts as unset.
		props.setSpacingLine(child.getSpacingLine() != -1? child.getSpacingLine() : parent.getSpacingLine());
		props.setSpacingLineRule(QWUtils.stringIsNotEmpty(child.getSpacingLineRule()) ? child.getSpacingLineRule() : parent.getSpacingLineRule());
		props.setContextualSpacing(combineBoolean(child.getContextualSpacing(), parent.getContextualSpacing()));
		props.setVertical(combineBoolean(child.getVertical(),parent.getVertical()));
		props.setVerticalAlignment(QWUtils.stringIsNotEmpty(child.getVerticalAlignment()) ? child.getVerticalAlignment() : parent.getVerticalAlignment());
		props.setWidow(combineBoolean(child.getWidow(), parent.getWidow()));
		props.setWordWrapped(combineBoolean(child.getWordWrapped(),parent.getWordWrapped()));
		// Indentation is taken whole from one side, not merged field by field.
		props.setIndentationProperties(child.getIndentationProperties() != null ? child.getIndentationProperties() : parent.getIndentationProperties());
		
		result = props;
		
		return result;
	}
	
	/**
	 * As with paragraphs, this style's character properties win over the argument. When both are
	 * non-null they are cast to XCharacterProperties, so other implementations throw
	 * ClassCastException.
	 */
	public ICharacterProperties combineCharacterProperties(ICharacterProperties props)
	{
		ICharacterProperties afterCombining;
		
		ICharacterProperties chr = getCharacterProperties();
		if (chr == null)
		{
			afterCombining = props;
		}
		else if (props == null)
		{
			afterCombining = chr;
		}else
			afterCombining = combineCharacterProperties((XCharacterProperties)chr,(XCharacterProperties)props);
		
		return afterCombining;
	}
	
	/**
	 * A null on either side returns the other object itself. Otherwise a fresh
	 * XCharacterProperties is filled, taking the child's value for each field where it is set.
	 */
	public static ICharacterProperties combineCharacterProperties(XCharacterProperties child , XCharacterProperties parent)
	{
		XCharacterProperties result = null;
		
		if (child == null )
		{
			result = parent;
		}
		else if (parent == null)
		{
			result = child;
		}
		else
		{
			result = new XCharacterProperties();
			result.setBooleanBold(combineBoolean(child.getBooleanBold(), parent.getBooleanBold()));
			result.setBooleanCaps(combineBoolean(child.getBooleanCaps(), parent.getBooleanCaps()));
			result.setBooleanDoubleStrike(combineBoolean(child.getBooleanDoubleStrike(), parent.getBooleanDoubleStrike()));
			result.setBooleanEmboss(combineBoolean(child.getBooleanEmboss(), parent.getBooleanEmboss()));
			result.setBooleanEngrave(combineBoolean(child.getBooleanEngrave(), parent.getBooleanEngrave()));
			result.setBooleanItalic(combineBoolean(child.getBooleanItalic(), parent.getBooleanItalic()));
			result.setBooleanOutline(combineBoolean(child.getBooleanOutline(),parent.getBooleanOutline()));
			result.setBooleanShadow(combineBoolean(child.getBooleanShadow(), parent.getBooleanShadow()));
			result.setBooleanSmallCaps(combineBoolean(child.getBooleanSmallCaps(), parent.getBooleanSmallCaps()));
			result.setBooleanStrike(combineBoolean(child.getBooleanStrike(), parent.getBooleanStrike()));
			result.setBooleanVanish(combineBoolean(child.getBooleanVanish(), parent.getBooleanVanish()));
			// Font size and spacing count as set only above zero: a child size of 0 with a parent
			// of 11 gives 11, and a child size of 12 gives 12.
			result.setFloatFontSize(child.getFloatFontSize() > 0 ? child.getFloatFontSize() : parent.getFloatFontSize());
			result.setFloatSpacing((child.getFloatSpacing() > 0 ? child.getFloatSpacing() : parent.getFloatSpacing()));
			// Shading is taken whole from whichever side has it.
			result.setShading((child.getShading()!= null ? child.getShading() : parent.getShading()));
			result.setStringFontColor((QWUtils.stringIsNotEmpty(child.getStringFontColor()) ? child.getStringFontColor() : parent.getStringFontColor()));
			result.setStringFontName(QWUtils.stringIsNotEmpty(child.getStringFontName()) ? child.getStringFontName() : parent.getStringFontName());
			result.setStringHighlightColor(QWUtils.stringIsNotEmpty(child.getStringHighlightColor()) ? child.getStringHighlightColor() : parent.getStringHighlightColor());
			result.setStringUnderline(QWUtils.stringIsNotEmpty(child.getStringUnderline()) ? child.getStringUnderline() : parent.getStringUnderline());
			result.setStringVerticalAlign(QWUtils.stringIsNotEmpty(child.getStringVerticalAlign()) ? child.getStringVerticalAlign() : parent.getStringVerticalAlign());
		}
		
		return result;		
	}
	
	
	
	/**
	 * Null means not specified, so an explicit false in the child still overrides a parent's true.
	 */
	private static Boolean combineBoolean(Boolean child , Boolean parent)
	{
		return child == null ? parent : child;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public void setName(String name)
	{
		m_name = name;
	}
	
	public String getBasedOn()
	{
		return m_basedOn;
	}
	
	public void setBasedOn(String basedOn)
	{
		m_basedOn = basedOn;
	}
	
	public int getUiPriority()
	{
		return m_uiPriority;
	}
	
	/**
	 * Throws NumberFormatException when the text is not a decimal integer.
	 */
	public void setUiPriority(String uiPriority)
	{
		m_uiPriority = Integer.parseInt(uiPriority);
	}
	
	public void setUiPriority(int uiPriority)
	{
		m_uiPriority = uiPriority;
	}
	
	public boolean isSemiHidden()
	{
		return m_semiHidden;
	}
	
	public void setSemiHidden(boolean semiHidden)
	{
		m_semiHidden = semiHidden;
	}
		
	
	public boolean isUnhideWhenUsed()
	{
		return m_unhideWhenUsed;
	}
	
	public void setUnhideWhenUsed(boolean unhideWhenUsed)
	{
		m_unhideWhenUsed = unhideWhenUsed;
	}
	
	public boolean isQFormat()
	{
		return m_qFormat;
	}
	
	public void setQFormat(boolean qFormat)
	{
		m_qFormat = qFormat;
	}
	
	/**
	 * Null until init finds a paragraph-properties child or the setter is called; while it is
	 * null, combineParagraphProperties returns its argument unchanged.
	 */
	public IParagraphProperties getParagraphProperties()
	{
		return m_paragraphProperties;
	}
	
	public void setParagraphProperties(IParagraphProperties paragraphProperties)
	{
		m_paragraphProperties = paragraphProperties;
	}
	
	public ICharacterProperties getCharacterProperties()
	{
		return m_characterProperties;
	}
	
	public void setCharacterProperties(ICharacterProperties characterProperties)
	{
		m_characterProperties = characterProperties;
	}

	public String getType()
	{
		return m_type;
	}

	public void setType(String m_type)
	{
		this.m_type = m_type;
	}

	public String getStyleId()
	{
		return m_styleId;
	}

	public void setStyleId(String m_styleId)
	{
		this.m_styleId = m_styleId;
	}

	public String getLink()
	{
		return m_link;
	}

	public void setLink(String link)
	{
		this.m_link = link;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	/**
	 * List properties are held only through these accessors; init and the combine methods do not
	 * touch them.
	 */
	public IListProperties getListProps()
	{
		return listProperties;
	}

	public void setListProps(IListProperties listProps)
	{
		this.listProperties = listProps;
	}
}
