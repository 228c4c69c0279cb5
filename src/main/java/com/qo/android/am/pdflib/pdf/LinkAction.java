/*
 * Base of link actions, with one kind constant per action type that getKind reports. parseAction
 * reads the /S name of an action dictionary, picks the matching subclass and looks up the keys
 * that subclass takes. getFileSpecName turns a PDF file specification into a file name for the
 * running OS. On Windows it rewrites slash-separated paths into drive-letter or UNC form with
 * backslashes. parseDest wraps a bare destination as a GoTo.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * The <code>LinkAction</code> class is used to represent the action that
 * is performed by a link.
 */
public abstract class LinkAction {
   public static final int actionGoTo = 1;
   public static final int actionGoToR = 2;
   public static final int actionLaunch = 3;
   public static final int actionURI = 4;
   public static final int actionNamed = 5;
   public static final int actionMovie = 6;
   public static final int actionUnknown = 7;

   /**
    * Accepts a string, or a dictionary whose /DOS (on Windows) or /Unix (elsewhere) entry is
    * preferred over /F; throws SyntaxException when no string is found.
    */
   static String getFileSpecName(Object fileSpecObj) throws SyntaxException {
      String platform;
      Object nameObj1;
      StringBuffer name = null;
      int i0;

      // platform check
      platform = System.getProperty("os.name");
      // A null os.name property counts as non-Windows.
      boolean isWindows = platform != null && platform.startsWith("Windows");

      // get file name
      if (fileSpecObj instanceof PDFString) {
         name = new StringBuffer(((PDFString)fileSpecObj).getString());
      } else if (fileSpecObj instanceof PDFDict) {
         if (isWindows) {
            nameObj1 = ((PDFDict)fileSpecObj).lookup("/DOS");
         } else {
            nameObj1 = ((PDFDict)fileSpecObj).lookup("/Unix");
         }
         if (nameObj1 instanceof PDFString) {
            name = new StringBuffer(((PDFString)nameObj1).getString());
         } else {
            // fall back to the platform-independent file name
            nameObj1 = ((PDFDict)fileSpecObj).lookup("/F");
            if (nameObj1 instanceof PDFString) {
               name = new StringBuffer(((PDFString)nameObj1).getString());
            }
         }
      }
      if (name == null) {
         throw new SyntaxException("Illegal file spec in link");
      }

      // adjust file name string for platform
      if (isWindows) {
         if (name.charAt(0) == '/') {
            // "//host/x" loses one leading slash and becomes "/host/x", which the loop below turns
            // into "\host\x".
            if (name.length() >= 2 && name.charAt(1) == '/') {
               i0 = 0;
               name.deleteCharAt(0);
            } else if (name.length() >= 2 &&
                  ((name.charAt(1) >= 'a' && name.charAt(1) <= 'z') ||
                   (name.charAt(1) >= 'A' && name.charAt(1) <= 'Z')) &&
                  (name.length() == 2 || name.charAt(2) == '/')) {
               // "/c/dir/f" becomes "c:/dir/f", and the loop from index 2 gives "c:\dir\f"; "/c"
               // alone becomes "c:".
               i0 = 2;
               name.setCharAt(0, name.charAt(1));
               name.setCharAt(1, ':');
            } else {
               // Searches from index 2 for a slash not preceded by a backslash; "/host/share" then
               // gets a double backslash prefix, "\\host/share", and ends as "\\host\share".
               // Without such a slash, as in "/file", every slash is converted from index 0,
               // giving "\file".
               for (i0 = 2; i0 < name.length(); ++i0) {
                  if (name.charAt(i0 - 1) != '\\' && name.charAt(i0) == '/') {
                     break;
                  }
               }
               if (i0 < name.length()) {
                  i0 = 2;
                  name.setCharAt(0, '\\');
                  name.insert(0, '\\');
               } else {
                  i0 = 0;
               }
            }
         } else {
            i0 = 0;
         }
         // A backslash before a slash escapes it: "a\/b" drops the backslash, the index moves past
         // the slash, and the result is "a/b".
         for (; i0 < name.length(); ++i0) {
            if (name.charAt(i0) == '/') {
               name.setCharAt(i0, '\\');
            } else if (name.charAt(i0) == '\\' &&
                  i0 + 1 < name.length() && name.charAt(i0 + 1) == '/') {
               name.deleteCharAt(i0);
            }
         }
      }
      return name.toString();
   }

   /**
    * A non-dictionary, or an /S that is not a String starting with "/", throws SyntaxException; an
    * unlisted name such as "/JavaScript" becomes a LinkUnknown for "JavaScript".
    */
   static LinkAction parseAction(Object actionObj, String baseURI) throws SyntaxException {
      Object nameObj1;
      LinkAction action;

      if (!(actionObj instanceof PDFDict)) {
         throw new SyntaxException("Bad annotation action");
      }
      PDFDict actionDict = (PDFDict)actionObj;
      nameObj1 = actionDict.lookup("/S");
      if (nameObj1 == "/GoTo") {
         Object dest = actionDict.lookup("/D");
         action = new LinkGoTo(dest);
      } else if (nameObj1 == "/GoToR") {
         Object fileSpec = actionDict.lookup("/F");
         Object dest = actionDict.lookup("/D");
         action = new LinkGoToR(fileSpec, dest);
      } else if (nameObj1 == "/Launch") {
         action = new LinkLaunch(actionDict);
      } else if (nameObj1 == "/URI") {
         Object uriObj = actionDict.lookup("/URI");
         action = new LinkURI(uriObj, baseURI);
      } else if (nameObj1 == "/Named") {
         Object name = actionDict.lookup("/N");
         action = new LinkNamed(name);
      } else if (nameObj1 == "/Movie") {
         Object annotRef = actionDict.lookupNF("/Annot");
         Object title = actionDict.lookup("/T");
         action = new LinkMovie(annotRef, title);
      } else if (nameObj1 instanceof String && ((String)nameObj1).startsWith("/")) {
         action = new LinkUnknown(((String)nameObj1).substring(1));
      } else {
         throw new SyntaxException("Bad annotation action");
      }
      return action;
   }
   
   /**
    * Any destination object is wrapped as a GoTo without checking it.
    */
   static LinkAction parseDest(Object obj) throws SyntaxException {
      return new LinkGoTo(obj);
   }

   /**
    * Returns one of the action constants above.
    */
   public abstract int getKind();
}
