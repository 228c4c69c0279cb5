/*
 * Holds document summary properties behind ISummaryInformation and fills a few of them from parsed
 * child elements. init runs the base initialisation, then scans m_children for two elements. From
 * an extended-properties "Properties" element it takes the "Paragraphs" child as the paragraph
 * count. From a core-properties "coreProperties" element it takes the Dublin Core "title",
 * "subject" and "creator" children. Each value comes from the child's "text" attribute. Every
 * other property keeps its field default until its setter is called.
 */
package org.apache.poi.commonxml.model;

import java.util.Date;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ISummaryInformation;

public class SummaryInformation extends XPOIStubObject implements ISummaryInformation
{
	private String m_title; 
	private String m_subject;
	private String m_creator;
	private String m_keywords;
	private String m_description;
	
	private String m_lastModifiedBy;
	private int m_revision;
	/**
	 * Both dates default to the moment this object is constructed, not to any value read from the
	 * document.
	 */
	private Date m_created = new Date(System.currentTimeMillis());
	private Date m_modified = new Date(System.currentTimeMillis());
	private int m_totalTime;
	private int m_pages;
	private int m_words;
	private int m_characters;
	/**
	 * The application name and app version are defaults reported until a setter overwrites them.
	 */
	private String m_application = "Microsoft Office Word";
	private int m_docSecurity;
	
	private int m_lines;
	private int m_paragraphs;
	private int m_scaleCrop;
	private String m_company;
	private boolean m_linksUpToDate;
	private int m_charactersWithSpaces;
	private boolean m_sharedDoc;
	private boolean m_hyperlinksChanged;
	private String m_appVersion = "12.0000";
	
	/**
	 * Private, and assigned nowhere else in this class, so getTemplate always returns
	 * "Normal.dotm".
	 */
	private String m_template = "Normal.dotm";
	
