/*
 * Maps between real storage paths and the display names shown to users, classifies files by
 * extension, picks icons and MIME types, validates and renames files, and keeps the media store
 * and recent-files list in step with changes. Path translation runs through the parallel
 * Prefixes_int and Prefixes_ext arrays, which updateFSPaths rewrites from the device's storage
 * locations; manglePath and mangleName turn real paths into display paths and demanglePath
 * reverses them. Extension checks need setOfficeFileTypes to run first, and icon and MIME lookups
 * share one table that initExtMappingTable fills once from drawables and a mimetypes XML resource.
 * The sorting comparators keep folders ahead of files.
 */
package com.qo.android.filesystem;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.dialogs.DialogFactory;
import com.qo.android.filemanager.QuickofficeFileManager;
import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.apache.poi.commonxml.container.XPOIZIPManager;

/**
 * Provides various helper services for the file system
 * 
 */
public class FileSystemUtil
{

    /**
     * Storage type codes double as indices into Prefixes_int and Prefixes_ext, so each one must
     * stay below their length of six.
     */
    public final static int TYPE_SDCARD = 1;// card
    public final static int TYPE_PHONE = 2;// phone
    public final static int TYPE_JUNIT_IDEA = 3; // for testing on Jun from Idea
    public final static int TYPE_JUNIT_ANT = 4; // for testing on Jun from ant

    // HP devices with 2 removable SDCards
    public final static int TYPE_HP_SDCARD_INT = 5; // card

    // fake folders
    public final static int TYPE_RECENTS = 0;// recents folder
    
    /**
     * Root variants are the base type plus this shift, e.g. TYPE_SDCARD_ROOT is 1 + 1000 = 1001,
     * which keeps root codes apart from the index-sized base codes.
     */
    public static final int ROOTS_SHIFT = 1000;
    public final static int TYPE_RECENTS_ROOT = TYPE_RECENTS + ROOTS_SHIFT;
    public final static int TYPE_SDCARD_ROOT = TYPE_SDCARD + ROOTS_SHIFT;
    public final static int TYPE_PHONE_ROOT = TYPE_PHONE + ROOTS_SHIFT;
    public final static int TYPE_HP_SDCARD_INT_ROOT = TYPE_HP_SDCARD_INT + ROOTS_SHIFT;

    /**
     * Sort selectors for sortFiles; any other value leaves the array untouched.
     */
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_TYPE = 1;
    public static final int SORT_BY_SIZE = 2;
    public static final int SORT_BY_DATE = 3;

    /**
     * Returned by getMIMEType when no table entry matches, and stored as the MIME of the "unknown"
     * entry.
     */
    public final static String DEFAULT_MIMETYPE = "application/octetstream";

    private static final String URI_RESTRICTION_1 = "#";
    private static final String URI_RESTRICTION_2 = "%";

    /**
     * Display labels indexed by type code; updateFSPaths replaces several with localized strings,
     * and demanglePath matches paths against these in index order.
     */
    public static String Prefixes_ext[] = { "Recent documents", "Memory card", "Phone memory", "tests", "res",
            "Internal storage" };
    /**
     * Real path prefixes without a leading slash, indexed like Prefixes_ext; the mangling methods
     * add the slash when matching full paths. SDCARD and HP_SDCARD_INT both start as "sdcard", so
     * the lower index wins a match until updateFSPaths sets distinct mount points.
     */
    public static String Prefixes_int[] = new String[Prefixes_ext.length];

    static
    {
        Prefixes_int[TYPE_RECENTS] = "recents";
        Prefixes_int[TYPE_SDCARD] = "sdcard";
        Prefixes_int[TYPE_PHONE] = "data";
        Prefixes_int[TYPE_JUNIT_IDEA] = "tests";
        Prefixes_int[TYPE_JUNIT_ANT] = "res";
        Prefixes_int[TYPE_HP_SDCARD_INT] = "sdcard";
    }

    /**
     * Characters rejected by isValidFileName: path and drive separators, wildcard and quoting
     * characters, plus '#' and '%', which carry special meaning inside URIs.
     */
    private static final String unsupported[] = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|", "#", "%" };
    /**
     * Injected by setOfficeFileTypes and null until then; every is*Document method and the list
     * accessors dereference it.
     */
    private static FileExtensions fileExtensions;

    /**
     * Value stored per lowercase extension (no dot) in extMappingTable. icon is null for entries
     * added only from the mimetypes XML until getIconByFullName resolves and caches one; mime is
     * empty for built-in icon entries unless the XML supplies one.
     */
    private static class ExtMappingData
    {
        String mime;
        Drawable icon;

        ExtMappingData(Drawable icon, String mime)
        {
            this.icon = icon;
            this.mime = mime;
        }
    }

