/*
 * Accepts names for the file list. Names starting with a dot are rejected first. With a custom
 * extension list, a name passes if its extension is in the list or the list holds "*". Without
 * one, a name passes if the all-files feature is on or the extension is a recognized document. In
 * either case, a directory passes.
 */
package com.qo.android.filesystem;

import com.qo.android.utils.FeatureHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class OfficeDocumentsFilenameFilter implements FilenameFilter{
	
	private ArrayList<String> customExtensions = null;
	
	public OfficeDocumentsFilenameFilter(){
		
	}

    public void setCustomExtensions(ArrayList<String> customExtensions) {
        this.customExtensions = customExtensions;
    }

	public boolean accept(File dir, String filename){
		String ext = FileSystemUtil.getExtension(filename);
		if(filename.startsWith(".")) return false;
		if(customExtensions != null){
			if(customExtensions.contains(ext) || customExtensions.contains("*"))
				return true;
		} else {
			if(FeatureHelper.hasQOAllFilesList()) 
				return true;
			if(FileSystemUtil.isQODocument(ext)) return true;
        }
		String demanglePath;
		// FileObject.listRecents passes a null dir together with the stored recent name, so in
		// that case the name alone is resolved.
		if (null != dir) {
			demanglePath = FileSystemUtil.demanglePath(dir.getPath() + "/" + filename);
		} else {
			demanglePath = FileSystemUtil.demanglePath(filename);
		}
		File file = new File(demanglePath);
		if(file.isDirectory()){
			return true;
		}
		return false;        
     }

}