	@Override
	public void init() throws StorageException
	{
		// The scan runs after the base initialisation and only when m_children is not null.
		super.init();
		if(m_children != null)
		{
			for(XPOIStubObject o: m_children) 
			{
				// Each child's full name is compared with equals against a name built from a
				// namespace URI and a local name, created fresh for every comparison.
				if(new XPOIFullName("http://schemas.openxmlformats.org/officeDocument/2006/extended-properties", "Properties").equals(o.getFullName()))
				{
					if(o.getChildren() != null)
						for(XPOIStubObject ch: o.getChildren()) 
						{
							if(new XPOIFullName("http://schemas.openxmlformats.org/officeDocument/2006/extended-properties", "Paragraphs").equals(ch.getFullName()))
								if(ch.hasAttribute("text"))
									setParagraphs(Integer.parseInt(ch.getAttribute("text")));
						}
				}
				// This is not an else branch, so each child is tested against both element names.
				if(new XPOIFullName("http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "coreProperties").equals(o.getFullName()))
				{
					if(o.getChildren() != null)
						for(XPOIStubObject ch: o.getChildren()) 
						{
							// Only these three elements are read from coreProperties, and a later
							// matching child overwrites an earlier one. Keywords, description,
							// revision and the dates are not taken from the document here.
							if(new XPOIFullName("http://purl.org/dc/elements/1.1/", "title").equals(ch.getFullName()))
								if(ch.hasAttribute("text"))
									setTitle(ch.getAttribute("text"));
							
							if(new XPOIFullName("http://purl.org/dc/elements/1.1/", "subject").equals(ch.getFullName()))
								if(ch.hasAttribute("text"))
									setSubject(ch.getAttribute("text"));
							
							if(new XPOIFullName("http://purl.org/dc/elements/1.1/", "creator").equals(ch.getFullName()))
								if(ch.hasAttribute("text"))
									setCreator(ch.getAttribute("text"));
						}
				}
			}
		}
	}
	
	/**
	 * The accessors below store and return values as given, with no validation and null allowed.
	 * Date objects are kept by reference, so changing a returned Date changes the stored one.
	 */
	@Override
	public String getTitle()
	{
		return m_title;
	}

	@Override
	public void setTitle(String title)
	{
		m_title = title;
	}

	@Override
	public String getSubject()
	{
		return m_subject;
	}

	@Override
	public void setSubject(String subject)
	{
		m_subject = subject;
	}

	@Override
	public String getCreator()
	{
		return m_creator;
	}

	@Override
	public void setCreator(String creator)
	{
		m_creator = creator;
	}

	@Override
	public String getKeywords()
	{
		return m_keywords;
	}

	@Override
	public void setKeywords(String keywords)
	{
		m_keywords = keywords;
	}

	@Override
	public String getDescription()
	{
		return m_description;
	}

	@Override
	public void setDescription(String description)
	{
		m_description = description;
	}

	@Override
	public String getLastModifiedBy()
	{
		return m_lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(String lastModifiedBy)
	{
		m_lastModifiedBy = lastModifiedBy;
	}

	@Override
	public int getRevision()
	{
		return m_revision;
	}

	@Override
	public void setRevision(int revision)
	{
		m_revision = revision;
	}

	@Override
	public Date getCreated()
	{
		return m_created;
	}

	@Override
	public void setCreated(Date created)
	{
		m_created = created;
	}

	@Override
	public Date getModified()
	{
		return m_modified;
	}

	@Override
	public void setModified(Date modified)
	{
		m_modified = modified;
	}

	@Override
	public int getTotalTime()
	{
		return m_totalTime;
	}

	@Override
	public void setTotalTime(int totalTime)
	{
		m_totalTime = totalTime;
	}

	@Override
	public int getPages()
	{
		return m_pages;
	}

	@Override
	public void setPages(int pages)
	{
		m_pages = pages;
	}

	@Override
	public int getWords()
	{
		return m_words;
	}

	@Override
	public void setWords(int words)
	{
		m_words = words;
	}

	@Override
	public int getCharacters()
	{
		return m_characters;
	}

	@Override
	public void setCharacters(int characters)
	{
		m_characters = characters;
	}

	@Override
	public String getApplication()
	{
		return m_application;
	}

	@Override
	public void setApplication(String application)
	{
		m_application = application;
	}

	@Override
	public int getDocSecurity()
	{
		return m_docSecurity;
	}

	@Override
	public void setDocSecurity(int docSecurity)
	{
		m_docSecurity = docSecurity;
	}

	@Override
	public int getLines()
	{
		return m_lines;
	}

	@Override
	public void setLines(int lines)
	{
		m_lines = lines;
	}

	@Override
	public int getParagraphs()
	{
		return m_paragraphs;
	}

	@Override
	public void setParagraphs(int paragraphs)
	{
		m_paragraphs = paragraphs;
	}

	@Override
	public int getScaleCrop()
	{
		return m_scaleCrop;
	}

	@Override
	public void setScaleCrop(int scaleCrop)
	{
		m_scaleCrop = scaleCrop;
	}

	@Override
	public String getCompany()
	{
		return m_company;
	}

	@Override
	public void setCompany(String company)
	{
		m_company = company;
	}

	@Override
	public boolean isLinksUpToDate()
	{
		return m_linksUpToDate;
	}

	@Override
	public void setLinksUpToDate(boolean linksUpToDate)
	{
		m_linksUpToDate = linksUpToDate;
	}

	@Override
	public int getCharactersWithSpaces()
	{
		return m_charactersWithSpaces;
	}

	@Override
	public void setCharactersWithSpaces(int charactersWithSpaces)
	{
		m_charactersWithSpaces = charactersWithSpaces;
	}

	@Override
	public boolean isSharedDoc()
	{
		return m_sharedDoc;
	}

	@Override
	public void setSharedDoc(boolean sharedDoc)
	{
		m_sharedDoc = sharedDoc;
	}

	@Override
	public boolean isHyperlinksChanged()
	{
		return m_hyperlinksChanged;
	}

	@Override
	public void setHyperlinksChanged(boolean hyperlinksChanged)
	{
		m_hyperlinksChanged = hyperlinksChanged;
	}

	@Override
	public String getAppVersion()
	{
		return m_appVersion;
	}

	@Override
	public void setAppVersion(String appVersion)
	{
		m_appVersion = appVersion;
	}

	@Override
	public String getTemplate()
	{
		return m_template;
	}
}