    /**
     * Orders folders before files in either direction, then by name ignoring case; ascending=true
     * negates the name order, so "b.txt" comes before "a.txt".
     */
    private static class CompareName implements Comparator<File>
    {

        private boolean ascending;

        public CompareName(boolean ascending)
        {
            this.ascending = ascending;
        }

        public int compare(File file1, File file2)
        {
            String fileName1 = file1.getName();
            String fileName2 = file2.getName();

            int mult = 1;
            if (ascending)
            {
                mult = -1;
            }

            if (file1.isDirectory() && !file2.isDirectory())
            {
                return -1;
            }

            else if (!file1.isDirectory() && file2.isDirectory())
            {
                return 1;
            }
            else
            {
                return fileName1.compareToIgnoreCase(fileName2) * mult;
            }
        }
    }

    /**
     * Folders before files, then by last-modified time: with ascending=false the file with the
     * larger timestamp returns -1 and sorts first, with ascending=true the older one does. Equal
     * timestamps fall back to the case-insensitive name order, which the direction does not flip.
     */
    private static class CompareDate implements Comparator<File>
    {
        private boolean ascending;

        public CompareDate(boolean ascending)
        {
            this.ascending = ascending;
        }

        public int compare(File file1, File file2)
        {
            int mult = 1;
            if (ascending)
            {
                mult = -1;
            }
            // isFile and isDirectory are both false for a missing path, so such entries skip the
            // grouping and are compared by timestamp.
            if (file1.isDirectory() && file2.isFile())
            {
                return -1;
            }
            else if (file1.isFile() && file2.isDirectory())
            {
                return 1;
            }
            else
            {
                if (file1.lastModified() > file2.lastModified())
                {
                    return -1 * mult;
                }
                else if (file1.lastModified() < file2.lastModified())
                {
                    return 1 * mult;
                }
                else
                {
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
            }
        }
    }

    /**
     * Folders before files, then by length: with ascending=false a 10-byte file precedes a
     * 200-byte one, with ascending=true the larger comes first. Equal sizes fall back to the
     * unflipped name order.
     */
    private static class CompareSize implements Comparator<File>
    {
        private boolean ascending;

        public CompareSize(boolean ascending)
        {
            this.ascending = ascending;
        }

        public int compare(File file1, File file2)
        {
            long fileSize1 = file1.length();
            long fileSize2 = file2.length();
            int mult = 1;
            if (ascending)
            {
                mult = -1;
            }

            if (file1.isDirectory() && file2.isFile())
            {
                return -1;
            }
            else if (file1.isFile() && file2.isDirectory())
            {
                return 1;
            }
            else
            {
                if (fileSize1 > fileSize2)
                {
                    return 1 * mult;
                }
                else if (fileSize1 < fileSize2)
                {
                    return -1 * mult;
                }
                else
                {
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
            }
        }
    }

    /**
     * Folders before files, two folders by name only, and two files by extension. Extensions
     * compare case-sensitively with compareTo, so with ascending=false a file with no extension
     * ("") sorts before ".doc"; equal extensions fall back to the unflipped name order.
     */
    private static class CompareType implements Comparator<File>
    {
        private boolean ascending;

        public CompareType(boolean ascending)
        {
            this.ascending = ascending;
        }

