/*
 * Represents one picture in a Word document and supplies its image file, size and placement data
 * to the rest of the model. A picture is built in one of two ways. From parsed XML, init() scans
 * the child elements for the blip reference and the extent, resolves the reference to a part name
 * and registers the picture with its parent XCharacterRun. From raw bytes, the constructor picks a
 * new relationship id and writes the bytes to a file under the document's media folder. In both
 * cases m_fileName names the file that getContent() and getInputStream() open.
 */
package org.apache.poi.xwpf.usermodel;

import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.quickword.QWDrawUtils;
import com.qo.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.container.XPOIRelationshipManager;
import org.apache.poi.commonxml.container.XPOIZIPManager;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IPicture;
import org.xmlpull.v1.XmlPullParser;

public class XPicture extends XPOIStubObject implements IPicture
{
	/**
	 * Transient, so Java serialization skips it and it is null in a deserialized copy; the
	 * byte-array constructor and init() both depend on it.
	 */
	private transient XWPFDocument m_document;
	/**
	 * Path of the picture data: either a part name resolved in init() or the file written by the
	 * byte-array constructor; getContent() and getInputStream() open it directly.
	 */
	private String m_fileName;
	/**
	 * Both aspect-ratio values start at 1000 and change only through their setters.
	 */
	private int m_aspectRatioX	= 1000;
	private int m_aspectRatioY	= 1000;
	/**
	 * -1 means the size is not yet known; init() replaces it from the cx/cy attributes, and the
	 * byte-array constructor from its arguments.
	 */
	private int m_width		= -1;
	private int m_height	= -1;

	// --------------------------------------------------------------------------
	private String m_blip_embed;
	private String m_blip_cstate;
	
	// ---- wp:anchor
	private int  m_distT;
	private int  m_distB;
	private int  m_distL;
	private int  m_distR;
	private int  m_effectExtent_L; 
	private int  m_effectExtent_T;
	private int  m_effectExtent_R;
	private int  m_effectExtent_B;
	private int  m_docPr_id;
	private boolean m_docPr_hidden;
	private int  m_cNvPr_id;
	private boolean m_cNvPr_hidden;
// ---- a:xfrm
	private int  m_xfrm_off_x;
	private int  m_xfrm_off_y;
// ---- a:prstGeom
	private String m_prstGeom_prst = "rect"; // Default value

	/**
	 * Position data for an anchored picture; every getter that reads it dereferences
	 * m_floatingPicture, so call them only when IsInline() returns false or they throw
	 * NullPointerException.
	 */
	private class FloatingPicture
	{
		public boolean m_allowOverlap;
		public boolean m_behindDoc;
		public boolean m_hidden;
		public boolean m_layoutInCell;
		public boolean m_locked;
		public int  m_relativeHeight;
		public boolean m_simplePos;
		public int  m_simplePos_x;
		public int  m_simplePos_y;
		public String m_positionH_relativeFrom;
		public String m_positionH_align;
		public int  m_positionH_posOffset;
		public String m_positionV_relativeFrom;
		public String m_positionV_align;
		public int  m_positionV_posOffset;
	}
 private FloatingPicture m_floatingPicture;
	
	
	/**
	 * Parser constructor: the fields keep their defaults until init() reads the child elements.
	 */
	public XPicture(XmlPullParser xpp, XWPFDocument document)
	{
		super(xpp);
		m_document = document;
	}
	
