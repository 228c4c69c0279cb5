package com.qo.android.filesystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qo.android.utils.VersionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file manager classifies files by matching FileSystemUtil.getExtension (".doc", lower case)
 * against the extension arrays: this checks the arrays give the lists the code expects.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExtensionsTest {

    @Test
    public void arraysClassifyDocumentsAndArchives() {
        Context context = RuntimeEnvironment.getApplication();
        VersionHelper.init(context);
        FileExtensions ext = new FileExtensions(context);

        assertTrue(ext.getWordExtensions().contains(".doc"));
        assertTrue(ext.getWordAllExtensions().contains(".txt"));
        assertTrue(ext.getExcelExtensions().contains(".xlsx"));
        assertTrue(ext.getPointExtensions().contains(".pptx"));
        assertTrue(ext.getPdfExtensions().contains(".pdf"));
        // archives are listed and browsed like folders, but the viewers' Open does not offer them
        assertTrue(ext.getArchiveExtensions().contains(".zip"));
        assertTrue(ext.getBrowseableExtensions().contains(".zip"));
        assertTrue(ext.getKnownExtensions().contains(".zip"));
        assertFalse(ext.getOpenExtensions().contains(".zip"));
        assertTrue(ext.getOpenExtensions().contains(".xls"));
    }
}