        public int compare(File file1, File file2)
        {
            int mult = 1;
            if (ascending)
            {
                mult = -1;
            }

            if (file1.isDirectory() && file2.isFile())
            {
                return -1;
            }
            else if (file1.isFile() && file2.isDirectory())
            {
                return 1;
            }
            else if (file1.isDirectory() && file2.isDirectory())
            {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
            else
            {
                String ext1;
                String ext2;

                int compVal = 0;
                // Only when both are FileObjects is their own extension used; otherwise both go
                // through getExtension, which lowercases and keeps the dot.
                if (file1 instanceof FileObject && file2 instanceof FileObject)
                {
                    FileObject fObj1 = (FileObject) file1;
                    FileObject fObj2 = (FileObject) file2;
                    compVal = fObj1.getExtension().compareTo(fObj2.getExtension());
                }
                else
                {
                    ext1 = getExtension(file1.getName());
                    ext2 = getExtension(file2.getName());
                    compVal = ext1.compareTo(ext2);
                }

                if (compVal == 0)
                {
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
                return compVal * mult;
            }
        }
    }

    /**
     * Sorts a list of files
     * 
     * @param type The sort type
     * @param files The list of files to sort
     * @param ascending asc(true) or desq(false)
     * @param currentFolder The current folder
     */
    public static File[] sortFiles(int type, File[] files, boolean ascending, File currentFolder)
    {
        // The recents view keeps the order it was given in; the check is an exact match of the
        // folder path against the recents display label.
        if (!isInRecents(currentFolder))
        {
            switch (type)
            {
                case SORT_BY_NAME:
                {
                    Arrays.sort(files, new CompareName(ascending));
                    break;
                }
                case SORT_BY_TYPE:
                {
                    Arrays.sort(files, new CompareType(ascending));
                    break;
                }
                case SORT_BY_SIZE:
                {
                    Arrays.sort(files, new CompareSize(ascending));
                    break;
                }
                case SORT_BY_DATE:
                {
                    Arrays.sort(files, new CompareDate(ascending));
                    break;
                }
                default:
                    break;
            }
        }
        // Arrays.sort works in place, so the returned array is the one passed in.
        return files;
    }

    /**
     * For example file1.txt -> .txt This functions return extension of the file. If filename doesn't have dot returns an empty string.
     * 
     * @param fileName file name
     * @return file extension
     */
    public static String getExtension(String fileName)
    {
        String ext = "";
        // The dot is kept and the result lowercased: "Archive.tar.GZ" gives ".gz", "README" gives
        // "", and ".profile" gives ".profile".
        int startSuffix = fileName.lastIndexOf(".");

        if (startSuffix != -1)
        {
            ext = fileName.substring(startSuffix);
        }

        return ext.toLowerCase();
    }

    public static String getExtension(FileObject file)
    {
        return file.getExtension();
    }

    /**
     * For example file1.txt -> file1 This functions return filename without extension. If filename doesn't have dot returns full filename.
     * 
     * @param fileName file name
     * @return file name without extension
     */
    public static String getFilenameWithoutExtension(String fileName)
    {
        String fn = fileName;

        // Cuts at the last dot, so "a.tar.gz" gives "a.tar" and ".doc" gives an empty string,
        // which isValidFileName treats as a missing name.
        int index = fileName.lastIndexOf(".");

        if (index != -1)
        {
            fn = fileName.substring(0, index);
        }
        return fn;
    }

    public static boolean isWordDocument(String path)
    {
        // Only this check reduces its argument to an extension itself; the other is*Document
        // methods look their argument up as given, so getIconByFullName passes them the already
        // extracted extension.
        return fileExtensions.getWordExtensions().contains(getExtension(path));
    }

    public static boolean isExcelDocument(String path)
    {
        return fileExtensions.getExcelExtensions().contains(path);
    }

    public static boolean isPowerPointDocument(String path)
    {
        return fileExtensions.getPointExtensions().contains(path);
    }

    public static boolean isTxtDocument(String path)
    {
        return fileExtensions.getTxtExtensions().contains(path);
    }

    public static boolean isPdfDocument(String path)
    {
        return fileExtensions.getPdfExtensions().contains(path);
    }

    public static boolean isArchiveDocument(String fileName)
    {
        return fileExtensions.getArchiveExtensions().contains(fileName);
    }

    public static boolean isQODocument(String path)
    {
        return fileExtensions.getKnownExtensions().contains(path);
    }

    public static boolean isBrowseableDocument(String path)
    {
        return fileExtensions.getBrowseableExtensions().contains(path);
    }

    public static boolean isOpenableDocument(String path)
    {
        return fileExtensions.getOpenExtensions().contains(path);
    }

    public static void updateFSPaths(Context c)
    {
        // A null context leaves every prefix at its current value.
        if (c != null)
        {
            // The memory-card prefix is stored without the leading slash of the external storage
            // path, e.g. "/mnt/sdcard" becomes "mnt/sdcard", because the mangling methods add the
            // slash back.
            if (!FeatureHelper.hasHPSDCardRoot())
            {
                // Plain external storage serves as the memory card root
                Prefixes_int[TYPE_SDCARD] = Environment.getExternalStorageDirectory().getPath().substring(1);
                Prefixes_ext[TYPE_SDCARD] = c.getString(ResourceHelper.getStringId("memory_card"));
            }
            else
            {
                try
                {
                    // The helper class is loaded by name through reflection, so any failure here,
                    // including its absence, is caught and logged; prefixes not yet assigned keep
                    // their previous values.
                    Class<?> sdcardhelper = Class.forName("com.qo.android.hp.SDCardHelper"); //$NON-NLS-1$
                    Object helperObj = sdcardhelper.newInstance();

                    Method mountPointsMeth = sdcardhelper.getDeclaredMethod("getVolumeMountPoints", //$NON-NLS-1$
                            new Class[] { Context.class });

                    Object returnedObj = mountPointsMeth.invoke(helperObj, new Object[] { c });

                    String[] mountPoints = (String[]) returnedObj;

                    // The first mount point becomes the memory-card prefix and the second the HP
                    // internal-card prefix; both are stored as returned, with no slash stripped.
                    Prefixes_int[TYPE_SDCARD] = mountPoints[0];
                    Prefixes_ext[TYPE_SDCARD] = c.getString(ResourceHelper.getStringId("memory_card_int"));

                    Prefixes_int[TYPE_HP_SDCARD_INT] = mountPoints[1];
                    Prefixes_ext[TYPE_HP_SDCARD_INT] = c.getString(ResourceHelper.getStringId("memory_card_int_1"));
                }
                catch (Exception e)
                {
                    Log.debug("Failed to get storage manager info... " + e); //$NON-NLS-1$
                }

            }

            // Phone memory root is the application's files directory
            if (FeatureHelper.hasPhoneMemoryRoot())
            {
                String phoneMemory = c.getFilesDir().getAbsolutePath();
                // Dropping the first character strips the leading slash to match the prefix
                // convention, e.g. "/data/data/app/files" is stored as "data/data/app/files".
                phoneMemory = phoneMemory.substring(1);
                Prefixes_int[TYPE_PHONE] = phoneMemory;
                Prefixes_ext[TYPE_PHONE] = c.getString(ResourceHelper.getStringId("phone_memory"));
            }
            // isInRecents compares folder paths against exactly this localized label.
            Prefixes_ext[TYPE_RECENTS] = c.getString(ResourceHelper.getStringId("recent_documents"));
        }
    }

    public static boolean isInRecents(File currentFolder)
    {
        return isInRecents(currentFolder.getPath());
    }

    /**
     * Checks whether the path is the Recent folder
     * 
     * @param currentPath path to check
     * @return true if Recent folder
     */
    public static boolean isInRecents(String currentPath)
    {
        // Only an exact match counts, so a file shown inside the recents view does not match.
        return currentPath.equals(Prefixes_ext[TYPE_RECENTS]);
    }

    public static boolean isUnsupportedDocument(Context context, String documentName)
    {
        // Compares against the "unknown" entry's icon object, so a known extension whose viewer
        // lookup failed and cached the unknown icon also counts as unsupported.
        Drawable drwbl = getIconByFullName(context, null, documentName);
        return drwbl.equals(extMappingTable.get("unknown").icon);
    }

    /**
     * Picks an icon for a file or, when file is null, for documentName alone. The dotted extension
     * is checked against the Word, Excel, PowerPoint, text, archive and PDF lists in that order,
     * archive and PDF only when their features are on; a folder gets the folder icon, and anything
     * else is looked up in extMappingTable by extension without the dot.
     */
    public static Drawable getIconByFullName(Context context, File file, String documentName)
    {
        String extension;
        if (file == null)
        {
            extension = getExtension(documentName);
        }
        else
        {
            extension = getExtension(file.getName());
        }

        Drawable drwbl;
        // Must precede the lookups below, which read the table this fills on first use.
        initExtMappingTable(context);
        if (isWordDocument(extension))
        {
            drwbl = (extMappingTable.get("doc").icon);
        }
        else if (isExcelDocument(extension))
        {
            drwbl = (extMappingTable.get("xls").icon);
        }
        else if (isPowerPointDocument(extension))
        {
            drwbl = (extMappingTable.get("ppt").icon);
        }
        else if (isTxtDocument(extension))
        {
            drwbl = (extMappingTable.get("txt").icon);
        }
        else if (isArchiveDocument(extension) && FeatureHelper.hasZipKnown())
        {
            drwbl = (extMappingTable.get("zip").icon);
        }
        else if ((FeatureHelper.hasQPDF() || FeatureHelper.hasRepliGoPDF()) && isPdfDocument(extension))
        {
            drwbl = (extMappingTable.get("pdf").icon);
        }
        else if (file != null && file.isDirectory())
        {
            drwbl = (extMappingTable.get("folder").icon);
        }
        else
        {
            String ext = "";
            ExtMappingData emd = null;
            // length() > 1 skips both "" and a bare "."; "name.odt" looks up "odt".
            if (extension.length() > 1)
            {
                ext = extension.substring(1);
                emd = extMappingTable.get(ext);
            }
            if (emd != null)
            {
                drwbl = emd.icon;
                // A null icon marks an entry known only from mimetypes.xml; the first request
                // resolves it by asking the package manager which activity would view that MIME
                // type, then caches the result in the entry.
                if (drwbl == null)
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    intent.setComponent(null);
                    // With no file, the intent carries only the MIME type.
                    intent.setDataAndType(file != null ? Uri.fromFile(file) : null, emd.mime);
                    PackageManager pm = context.getPackageManager();
                    try
                    {
                        // do this here to check if native viewer exists... or if
                        // quickoffice can be shown
                        ResolveInfo ri =
                                pm
                                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY
                                                | PackageManager.GET_RESOLVED_FILTER).get(0);

                        // The first matching activity's icon is used; an empty result makes get(0)
                        // throw, which lands in the catch and caches the unknown icon, so the
                        // query is not repeated for that extension.
                        drwbl = ri.loadIcon(pm);
                        emd.icon = drwbl;
                    }
                    catch (Exception e)
                    {
                        drwbl = (extMappingTable.get("unknown").icon);
                        emd.icon = drwbl;
                    }
                    // Re-put under the same key; the entry was already updated in place.
                    extMappingTable.put(ext, emd);
                }
            }
            else
            {
                drwbl = (extMappingTable.get("unknown").icon);
            }
        }
        return drwbl;
    }

