/*
 * Checks whether a given path exists on disk by wrapping it in java.io.File.
 */
package vbx.utils;

import java.io.File;

public class FileUtil { 
	
	
	public static boolean exist(String filePath) {		
		File file = new File(filePath);
		return (file.exists());
	}
	
	public static boolean save(String filePath, String content) {		
		return false;
	}



}