	public XPicture(byte[] byteArray, int width, int height, String suggestFileExtension, XWPFDocument document)
	{
		m_document = document;
		
		XPOIRelationshipManager relationshipManager = m_document.getRelationshipManager();
		List<XPOIStubObject> relationships = relationshipManager.getAllRelationships();
		// The new number is 21 plus the count of existing relationships, so with 4 relationships
		// it is 25, giving "rId25" and "image25". Two pictures created while the count stays the
		// same get the same id and file name, and the second write replaces the first file.
		int relationNumbers = 21;
		if (relationships != null)
			relationNumbers += relationships.size();
		
		m_blip_embed = "rId" + relationNumbers;
		// Only "jpg" (in any case) is rewritten, to ".jpeg"; other extensions are used as given,
		// so "PNG" gives ".PNG". A null extension throws NullPointerException.
		String extStr = "." + (suggestFileExtension.equalsIgnoreCase("jpg") ? "jpeg" : suggestFileExtension);
		m_fileName = document.getBlockHelper().getPath() + "/tmpooxml/word/media";
		// The media folder is created on demand, along with any missing parents.
		File mediaDir = new File(m_fileName);
		if (!mediaDir.exists())
			mediaDir.mkdirs();
		m_fileName += "/image" + relationNumbers + extStr;
		m_width  = width;
		m_height = height;

		// Write failures are logged and not rethrown, so the object is still built and m_fileName
		// points at a missing or partial file.
		try
		{
			FileOutputStream fos = new FileOutputStream(m_fileName);
			try
			{
				fos.write(byteArray);
				fos.flush();
			}
			finally
			{
				fos.close();
			}
		}
		catch(IOException ioex)
		{
			Log.log("IO ERROR BY create new XPicture : " + ioex);
		}
	}
	
	@Override
	public String suggestFullFileName()
	{
		return m_fileName;
	}
	