    /**
     * Shared across calls, keyed by lowercase extension without the dot plus the special keys
     * "folder" and "unknown".
     */
    private static final Hashtable<String, ExtMappingData> extMappingTable = new Hashtable<String, ExtMappingData>();

    public static void initExtMappingTable(Context context)
    {
        // Filled only when empty, so the Context passed on the first call supplies every drawable.
        if (extMappingTable.isEmpty())
        {
            Drawable drwbl;
            drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("folder"));
            extMappingTable.put("folder", new ExtMappingData(drwbl, ""));
            drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("doc"));
            extMappingTable.put("doc", new ExtMappingData(drwbl, ""));
            drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("xls"));
            extMappingTable.put("xls", new ExtMappingData(drwbl, ""));
            drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("ppt"));
            extMappingTable.put("ppt", new ExtMappingData(drwbl, ""));
            drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("txt"));
            extMappingTable.put("txt", new ExtMappingData(drwbl, ""));
            if (FeatureHelper.hasZipKnown())
            {
                drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("zip"));
                extMappingTable.put("zip", new ExtMappingData(drwbl, ""));
            }
            if (FeatureHelper.hasQPDF() || FeatureHelper.hasRepliGoPDF())
            {
                drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("pdf"));
                extMappingTable.put("pdf", new ExtMappingData(drwbl, ""));
            }
            // The "unknown" entry is added only when the HTC file picker feature is off.
            if (!FeatureHelper.hasHTCFilePicker())
            {
                drwbl = context.getResources().getDrawable(ResourceHelper.getDrawableId("unknown"));
                extMappingTable.put("unknown", new ExtMappingData(drwbl, DEFAULT_MIMETYPE));
            }
            // The XML pass runs after the icons so it attaches MIME types to the built-in entries
            // instead of replacing them.
            fillInFileExtToMIMETypeMappings(context);
        }
    }

    /**
     * Reads mime-mapping elements from the mimetypes XML resource. The text of the latest TEXT
     * event is taken when an extension or mime-type element closes, and the pair is stored when
     * the enclosing mime-mapping closes.
     */
    private static void fillInFileExtToMIMETypeMappings(Context context)
    {
        XmlResourceParser myXmlResourceParser = context.getResources().getXml(ResourceHelper.getXmlId("mimetypes"));

        String curTagName = "";
        String ext = "";
        String type = "";
        String text = "";
        try
        {
            int eventType = myXmlResourceParser.getEventType();
            // Iterating through mimetypes.xml
            while (eventType != XmlResourceParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlResourceParser.START_TAG:
                        break;
                    case XmlResourceParser.TEXT:
                        text = myXmlResourceParser.getText();
                        break;
                    case XmlResourceParser.END_TAG:
                        curTagName = myXmlResourceParser.getName();
                        if ("extension".equals(curTagName))
                        {
                            ext = text;
                        }
                        else if ("mime-type".equals(curTagName))
                        {
                            type = text;
                        }
                        else if ("mime-mapping".equals(curTagName))
                        {
                            // ext and type are not reset between mappings, so a mapping lacking
                            // one of them reuses the value from the previous mapping.
                            if (ext != null && type != null)
                            {
                                // An existing entry, e.g. "doc" with its built-in icon, only gets
                                // its MIME updated; a new extension gets an entry with a null
                                // icon, resolved later by getIconByFullName.
                                ExtMappingData emd = extMappingTable.get(ext);
                                if (emd == null)
                                {
                                    emd = new ExtMappingData(null, type);
                                }
                                else
                                {
                                    emd.mime = type;
                                }
                                extMappingTable.put(ext, emd);
                            }
                            else
                            {
                                Log.error("Loading mimetype failed. Ext=" + ext + " type=" + type);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = myXmlResourceParser.next();
            }
        }
        catch (Exception e)
        {
            // A parse error ends the loop; mappings read before it stay in the table.
            Log.error(e);
        }
        finally
        {
            // Closed on every path, including after an error.
            myXmlResourceParser.close();
        }
    }

    /**
     * Runs three checks and shows a dialog for each one that fails, so several dialogs can appear;
     * the result is false if any check fails, because showDialogAboutInvalid returns false.
     */
    public static boolean isValidFileName(Context c, String fileName)
    {
        boolean l_return = true;
        for (int i = 0; i < unsupported.length; i++)
        {
            if (fileName.contains(unsupported[i]))
            {
                String mes = c.getString(ResourceHelper.getStringId("unsupported_character"));
                l_return = showDialogAboutInvalid(c, mes + " " + unsupported[i]);
                // Only the first unsupported character found, in the order of the unsupported
                // array, is reported: "a/b:c" reports "/".
                break;
            }
        }

        // ".doc" or "  .txt" has an empty base name after trimming and is rejected.
        if (getFilenameWithoutExtension(fileName).trim().length() == 0)
        {
            String mes = c.getString(ResourceHelper.getStringId("enter_name"));
            l_return = showDialogAboutInvalid(c, mes);
        }

        // The limit is 223 characters after trimming surrounding whitespace, extension included.
        if (fileName.trim().length() > 223)
        {
            String mes = c.getString(ResourceHelper.getStringId("filename_too_long"));
            l_return = showDialogAboutInvalid(c, mes);
        }

        return l_return;
    }

    /**
     * Looks up the text after the last dot, lowercased and without the dot: "Report.PDF" looks up
     * "pdf". No dot or no entry yields DEFAULT_MIMETYPE, and an entry with an empty MIME yields
     * "". Before initExtMappingTable has run the table is empty, so every name gets the default.
     */
    public static String getMIMEType(String fileName)
    {
        int index = fileName.lastIndexOf(".");
        if (index != -1)
        {
            String ext = fileName.substring(index + 1).toLowerCase();
            ExtMappingData emd = extMappingTable.get(ext);
            if (emd != null)
            {
                return emd.mime;
            }
        }
        return DEFAULT_MIMETYPE;
    }

    /**
     * Shows a one-button alert and returns false at once without waiting for the user, so callers
     * can assign the result as their validity flag.
     */
    private static boolean showDialogAboutInvalid(final Context c, String mes)
    {
        Dialog dlg = DialogFactory.createAlertDialogBuilder(c).setText(mes).setPosButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                }).createDlg();

        dlg.show();
        return false;
    }

    /**
     * Returns null if the new extension differs from the old one, else returns the new name, with the old extension
     * appended if the new name has none
     * 
     * @param context
     * @param oldNameWithoutExtension old extension
     * @param newNameWithExtension new name
     * @return corrected name or null
     */
    public static String getCorrectNameByRestriction(Context context, String oldNameWithoutExtension,
            String newNameWithExtension)
    {
        // oldNameWithoutExtension is compared against getExtension's result, which is lowercase
        // and dotted, so it must be in that form to match: with ".doc", "report" becomes
        // "report.doc", "report.DOC" is returned unchanged, and "report.txt" shows the
        // bad-extension dialog and yields null.
        String newFileName = newNameWithExtension;
        String currentExtension = getExtension(newFileName);

        if (currentExtension.equals(""))
        {
            newFileName += oldNameWithoutExtension;
        }
        else
        {
            if (!oldNameWithoutExtension.equalsIgnoreCase(currentExtension))
            {
                String mes = context.getString(ResourceHelper.getStringId("Bad_extension"));
                Dialog dlg = DialogFactory.createAlertDialogBuilder(context).setText(
                        mes + " " + currentExtension + "!").setPosButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        }).createDlg();

                dlg.show();
                newFileName = null;
            }
        }

        return newFileName;
    }

    /**
     * Renames fobj to fileObjNew while keeping the recent-files list, clipboard, media store and
     * file list adapter consistent; any exception is logged and swallowed.
     */
    public static void rename(FileObject fobj, FileObjectAdapter adapter, FileObject fileObjNew, Context c,
            Clipboard clipboard)
    {
        try
        {
            boolean isFile = fobj.isFile();
            boolean fileWasRemoved = false;
            if (isFile)
            {
                // The recent entry is removed before renaming so it can be put back under
                // whichever path holds the file afterwards; removeName reports whether there was
                // one.
                fileWasRemoved = RecentFilesStorer.getInstance().removeName(fobj.getPath(), c);
                // removing file from clipboard too
                clipboard.removeFromClipboard((fobj));
            }
            // A failed rename returns without notifying anyone or refreshing the adapter.
            if (!fobj.renameTo(fileObjNew))
            {
                // Nothing was renamed: the recent entry goes back under the old path.
                if (fileWasRemoved)
                {
                    RecentFilesStorer.getInstance().addName(fobj.getPath(), c);
                }
                return;
            }
            // Renaming a folder changes the paths of everything in it, so clipboard entries that
            // no longer exist are dropped instead of removing a single item.
            if (!isFile)
            {
                clipboard.removeAllNonExistentFiles();
            }
            // The new path goes to the media scanner and the old one, demangled into a real path,
            // is removed from the media store before the adapter reloads at the new path.
            FileSystemUtil.notifyOnChange(c, fileObjNew);
            FileSystemUtil.notifyOnDelete(c, FileSystemUtil.demanglePath(fobj.getPath()));
            adapter.startRefresh(fileObjNew.getPath(), true);
            // re adding file at recents if it was previously recent
            if (isFile && fileWasRemoved)
            {
                RecentFilesStorer.getInstance().addName(fileObjNew.getPath(), c);
            }
        }
        catch (Exception ioe)
        {
            Log.error(ioe);
        }
    }

    /**
     * Copies the content behind documentUri into outFile, then records the file in the recent list
     * under its display path.
     */
    public static void saveFile(File outFile, Uri documentUri, Context c) throws IOException
    {

        InputStream is = null;
        ContentResolver contentResolver = c.getContentResolver();
        try
        {
            is = contentResolver.openInputStream(documentUri);
        }
        catch (FileNotFoundException e)
        {
            Log.error(e);
        }

        // An openInputStream failure is logged above and then surfaces here as a bare IOException,
        // as does a null stream.
        if (is == null) { throw new IOException(); }

        // The result is not checked; FileOutputStream truncates an existing file anyway.
        outFile.createNewFile();
        // Output is buffered in XPOIZIPManager.CHUNK_SIZE chunks while the loop moves one byte at
        // a time through both buffers.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile), XPOIZIPManager.CHUNK_SIZE);
        BufferedInputStream bis = new BufferedInputStream(is);
        int data;
        while ((data = bis.read()) != -1)
        {
            bos.write(data);
        }

        bos.close();
        bis.close();
        is.close();

        // The recent list stores display paths, so the real path is mangled first.
        String path = FileSystemUtil.manglePath(outFile.getPath());
        RecentFilesStorer.getInstance().addName(path, c);
    }

    private Handler handler;

    public static void pasteFile(File srcFile, File outFile, boolean deleteSrc, Handler handler)
    {}

    public static ArrayList<String> wordAllExtensions()
    {
        return fileExtensions.getWordAllExtensions();
    }

    public static ArrayList<String> excelExtensions()
    {
        return fileExtensions.getExcelExtensions();
    }

    public static ArrayList<String> pointExtensions()
    {
        return fileExtensions.getPointExtensions();
    }

    public static ArrayList<String> pdfExtensions()
    {
        return fileExtensions.getPdfExtensions();
    }

    public static ArrayList<String> knownExtensions()
    {
        return fileExtensions.getKnownExtensions();
    }

    public static ArrayList<String> openExtensions()
    {
        return fileExtensions.getOpenExtensions();
    }

    /**
     * Returns the shared static list holding only "*", so a change made by one caller is seen by
     * all.
     */
    public static ArrayList<String> allExtensions()
    {
        return allExtensions;
    }

    private final static ArrayList<String> allExtensions = new ArrayList<String>();

    static
    {
        allExtensions.add("*");
    }

    /**
     * Must be called before any extension check or list accessor; isNotInited reports whether it
     * has been.
     */
    public static void setOfficeFileTypes(FileExtensions quickofficeFileExtensions)
    {
        fileExtensions = quickofficeFileExtensions;
    }

    public static boolean isNotInited()
    {
        return fileExtensions == null;
    }

    /**
     * Maps direct buffer from InputStream. Method doesn't own InputStream and doesn't closes it.
     * 
     * @param is
     * @return ByteBuffer
     * @throws IOException
     */
    public static ByteBuffer streamToMappedBuffer(InputStream is) throws IOException
    {
        // Only FileInputStream exposes a FileChannel, so any other stream is rejected below.
        if (is instanceof FileInputStream)
        {
            FileInputStream fis = (FileInputStream) is;
            FileChannel fc = fis.getChannel();
            long dataLenInBytes = fc.size();
            // ByteBuffer capacities are int, so a length above Integer.MAX_VALUE cannot be held.
            if (dataLenInBytes > Integer.MAX_VALUE) { throw new InvalidParameterException(
                    "Files larger 2GB not supported"); }
            // direct memory map buffers are managed by garbage collector and
            // cannot be easily released. Use direct buffer instead
            ByteBuffer bb;
            // 1 << 20 is 1,048,576 bytes: a 500 KB file is copied into a direct buffer, while a 5
            // MB file is memory-mapped read-only from offset 0.
            if (dataLenInBytes < (1 << 20))
            { // Files up to 1MB can be loaded to direct byte buffer
                bb = ByteBuffer.allocateDirect((int) dataLenInBytes);
                fc.read(bb);
                // rewind resets the position the read advanced, so the caller reads from the
                // start.
                bb.rewind();

            }
            else
            {
                bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, dataLenInBytes);
            }
            return bb;

        }
        else
        {
            Log.error("Mapping generic InputStream is not supported yet");
            throw new InvalidParameterException("InputStream not supported");
        }
    }

    /**
     * Turns a real path into its display form, accepting the prefix with or without a leading
     * slash; prefixes are tried in type-code order and the first match wins. With prefix
     * "mnt/sdcard" and label "Memory card", "/mnt/sdcard/a.doc" becomes "Memory card/a.doc".
     */
    public static String mangleName(String name)
    {
        int i;
        for (i = 0; i < Prefixes_int.length; i++)
        {
            if (name.startsWith(Prefixes_int[i]))
            {
                // replaceFirst treats the prefix as a regular expression, so a character such as
                // '.' in a prefix matches any character.
                name = name.replaceFirst(Prefixes_int[i], Prefixes_ext[i]);
                break;
            }
            else if (name.startsWith("/" + Prefixes_int[i]))
            {
                name = name.replaceFirst("/" + Prefixes_int[i], Prefixes_ext[i]);
                break;
            }
        }

        return name;
    }

    /**
     * Like mangleName but matches only prefixes preceded by a slash, so names without one pass
     * through unchanged.
     */
    public static String manglePath(String path)
    {
        int i;

        // same as mangle, but only check paths that have / in from
        for (i = 0; i < Prefixes_int.length; i++)
        {
            if (path.startsWith("/" + Prefixes_int[i]))
            {
                path = path.replaceFirst("/" + Prefixes_int[i], Prefixes_ext[i]);
                break;
            }
        }

        return path;
    }

    /**
     * Reverse of manglePath: a path starting with a display label gets the label replaced by a
     * slash and the real prefix, e.g. "Memory card/a.doc" back to "/mnt/sdcard/a.doc". Labels are
     * tried in type-code order and an unmatched path is returned unchanged.
     */
    public static String demanglePath(String path)
    {
        int i;
        for (i = 0; i < Prefixes_ext.length; i++)
        {
            if (path.startsWith(Prefixes_ext[i]))
            {
                path = path.replaceFirst(Prefixes_ext[i], "/" + Prefixes_int[i]);
                break;
            }
        }

        return path;
    }

    private final static int MAX_FILENAME_LENGTH_IN_VISTA = 223;

    /**
     * Removes a deleted or renamed file's row from the external image, audio and video stores,
     * trying them in that order and stopping at the first that deletes a row; fullfilepath must be
     * a real path as the media store records it.
     */
    public static void notifyOnDelete(Context context, String fullfilepath)
    {

        ContentResolver resolver = context.getContentResolver();
        boolean del = false;
        del = deleteMedia(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fullfilepath);
        if (!del)
        {
            del = deleteMedia(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fullfilepath);
        }
        if (!del)
        {
            del = deleteMedia(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fullfilepath);
        }

        // When no media row was deleted and the context is the file manager, the file is taken off
        // that activity's clipboard instead.
        if (!del && context instanceof QuickofficeFileManager)
        {
            FileObject file = FileObjectFactory.createFileObject(fullfilepath);
            ((QuickofficeFileManager) context).clipboard.removeFromClipboard(file);
        }
    }

    /**
     * Returns true only when the delete removed at least one row; with no matching id nothing is
     * deleted.
     */
    private static boolean deleteMedia(ContentResolver resolver, Uri mediaType, String fullfilepath)
    {
        int n = 0;
        int id = getMediaId(resolver, mediaType, fullfilepath);
        if (id != -1)
        {
            Uri deluri = Uri.withAppendedPath(mediaType, Integer.toString(id));
            n = resolver.delete(deluri, null, null);
        }
        if (n > 0)
        {
            Log.info("Deleted '" + fullfilepath + "' from '" + mediaType + "'");
            return true;
        }
        return false;
    }

    /**
     * Finds the row id of fullfilepath in the given store, matching the data column
     * case-insensitively; the first row wins, and -1 means no cursor, no id column or no rows. The
     * cursor is closed on every path that received one.
     */
    private static int getMediaId(ContentResolver resolver, Uri mediaType, String fullfilepath)
    {
        String[] projection = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA };
        // case-insensitive match on the file path
        String selection = "LOWER(" + projection[1] + ") = LOWER(?)";
        String[] selectionArgs = new String[] { fullfilepath.toLowerCase() };
        Cursor cursor = resolver.query(mediaType, projection, selection, selectionArgs, null);
        if (cursor != null)
        {
            int targetpathcolumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            if (targetpathcolumn != -1)
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    int id = cursor.getInt(targetpathcolumn);
                    cursor.close();
                    return id;
                }
            }
            cursor.close();
        }
        return -1;
    }

    public static void notifyOnChange(Context c, File file)
    {
        String demangledPath = demanglePath(file.getPath());
        Intent blah = new Intent();
        blah.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        String filepathuri = "file://" + demangledPath;
        Uri uri = Uri.parse(filepathuri);
        Log.log("notifyOnChange " + uri.toString());
        blah.setData(uri);
        c.sendBroadcast(blah);

    }
}
