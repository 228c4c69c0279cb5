/*
 * Applies the same rules as OfficeDocumentsFilenameFilter to File objects. The extension comes
 * from the full path, and the dot test uses getName().
 */
package com.qo.android.filesystem;

import com.qo.android.utils.FeatureHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class OfficeDocumentsFilter implements FileFilter {
	
	private ArrayList<String> customExtensions = null;
	
	public OfficeDocumentsFilter(){
		
	}

    public void setCustomExtensions(ArrayList<String> customExtensions) {
        this.customExtensions = customExtensions;
    }

	public boolean accept(File file){
		String filename = file.getPath();
		String ext = FileSystemUtil.getExtension(filename);
		if(file.getName().startsWith(".")) return false;
		
		if(customExtensions != null){
			if(customExtensions.contains(ext) || customExtensions.contains("*")) {
				return true;
			}
		} else {
			if (FeatureHelper.hasQOAllFilesList()) return true;
			if (FileSystemUtil.isQODocument(ext)) {
                return true;
			}
        }
	    // A FileObject's getPath gives the mangled display form, so the path is demangled before
	    // the directory test.
	    File fileO = new File(FileSystemUtil.demanglePath(filename));
		if(fileO.isDirectory()){
			return true;
		}
  
		return false;
	}

}
