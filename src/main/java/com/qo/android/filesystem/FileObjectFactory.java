/*
 * Builds a FileObject for a path, or a ZipFileObject when the path goes into an existing .zip
 * file. For example, "/a/b.ZIP/c.doc" splits into "/a/b.ZIP" and "/c.doc".
 */
package com.qo.android.filesystem;

import com.qo.android.filesystem.zip.ZipFileObject;

public class FileObjectFactory {
	public static FileObject createFileObject(String path){
		int zipExtPos = path.toLowerCase().lastIndexOf(".zip");
		if (zipExtPos != -1 && ".zip".length() + zipExtPos <= path.length()) {
			FileObject zipFile = new FileObject(path.substring(0, zipExtPos + ".zip".length()));
			// If the part up to ".zip" is not a regular file, such as a folder named "x.zip", a
			// plain FileObject is built instead.
			if (zipFile.isFile()) {
					String childPath = path.substring(zipExtPos + ".zip".length());
					return new ZipFileObject(zipFile, childPath);
			} 
		}
		return new FileObject(path);
	}

}
