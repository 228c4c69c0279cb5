/*
 * Builds a composite (Type 0) font from a PDF font dictionary and its first descendant font, then
 * splits text strings into characters with their advance and origin metrics. The constructor reads
 * the descendant subtype, the font descriptor, a Registry-Ordering tag, a Unicode mapping, the
 * Encoding CMap, an optional CIDToGIDMap stream and the W/W2 width arrays into a CIDWidths record.
 * It sorts each width exception list by first CID, and getNextChar depends on that order when it
 * binary-searches the horizontal or vertical list chosen by the writing mode. clone shares the
 * CMap, Unicode map and width tables but copies the CID-to-GID array.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Arrays;
import java.util.Comparator;

class GfxCIDFont
  extends GfxFont
{
  private CMap cMap;
  private CIDWidths widths;
  private int[] cidToGID;
  private int cidToGIDLen;
  
  GfxCIDFont() {}
  
  GfxCIDFont(XRef xref, PDFRef ref, String tagA, PDFDict fontDict)
    throws SyntaxException
  {
    super(ref, tagA);
    // Scratch buffer for up to eight Unicode values, reused by the remapping loop below; each
    // mapToUnicode call overwrites it.
    int[] u = new int[8];
    
    ascent = 950;
    descent = -350;
    
    fontBBox[0] = (fontBBox[1] = fontBBox[2] = fontBBox[3] = 0);
    
    cMap = null;
    widths = new CIDWidths();
    cidToGID = null;
    
    cidToGIDLen = 0;
    
    Object obj1 = fontDict.lookup("/DescendantFonts");
    if (!(obj1 instanceof PDFArray)) {
      throw new SyntaxException("Missing DescendantFonts entry in Type 0 font");
    }
    
    // Only the first entry of DescendantFonts is read; any further entries are ignored.
    Object obj2 = ((PDFArray)obj1).get(0);
    if (!(obj2 instanceof PDFDict)) {
      throw new SyntaxException("Bad descendant font in Type 0 font");
    }
    
    PDFDict desFontDict = (PDFDict)obj2;
    obj1 = desFontDict.lookup("/Subtype");
    if (obj1 == null)
    {
      throw new SyntaxException("Missing Subtype entry in Type 0 descendant font");
    }
    // The subtype selects the internal type code, 8 or 11; code 11 later enables reading the
    // CIDToGIDMap.
    if (obj1 == "/CIDFontType0") {
      type = 8;
    } else if (obj1 == "/CIDFontType2") {
      type = 11;
    } else {
      throw new SyntaxException("Unknown Type 0 descendant font type '" + ((obj1 instanceof String) ? (String)obj1 : "???") + "'");
    }
    

    readFontDescriptor(xref, desFontDict);
    
    findExtFontFile();
    
    obj1 = desFontDict.lookup("/CIDSystemInfo");
    if (!(obj1 instanceof PDFDict)) {
      throw new SyntaxException("Missing CIDSystemInfo dictionary in Type 0 descendant font");
    }
    

    Object obj4 = ((PDFDict)obj1).lookup("/Registry");
    Object obj5 = ((PDFDict)obj1).lookup("/Ordering");
    if (!(obj4 instanceof PDFString) || !(obj5 instanceof PDFString)) {
      throw new SyntaxException("Invalid CIDSystemInfo dictionary in Type 0 descendant font");
    }
    // For example, Registry "Adobe" and Ordering "Japan1" give "Adobe-Japan1"; interning makes the
    // reference comparisons with string literals below match equal text.
    String tag = (((PDFString)obj4).getString() + '-' + ((PDFString)obj5).getString()).intern();
    

    // A ToUnicode stream in the Type 0 dictionary takes precedence; the collection table is
    // fetched only when none was read and the tag is neither Adobe-Identity nor Adobe-UCS.
    ctu = readToUnicodeCMap(fontDict, 16, null);
    
    if ((ctu == null) && tag != "Adobe-Identity" && tag != "Adobe-UCS") {
      ctu = GlobalParams.obj.getCIDToUnicode(tag);
    }
    

    // When a Unicode-to-Unicode map exists for the font name, each existing mapping is passed
    // through it, keyed by the first Unicode value only; codes whose second lookup returns nothing
    // keep their first mapping, and with no prior map the name's map is used directly.
    if (name != null)
    {

      CharCodeToUnicode ctu2 = GlobalParams.obj.getUnicodeToUnicode(name);
      if (ctu2 != null) {
        if (ctu != null) {
          for (int i = 0; i < ctu.getLength(); i++) {
            int n = ctu.mapToUnicode(i, u);
            if (n >= 1)
            {
              n = ctu2.mapToUnicode(u[0], u);
              if (n >= 1) {
                ctu.setMapping(i, u, n);
              }
            }
          }
        } else {
          ctu = ctu2;
        }
      }
    }
    
    obj1 = fontDict.lookup("/Encoding");
    // The encoding must be a name, held as a string with a leading slash, which is stripped before
    // the CMap lookup: "/Identity-H" becomes "Identity-H".
    if ((!(obj1 instanceof String)) || (!((String)obj1).startsWith("/"))) {
      throw new SyntaxException("Missing or invalid Encoding entry in Type 0 font");
    }
    String encoding = ((String)obj1).substring(1);
    
    cMap = GlobalParams.obj.getCMap(tag, encoding);
    

    // The stream holds big-endian 16-bit GIDs indexed by CID; an "/Identity" name or a missing
    // entry leaves cidToGID null, and any other value is reported without aborting.
    if (type == 11) {
      obj1 = desFontDict.lookup("/CIDToGIDMap");
      if ((obj1 instanceof PDFStream))
      {
        PDFStream s = (PDFStream)obj1;
        // The table starts at 64 slots and doubles when full, so cidToGIDLen, not the array
        // length, counts the valid entries.
        int gidLen = 64;
        cidToGIDLen = 0;
        cidToGID = new int[gidLen];
        s.reset();
        int hi;
        while ((hi = s.getChar()) != -1)
        {
          int lo = s.getChar();
          // A trailing odd byte is dropped.
          if (lo == -1) {
            break;
          }
          if (cidToGIDLen == gidLen)
          {
            gidLen *= 2;
            int[] tab1 = new int[gidLen];
            System.arraycopy(cidToGID, 0, tab1, 0, cidToGIDLen);
            cidToGID = tab1;
          }
          // For example, bytes 0x01 then 0x2C give GID 300.
          cidToGID[(cidToGIDLen++)] = ((hi << 8) + lo);
        }
        s.close();
      } else if ((obj1 != "/Identity") && (obj1 != null))
      {
        PDFError.error(-1, "Invalid CIDToGIDMap entry in CID font");
      }
      
    }
    

    obj1 = desFontDict.lookup("/DW");
    if ((obj1 instanceof Integer)) {
      widths.defWidth = ((Integer)obj1).intValue();
    }
    


    // W mixes two forms: "first last width" ranges and "first [w1 w2 ...]" lists that give
    // consecutive CIDs their own widths. A malformed item is reported and skipped one element at a
    // time, so parsing resumes at the next element.
    obj1 = desFontDict.lookup("/W");
    if ((obj1 instanceof PDFArray)) {
      PDFArray a = (PDFArray)obj1;
      int size = 0;
      for (int i = 0; i + 1 < a.getLength();) {
        Object obj3 = a.get(i);
        obj4 = a.get(i + 1);
        if (((obj3 instanceof Integer)) && ((obj4 instanceof Integer)) && (i + 2 < a.getLength()))
        {
          Object obj6 = a.get(i + 2);
          if ((obj6 instanceof Number))
          {
            // Range entries grow the array in steps of 16 once it is full.
            if (widths.nExceps == size) {
              size += 16;
              WidthExcep[] exceps1 = new WidthExcep[size];
              if (widths.nExceps > 0) {
                System.arraycopy(widths.exceps, 0, exceps1, 0, widths.nExceps);
              }
              widths.exceps = exceps1;
            }
            widths.exceps[(widths.nExceps++)] = new WidthExcep(((Integer)obj3).intValue(), ((Integer)obj4).intValue(), ((Number)obj6).intValue());
          }
          else {
            PDFError.error(-1, "Bad widths array in Type 0 font");
          }
          i += 3;
        } else if (((obj3 instanceof Integer)) && ((obj4 instanceof PDFArray)))
        {
          PDFArray a2 = (PDFArray)obj4;
          if (widths.nExceps + a2.getLength() > size) {
            // Rounds the needed capacity up to a multiple of 16; + binds tighter than &, so 5
            // existing entries plus 20 new give (25 + 15) & ~15 = 32.
            size = widths.nExceps + a2.getLength() + 15 & 0xFFFFFFF0;
            WidthExcep[] exceps1 = new WidthExcep[size];
            if (widths.nExceps > 0) {
              System.arraycopy(widths.exceps, 0, exceps1, 0, widths.nExceps);
            }
            widths.exceps = exceps1;
          }
          int c = ((Integer)obj3).intValue();
          // A non-numeric element is reported and does not advance c, so the next number is
          // assigned to the same CID.
          for (int j = 0; j < a2.getLength(); j++) {
            obj5 = a2.get(j);
            if ((obj5 instanceof Number)) {
              widths.exceps[(widths.nExceps++)] = new WidthExcep(c, c, ((Number)obj5).intValue());
              c++;
            } else {
              PDFError.error(-1, "Bad widths array in Type 0 font");
            }
          }
          i += 2;
        } else {
          PDFError.error(-1, "Bad widths array in Type 0 font");
          i++;
        }
      }
      


      // Sorting by first CID is what makes the binary search in getNextChar valid; overlapping
      // ranges are kept, not merged.
      if (widths.nExceps > 0) {
        Arrays.sort(widths.exceps, 0, widths.nExceps, new CmpWidthExcep());
      }
    }
    


    // DW2 overrides the vertical origin y and vertical advance (defaults 880 and -1000) only when
    // it is a two-element array; either number is kept only if it is numeric.
    obj1 = desFontDict.lookup("/DW2");
    if (((obj1 instanceof PDFArray)) && (((PDFArray)obj1).getLength() == 2)) {
      PDFArray a = (PDFArray)obj1;
      obj2 = a.get(0);
      if ((obj2 instanceof Number)) {
        widths.defVY = ((Number)obj2).intValue();
      }
      Object obj3 = a.get(1);
      if ((obj3 instanceof Number)) {
        widths.defHeight = ((Number)obj3).intValue();
      }
    }
    


    obj1 = desFontDict.lookup("/W2");
    if ((obj1 instanceof PDFArray)) {
      PDFArray a = (PDFArray)obj1;
      int size = 0;
      // W2 mirrors W with five-value ranges "first last h vx vy" and lists of triples "first [h vx
      // vy ...]"; a range is taken only when all five elements exist.
      for (int i = 0; i + 1 < a.getLength();) {
        Object obj3 = a.get(i);
        obj4 = a.get(i + 1);
        if (((obj3 instanceof Integer)) && ((obj4 instanceof Integer)) && (i + 4 < a.getLength()))
        {
          Object obj6 = a.get(i + 2);
          Object obj7;
          Object obj8;
          if (((obj6 instanceof Number)) && (((obj7 = a.get(i + 3)) instanceof Number)) && (((obj8 = a.get(i + 4)) instanceof Number)))
          {
            if (widths.nExcepsV == size) {
              size += 16;
              WidthExcepV[] exceps1 = new WidthExcepV[size];
              if (widths.nExcepsV > 0) {
                System.arraycopy(widths.excepsV, 0, exceps1, 0, widths.nExcepsV);
              }
              widths.excepsV = exceps1;
            }
            widths.excepsV[(widths.nExcepsV++)] = new WidthExcepV(((Integer)obj3).intValue(), ((Integer)obj4).intValue(), ((Number)obj6).intValue(), ((Number)obj7).intValue(), ((Number)obj8).intValue());
          }
          else
          {
            PDFError.error(-1, "Bad widths (W2) array in Type 0 font");
          }
          i += 5;
        } else if (((obj3 instanceof Integer)) && ((obj4 instanceof PDFArray)))
        {
          PDFArray a2 = (PDFArray)obj4;
          // Capacity for the list form counts whole triples only; one or two trailing elements are
          // ignored by the loop below.
          if (widths.nExcepsV + a2.getLength() / 3 > size) {
            size = widths.nExcepsV + a2.getLength() / 3 + 15 & 0xFFFFFFF0;
            WidthExcepV[] exceps1 = new WidthExcepV[size];
            if (widths.nExcepsV > 0) {
              System.arraycopy(widths.excepsV, 0, exceps1, 0, widths.nExcepsV);
            }
            widths.excepsV = exceps1;
          }
          int c = ((Integer)obj3).intValue();
          for (int j = 0; j + 2 < a2.getLength(); j += 3) {
            obj5 = a2.get(j);
            Object obj6;
            Object obj7;
            if (((obj5 instanceof Number)) && (((obj6 = a2.get(j + 1)) instanceof Number)) && (((obj7 = a2.get(j + 2)) instanceof Number)))
            {
              widths.excepsV[(widths.nExcepsV++)] = new WidthExcepV(c, c, ((Number)obj5).intValue(), ((Number)obj6).intValue(), ((Number)obj7).intValue());
              c++;
            } else {
              PDFError.error(-1, "Bad widths (W2) array in Type 0 font");
            }
          }
          i += 2;
        } else {
          PDFError.error(-1, "Bad widths (W2) array in Type 0 font");
          i++;
        }
      }
      


      if (widths.nExcepsV > 0) {
        Arrays.sort(widths.excepsV, 0, widths.nExcepsV, new CmpWidthExcepV());
      }
    }
  }
  

  /**
   * The copy gets its own cidToGID array, but widths, cMap and ctu are shared objects, so changes
   * to one font's width tables show up in the other.
   */
  public Object clone()
  {
    GfxCIDFont font = new GfxCIDFont();
    super.clone(font);
    font.cMap = cMap;
    font.ctu = ctu;
    font.widths = widths;
    font.cidToGID = cidToGID != null ? cidToGID.clone() : null;
    font.cidToGIDLen = cidToGIDLen;
    return font;
  }
  
  int[] getCIDToGID() {
    return cidToGID;
  }
  
  int getCIDToGIDLen() {
    return cidToGIDLen;
  }
  
  String getCollection() {
    return cMap != null ? cMap.getCollection() : null;
  }
  
  /**
   * Decodes one character at pos. Without a CMap, two bytes form a big-endian code; fewer than two
   * remaining bytes yield code 0 and consume them. The code doubles as the Unicode value and the
   * CID is derived from it. With a CMap, the CMap gives the CID and byte length, and ctu maps that
   * CID to Unicode.
   */
  GfxFontChar getNextChar(String s, int pos, int len)
  {
    int code = 0;
    GfxFontChar gfc = new GfxFontChar();
    int cidLen;
    int w;
    int vx;
    int vy;
    int h;
    int wMode;
    int cid;
    if (cMap == null) {
      if (len >= 2) {
        cidLen = 2;
        code = ((s.charAt(pos) & 0xFF) << 8) + (s.charAt(pos + 1) & 0xFF);
      } else {
        cidLen = len;
        code = 0;
      }
      gfc.u[0] = code;
      gfc.uLen = 1;
      wMode = 0;
      cid = code - 31;
    }
    else {
      CMap.CIDMapping cidMap = cMap.getCID(s, pos);
      code = cidMap.cid;
      cidLen = cidMap.codeLength;
      if (ctu != null) {
        gfc.uLen = ctu.mapToUnicode(code, gfc.u);
      } else {
        gfc.uLen = 0;
      }
      cid = code;
      wMode = cMap.getWMode();
    }
    gfc.code = code;
    gfc.n = cidLen;
    
    // In horizontal mode the advance is the width, while vertical advance and origin stay 0.
    if (wMode == 0) {
      w = widths.defWidth;
      h = vx = vy = 0;
      
      if (widths.nExceps > 0) { int a;
        int b;
        int m;
        // The search keeps exceps[a].first <= cid: for starts 10, 50, 90 and cid 60, a=0, b=3; m=1
        // gives a=1; m=2 gives b=2; the loop stops at a=1 and that width applies only if 60 <= its
        // last. CIDs below the first start keep the default.
        if (cid >= widths.exceps[0].first) {
          a = 0;
          b = widths.nExceps;
          while (b - a > 1) {
            m = (a + b) / 2;
            if (widths.exceps[m].first <= cid) {
              a = m;
            } else {
              b = m;
            }
          }
          if (cid <= widths.exceps[a].last) {
            w = widths.exceps[a].width;
          }
        } }
    } else {
      // In vertical mode the horizontal advance is 0 and the origin x is half the default width
      // (500 with default 1000); a matching W2 entry replaces height and both origin coordinates.
      h = widths.defHeight;
      vx = widths.defWidth / 2;
      vy = widths.defVY;
      w = 0; int m;
      if (widths.nExcepsV > 0) {
        int a;
        int b;
        if (cid >= widths.excepsV[0].first) {
          a = 0;
          b = widths.nExcepsV;
          while (b - a > 1) {
            m = (a + b) / 2;
            if (widths.excepsV[m].first <= cid) {
              a = m;
            } else {
              b = m;
            }
          }
          if (cid <= widths.excepsV[a].last) {
            h = widths.excepsV[a].height;
            vx = widths.excepsV[a].vx;
            vy = widths.excepsV[a].vy;
          }
        }
      }
    }
    // In horizontal mode dy is always 0, and in vertical mode dx is always 0.
    gfc.dx = w;
    gfc.dy = h;
    gfc.originX = vx;
    gfc.originY = vy;
    return gfc;
  }
  
  int getWMode() {
    // Without a CMap the mode is 0, matching the fallback path in getNextChar.
    return cMap != null ? cMap.getWMode() : 0;
  }
  
  public boolean isCIDFont() {
    return true;
  }
  
  /**
   * Default width 1000, vertical advance -1000 and origin y 880 apply to CIDs with no exception;
   * the arrays stay null until W or W2 fills them, and the counts give the used slots, which may
   * be fewer than the array lengths.
   */
  private static class CIDWidths {
    int defWidth = 1000;int defHeight = -1000;int defVY = 880;
    GfxCIDFont.WidthExcep[] exceps = null;
    int nExceps = 0;
    GfxCIDFont.WidthExcepV[] excepsV = null;
    int nExcepsV = 0;
    
    CIDWidths() {}
  }
  
  /**
   * Orders vertical exceptions by first CID through subtraction.
   */
  private static class CmpWidthExcepV implements Comparator {
    public int compare(Object o1, Object o2) {
      GfxCIDFont.WidthExcepV exc1 = (GfxCIDFont.WidthExcepV)o1;
      GfxCIDFont.WidthExcepV exc2 = (GfxCIDFont.WidthExcepV)o2;
      return exc1.first - exc2.first;
    }
  }
  
  /**
   * An inclusive CID range first..last sharing one vertical advance and one origin.
   */
  private static class WidthExcepV
  {
    int first;
    int last;
    int height;
    int vx;
    int vy;
    
    WidthExcepV(int f, int l, int h, int x, int y)
    {
      first = f;
      last = l;
      height = h;
      vx = x;
      vy = y;
    }
  }
  
  private static class CmpWidthExcep implements Comparator {
    public int compare(Object o1, Object o2) {
      GfxCIDFont.WidthExcep exc1 = (GfxCIDFont.WidthExcep)o1;
      GfxCIDFont.WidthExcep exc2 = (GfxCIDFont.WidthExcep)o2;
      return exc1.first - exc2.first;
    }
  }
  
  /**
   * An inclusive CID range first..last sharing one horizontal width.
   */
  private static class WidthExcep {
    int first;
    int last;
    int width;
    
    WidthExcep(int f, int l, int w) {
      first = f;
      last = l;
      width = w;
    }
  }
}
