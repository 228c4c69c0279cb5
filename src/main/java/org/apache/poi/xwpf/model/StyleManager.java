/*
 * Keeps paragraph and character styles in two tables keyed by style id, and works out a style's
 * effective properties by walking its basedOn chain. Styles are added one at a time, and a style
 * flagged default also becomes the default id for its kind. Paragraph-property lookups search only
 * paragraph styles. Character lookups try character styles first and then paragraph styles, so a
 * paragraph style can also supply run formatting.
 */
package org.apache.poi.xwpf.model;

import com.qo.logger.Log;

import java.util.Hashtable;

import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;

/**
 * Stores paragraph and character style definitions for the document.
 */
public class StyleManager
{
    /**
     * Keyed by style id; adding a second style with the same id replaces the first.
     */
    private Hashtable<String, Style> paragraphStyles = new Hashtable<String, Style>();
    private Hashtable<String, Style> characterStyles = new Hashtable<String, Style>();
    /**
     * Both defaults hold Style.NORMAL_STYLE until a style flagged default is added, and a later
     * default style overwrites an earlier one.
     */
    private String defaultParagraphStyle = Style.NORMAL_STYLE;
    private String defaultCharacterStyle = Style.NORMAL_STYLE;

    public StyleManager()
    {
    }

    public void addParagraphStyle(Style style)
    {
        try
        {
            // The default flag is read before the null checks, so a null style throws here and is
            // only logged below; a style with a null id can still become the default but is not
            // stored.
            if (style.isDefault())
            {
                defaultParagraphStyle = style.getStyleId();
            }

            if (paragraphStyles != null && style != null && style.getStyleId() != null)
            {
                paragraphStyles.put(style.getStyleId(), style);
            }
        }
        catch (Throwable t)
        {
            // Any failure is logged and swallowed, so callers never see an exception from adding a
            // style.
            Log.error("Exception in addParagraphStyle: ", t);
        }
    }

    public void addCharacterStyle(Style style)
    {
        try
        {
            // Same rules as addParagraphStyle, applied to the character table and the character
            // default.
            if (style.isDefault())
            {
                defaultCharacterStyle = style.getStyleId();
            }

            if (characterStyles != null && style != null && style.getStyleId() != null)
            {
                characterStyles.put(style.getStyleId(), style);
            }
        }
        catch (Throwable t)
        {
            Log.error("Exception in addCharacterStyle: ", t);
        }
    }

    public ICharacterProperties getCharacterParagraphProperties(String paragraphStyleId)
    {
        if (paragraphStyleId != null && !paragraphStyleId.equals(""))
        {
            Style result = paragraphStyles.get(paragraphStyleId);
            // Returns the first character properties found along the basedOn chain, with no
            // merging: if A has none and is based on B, which has some, B's are returned
            // unchanged. The result is null for an empty or unknown id, or when the chain ends
            // without properties.
            if (result != null && result.m_characterProperties == null)
            {
                String strBasedOn = result.getBasedOn();
                return strBasedOn != null && !strBasedOn.equals("") ? getCharacterParagraphProperties(strBasedOn) : null;
            }
            else if (result != null)
            {
                return result.m_characterProperties;
            }
        }
        return null;
    }

    public IParagraphProperties getParagraphProperties(String styleId)
    {
        if (styleId != null && !styleId.equals(""))
        {
            Style result = paragraphStyles.get(styleId);

            if (result != null)
            {
                String strBasedOn = result.getBasedOn();
                // The parent is resolved first by recursion and then merged with this style's own
                // properties; for A based on B based on C, C is merged into B and that result into
                // A. An unknown basedOn id gives null, which is passed to the merge as is.
                return strBasedOn != null && !strBasedOn.equals("") ? result.combineParagraphProperties(getParagraphProperties(strBasedOn))
                        : result.getParagraphProperties();
            }
        }
        return null;
    }

    public IParagraphProperties getParagraphProperties(IParagraphProperties child, String styleId)
    {
        IParagraphProperties properties = child;

        // The style chain is resolved twice, once to test and once to use; if the style is
        // missing, the child is returned unchanged.
        if (styleId != null && !styleId.equals("") && getParagraphProperties(styleId) != null)
        {
            IParagraphProperties styleParaProps = this.getParagraphProperties(styleId);
            properties = Style.combineParagraphProperties(child, styleParaProps);
        }
        return properties;
    }

    public String getLinkedStyleName(String styleId)
    {
        // An empty string, not null, is returned for an empty or unknown id.
        String linkedStyleName = "";
        if (styleId != null && !styleId.equals(""))
        {
            Style style = paragraphStyles.get(styleId);
            if (style != null)
            {
                linkedStyleName = style.getLink();
            }
        }
        return linkedStyleName;
    }

    public ICharacterProperties getCharacterProperties(String styleId)
    {
        if (styleId != null && !styleId.equals(""))
        {
            Style result = characterStyles.get(styleId);
            if (result == null)
            {
                // Character styles take precedence when both tables hold the same id.
                result = paragraphStyles.get(styleId);
            }
            if (result != null)
            {
                String strBasedOn = result.getBasedOn();
                if (strBasedOn != null && !strBasedOn.equals(""))
                {
                    // The parent is looked up the same way, so a character style may be based on a
                    // paragraph style; an unknown parent yields null, which is handed to the
                    // merge.
                    ICharacterProperties basedCp = getCharacterProperties(strBasedOn);
                    return result.combineCharacterProperties(basedCp);
                }
                else
                {
                    return result.getCharacterProperties();
                }
            }
        }
        return null;
    }

    public ICharacterProperties getCharacterProperties(ICharacterProperties child, String styleId)
    {
        ICharacterProperties properties = null;
        try
        {
            properties = child;
            if (styleId != null && !styleId.equals("") && getCharacterProperties(styleId) != null)
            {
                // Both arguments are cast to XCharacterProperties; any other implementation
                // throws, and the catch then makes the result null rather than the unmerged child.
                properties = Style.combineCharacterProperties((XCharacterProperties) child, (XCharacterProperties) getCharacterProperties(styleId));
            }
        }
        catch (Throwable t)
        {
            properties = null;
            Log.error("Exception in getCharacterProperties:", t);
        }
        return properties;
    }

    public Style getCharacterStyleById(String styleId)
    {
        return characterStyles.get(styleId);
    }

    public Style getParagraphStyleById(String styleId)
    {
        return paragraphStyles.get(styleId);
    }

    public String getDefaultParagraphStyle()
    {
        return defaultParagraphStyle;
    }

    public String getDefaultCharacterStyle()
    {
        return defaultCharacterStyle;
    }

    /**
     * Returns the internal table itself, so changes made by the caller change the manager's
     * styles.
     */
    public Hashtable<String, Style> getAllParagraphStyles()
    {
        return paragraphStyles;
    }

    public Hashtable<String, Style> getAllCharacterStyles()
    {
        return characterStyles;
    }
}