	@Override
	public void init() throws StorageException
	{
		// Each child is checked on its own; a parse or lookup failure is logged by the inner catch
		// and the loop moves on to the next child.
		if (m_children != null)
		{
			for (XPOIStubObject o : m_children)
				try
				{
					if (o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "blip")) && o.hasAttribute("embed"))
					{
						m_blip_embed = o.getAttribute("embed");
						try
						{
		                    // Turns the relationship id into the part's name; if that fails, the
		                    // trace is printed and m_fileName keeps its earlier value.
		                    m_fileName = m_document.getMainPart().getPartNameById(m_blip_embed);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					// test for a:ext or wp:extent
					else if (o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "ext")) ||
							 o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing", "extent")))
					{
						// cx and cy are DrawingML extents in EMUs. A later matching child
						// overwrites an earlier one, and a non-numeric or out-of-int-range value
						// throws and is logged by the catch below.
						if (o.hasAttribute("cx"))
							setWidth(Integer.parseInt(o.getAttribute("cx")));
						if (o.hasAttribute("cy"))
							setHeight(Integer.parseInt(o.getAttribute("cy")));
					}
				}
				catch(Exception ex)
				{
					Log.error("XPicture.init:", ex);
				}
		}
		((XCharacterRun)parent).setPicture(this);
		// The call above requires the parent to be an XCharacterRun, or the cast throws
		// ClassCastException; clear() runs only after every child has been read.
		clear();
	}
	
	@Override
	@Deprecated
	public byte[] getContent() throws IOException
	{
		// Reads the whole file into memory; returns null when memory runs out.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A missing file throws here, before the try, so the IOException reaches the caller.
        FileInputStream in = new FileInputStream(m_fileName);
		try 
		{
		    // The file is copied in CHUNK_SIZE pieces until read() returns 0 or -1.
		    byte[] buf = new byte[XPOIZIPManager.CHUNK_SIZE];

			SmartStorageHelper.getInstance().optimizeStore(XPOIZIPManager.CHUNK_SIZE);
			
			int readBytes;
	        while ( (readBytes = in.read(buf)) > 0)
	            out.write(buf, 0,  readBytes);
	        return out.toByteArray();
		}
		catch (OutOfMemoryError e)
		{
		    // After the reclaim helper runs, control falls through to return null; the finally
		    // block still closes the stream.
		    QWDrawUtils.outOfMemoryReclaimHelper();
		}
        finally
        {
            in.close();
        }

		return null;
	}
	
	@Override
	public int getSize()
	{
		return 0;
	}


	@Override
	public int getAspectRatioX()
	{
		return m_aspectRatioX;
	}

	public void setAspectRatioX(int aspectRatioX)
	{
		this.m_aspectRatioX = aspectRatioX;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IPicture#getAspectRatioY()
	 */
	@Override
	public int getAspectRatioY()
	{
		return m_aspectRatioY;
	}

	public void setAspectRatioY(int aspectRatioY)
	{
		this.m_aspectRatioY = aspectRatioY;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IPicture#getWidth()
	 */
	@Override
	public int getWidth()
	{
		return m_width;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IPicture#getHeight()
	 */
	@Override
	public int getHeight()
	{
		return m_height;
	}

	public void setWidth(int cx)
	{
		this.m_width = cx;
	}

	public void setHeight(int cy)
	{
		this.m_height = cy;
	}

	public String getBlipEmbed()
	{
		return m_blip_embed;
	}

	public String getBlipCstate()
	{
		return m_blip_cstate;
	}

	/**
	 * True when no floating-position data is attached to this picture.
	 */
	public boolean IsInline()
	{
		return (m_floatingPicture == null);
	}

	public int getDistT()
	{
		return m_distT;
	}

	public int getDistB()
	{
		return m_distB;
	}

	public int getDistL()
	{
		return m_distL;
	}

	public int getDistR()
	{
		return m_distR;
	}

	public int getEffectExtentL()
	{
		return m_effectExtent_L;
	}

	public int getEffectExtentT()
	{
		return m_effectExtent_T;
	}

	public int getEffectExtentR()
	{
		return m_effectExtent_R;
	}

	public int getEffectExtentB()
	{
		return m_effectExtent_B;
	}

	public int getDocPrId()
	{
		return m_docPr_id;
	}

	public boolean getDocPrHidden()
	{
		return m_docPr_hidden;
	}

	public int getCNvPrId()
	{
		return m_cNvPr_id;
	}

	public boolean getCNvPrHidden()
	{
		return m_cNvPr_hidden;
	}

	public int getXfrmOffX()
	{
		return m_xfrm_off_x;
	}

	public int getXfrmOffY()
	{
		return m_xfrm_off_y;
	}

	public String getGeomPrst()
	{
		return m_prstGeom_prst;
	}

	public boolean IsAllowOverlap()
	{
		return m_floatingPicture.m_allowOverlap;
	}

	public boolean IsBehindDoc()
	{
		return m_floatingPicture.m_behindDoc;
	}

	public boolean IsHidden()
	{
		return m_floatingPicture.m_hidden;
	}

	public boolean IsLayoutInCell()
	{
		return m_floatingPicture.m_layoutInCell;
	}

	public boolean IsLocked()
	{
		return m_floatingPicture.m_locked;
	}

	public int getRelativeHeight()
	{
		return m_floatingPicture.m_relativeHeight;
	}

	public boolean IsSimplePos()
	{
		return m_floatingPicture.m_simplePos;
	}

	public String getRelativeFromH()
	{
		return m_floatingPicture.m_positionH_relativeFrom;
	}

	public String getRelativeFromHalign()
	{
		return m_floatingPicture.m_positionH_align;
	}

	public int getRelativeFromHoffset()
	{
		return m_floatingPicture.m_positionH_posOffset;
	}

	public String getRelativeFromV()
	{
		return m_floatingPicture.m_positionV_relativeFrom;
	}

	public String getRelativeFromValign()
	{
		return m_floatingPicture.m_positionV_align;
	}

	public int getRelativeFromVoffset()
	{
		return m_floatingPicture.m_positionV_posOffset;
	}

	public int getSimplePosX()
	{
		return m_floatingPicture.m_simplePos_x;
	}

	public int getSimplePosY()
	{
		return m_floatingPicture.m_simplePos_y;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		// Opens a new stream on every call; the caller must close it.
		return new FileInputStream(m_fileName);
	}

}
