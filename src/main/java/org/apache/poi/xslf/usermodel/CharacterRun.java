/*
 * Represents one text run of a DrawingML text body. init first runs the base init, then reads the
 * run's text and its properties object from m_children and calls clear(); until a properties child
 * is found, props is an empty CharacterRunProperties. Hyperlinks, page breaks, breaks and tabs
 * always report none, and their setters store nothing; the picture is kept only through
 * setPicture.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IPicture;
import org.apache.poi.xslf.roundtrip.XSLFRoundtripHolderObject;
import org.xmlpull.v1.XmlPullParser;

public class CharacterRun extends XSLFRoundtripHolderObject implements ICharacterRun
{
   private ICharacterProperties props = new CharacterRunProperties();

	private String text;

	private IPicture m_picture;

	public CharacterRun(XmlPullParser xpp) {
		super(xpp);
	}

	public ICharacterProperties getProps() {
		return props;
	}

   @Override
   public String getText() {
      // Returns an empty string rather than null when init found no text child and setText was not
      // called or was given null.
      return text == null ? "" : text;
   }

   @Override
   public void setText(String text) {
      this.text = text;
   }

   public
   IHyperlink getHyperlink(IParagraph p) {
		return null;
   }

   public
   boolean hasPageBreak() {
		return false;
   }

   public
   void setPageBreak(boolean pgBreak) {
   }

   public
   IPicture getPicture() {
		return m_picture;
   }

	public boolean hasBreak() {
		return false;
	}

	public void setBreak(boolean br) {
	}

	@Override
	public void init() throws StorageException {
		super.init();
		if (m_children != null) {
			// take the text from the <a:t> child and the run properties from the properties child
			for (XPOIStubObject o : m_children) {
				// The name is compared by namespace and local name; with several matching children
				// the last one's text attribute wins, and likewise the last properties child
				// replaces props.
				if (o.getFullName().equals(
						new XPOIFullName(
								"http://schemas.openxmlformats.org/drawingml/2006/main", "t"))) {
					text = o.getAttribute( "text" );
				} else if (o instanceof ICharacterProperties) {
					props = (ICharacterProperties) o;
				}
			}
		}
		clear();
	}

@Override
public void setPicture(IPicture picture) {
	this.m_picture = picture;
}

@Override
public boolean hasRenderedPageBreak() {
	return false;
}

@Override
public boolean hasTab() {
	return false;
}
}
