/*
 * File helpers: one deletes a directory tree depth-first, and one copies a file into a ".back"
 * temporary file and then renames it onto the target.
 */
package com.zenlelix.RODevelop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.Assert;

public class FileHelper {
    public static final int BUFFER_SIZE = 1024;

    //删除文件夹
    public static boolean deleteDir(File dir) {
    	// A null dir makes the assertion throw instead of returning false.
    	Assert.assertNotNull(dir);
    	
    	// Returns false for a missing path or a plain file; true means only that dir was a
    	// directory, since the results of the individual deletes are ignored.
    	if (!dir.exists() || !dir.isDirectory())
    		return false;
    	File[] list = dir.listFiles();
    	for (int i = 0; i < list.length; i++) {
    		File f = list[i];
    		if (f.isDirectory()) {
    			// Subdirectories are emptied by recursion before the final delete, because
    			// File.delete cannot remove a directory that is not empty.
    			deleteDir(f);
    		} else {
    			f.delete();
    		}
		}
    	
    	dir.delete();
    	return true;
    }
    
    /**  
     * 复制文件 
     * @param src 源文件
     * @param dst 目标文件  
     * @return boolean  
     */   
	public static boolean copyFile(File src, String dst) {
	        int byteSum = 0;
            int byteRead = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            // For example, dst "a.txt" is written first as "a.txt.back".
            String tempDst = dst + ".back";
            FileOutputStream fsDst =  null;
            FileInputStream fsSrc =  null;
            try {
            	fsDst =  new FileOutputStream(tempDst);
    			fsSrc =  new FileInputStream(src);
        		byteSum = (int) src.length();
	            // Counts down from the source length and stops at end of stream; for a 2500-byte
	            // file the reads are 1024, 1024 and 452, which leaves 0.
	            while ( byteSum > 0 &&  (byteRead = fsSrc.read(buffer)) != -1) { 
	                // copy file
                    fsDst.write(buffer, 0, byteRead);
                    byteSum -= byteRead;
	            }
	            // all bytes copied, move the temp file into place
	            if ( 0 == byteSum ) {
	            	return new File(tempDst).renameTo(new File(dst));
	            }
	        } catch(FileNotFoundException e) {  
	            return false;
	        } catch(IOException e){
	        	return false;
	        } finally {
	            // Runs after any of the returns above, so both streams are closed on every path.
	            try {
	                if ( fsDst != null )fsDst.close();
	                if ( fsSrc != null )fsSrc.close();
	            } catch (IOException e) { 
	            }
			}
        
        return false;
    }    
}
