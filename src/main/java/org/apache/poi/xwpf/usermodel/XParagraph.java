/*
 * Models one paragraph block: it collects character runs, hyperlinks and a paragraph-properties
 * object, and init resolves list numbering that comes from the paragraph style. init first takes
 * the properties object from the parsed children. Unless the paragraph is flagged as having no
 * list, it then either builds list properties from the style's list or moves the shared document
 * counter to the style's list. Runs point at hyperlinks by the index that addHyperLink returns.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.model.Numbering;
import org.apache.poi.xwpf.model.Style;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.xmlpull.v1.XmlPullParser;

public class XParagraph  extends XPOIBlock  implements IParagraph {



  private IListProperties listProps;

  /**
   * When true, init skips all style-driven list handling. XParagraphProperties.setNonExistentList
   * sets it. Being transient, it is left out of Java serialization.
   */
  private transient boolean nonExistentList = false;


  private List<ICharacterRun> runs  = new ArrayList<ICharacterRun>();
  private List<IHyperlink>    hyperLinks  = new ArrayList<IHyperlink>();
  private IParagraphProperties props;





  public XParagraph(final XPOIBlockHelper helper, XWPFDocument     doc) {
    super(helper, doc);
  }
  public XParagraph(final XPOIBlockHelper helper, XWPFDocument     doc,  SectionDescription m_section) {
    super(helper, doc,  m_section);
  }
  public XParagraph(XmlPullParser xpp,
      final XPOIBlockHelper helper, XWPFDocument     doc,  SectionDescription m_section) {
    super(xpp, helper, doc,  m_section);
    // Only this constructor creates a default properties object. The other two leave props null
    // until init finds a properties child or setProps is called.
    props = new XParagraphProperties();
  }


  @Override
  public IParagraphProperties getProps() {
    return props;
  }

  @Override
  public List<ICharacterRun> getRuns() {
    return runs;
  }

  @Override
  public List<IHyperlink> getHyperlinks() {
    return hyperLinks;
  }





  @Override
  public void init() throws StorageException {
    super.init();
    if(m_children != null) {
      // If several children are paragraph properties, the last one wins.
      for (final XPOIStubObject o : m_children) {
        if(o  instanceof IParagraphProperties) {
          setProps((IParagraphProperties) o);
        }
      }
    }

    this.clear();
    // The paragraph has no list of its own, so the style's list is used if there is one. The
    // counter manager is set to the style's list and level before the new list properties are
    // created.
    if(!nonExistentList &&
        listProps == null &&
        props.getStyleId() != null) {
      Style style =  m_document.getStyleManager().getParagraphStyleById(props.getStyleId());
      if(style != null) {
        IListProperties stylePP =  style.getListProps();
        if(stylePP != null) {
          int listID = stylePP.getListID();
          int listLevel = stylePP.getListLevel();

          XPOICounterManager counterManager = m_document.getCounter();
          counterManager.setCurrentLevelId(listLevel);
          counterManager.setCurrentListId(listID);


          // The new object gets this paragraph's props as its parent, and no reference to it is
          // kept here.
          XListProperties lprops = new XListProperties();
          lprops.setDocument(m_document);
          lprops.setCounter(counterManager);
          lprops.setParent((XPOIStubObject) props);
          lprops.init();

        }

      }
    }
    else if (!nonExistentList &&
        listProps != null &&
        props.getStyleId() != null) {
      Style style =  m_document.getStyleManager().getParagraphStyleById(props.getStyleId());
      if(style != null) {
        IListProperties stylePP =  style.getListProps();
        // Nothing happens when the style and the paragraph name the same list ID.
        if(stylePP != null && stylePP.getListID() != listProps.getListID()) {
          //ensure both lists have the same parent id
          Numbering numberingStyle = m_document.getNumbering(stylePP.getListID());
          Numbering numbering =  m_document.getNumbering(listProps.getListID());

          // Example: style list 3 and paragraph list 5, both mapping to the same abstract
          // numbering, take this branch. The counter is moved to list 3 at the style's level and
          // next(true, 0) is called. Different abstract IDs leave the counter untouched.
          if(numberingStyle.getAbstractNumId() == numbering.getAbstractNumId()) {
            XPOICounterManager counterManager = m_document.getCounter();
            counterManager.setCurrentListId(stylePP.getListID());
            counterManager.setCurrentLevelId(stylePP.getListLevel());
            counterManager.next(true, 0);

            XListProperties lprops = new XListProperties();
            lprops.setDocument(m_document);
            lprops.setCounter(counterManager);
            lprops.setParent((XPOIStubObject) props);
            lprops.init();
          }

        }

      }
    }

    this.toCache();
    // Block IDs are registered only for paragraphs outside tables.
    if(!m_document.isInTable())
      m_document.addBlockId(m_sharedID);
  }

  public void setListProps(IListProperties listProps) {
    this.listProps = listProps;
  }

  @Override
  public IListProperties getListProps() {
    return listProps;
  }

  public int addHyperLink(HyperLink hyperLink) {
    hyperLinks.add(hyperLink);
    // List.indexOf returns the first equal element, so adding a hyperlink equal to one already
    // present returns the earlier position.
    return hyperLinks.indexOf(hyperLink);
  }

  @Override
  public void addCharacterRun(ICharacterRun characterRun) {
    runs.add(characterRun);
  }


  public void setProps(IParagraphProperties props) {
    this.props = props;
  }


  public IHyperlink getHyperlink(XCharacterRun run) {
    // -1 means the run has no hyperlink. Any other value indexes the list filled by addHyperLink,
    // and a value outside it throws IndexOutOfBoundsException.
    return run.getHyperlinkIndex() != -1 ? hyperLinks.get(run.getHyperlinkIndex()) : null;
  }

  public void setNonExistentList(boolean b) {
    this.nonExistentList  = b;
  }

}
