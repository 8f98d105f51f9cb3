/*
 * Checks whether a downloaded file starts with a JPEG start marker and ends with an end marker,
 * reading only those four bytes. If both are there, it copies everything except the first two and
 * last two bytes into a new file named without .jpg and carrying the given format, replacing any
 * file of that name; otherwise it renames the file to drop a trailing .jpg. It returns the
 * resulting file, the input as is when it doesn't exist, null for an empty file, and null when an
 * I/O error occurs first.
 */
package com.brilezo.cube.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageFileUtil {
	  public static File normalizeImageFile(File tmpFile, String format)
	  {
	    File dstFile = null;
	    try {
			  if (!tmpFile.exists())
			    return tmpFile;
			  
			  long filelen = tmpFile.length();
      
			  InputStream is = new FileInputStream(tmpFile);
			  if (filelen <= 0L) {
				  is.close();
				  return null;
			  }
			  
			  byte[] b = new byte[512];
			  int rc = 0;
			  // FileInputStream reports no mark support, so the reopen-and-skip branch below is
			  // the one taken for it.
			  boolean supportSeek = is.markSupported();
			  /*
			   * check if file is a jpeg file
			   * if yes, remove the 2 bytes in head and tail
			   * otherwise, strip the .jpg suffix from its name
			   */
			  if (supportSeek){
				  is.mark(0);
			  }
			  is.read(b, 0, 2);
			  boolean isJpg0 = b[0]==(byte)0xff && b[1]==(byte)0xd8;
			  is.skip(filelen-4);
			  is.read(b, 0, 2);
			  boolean isJpg1 = b[0]==(byte)0xff && b[1]==(byte)0xd9;
			  
			  if (isJpg0 && isJpg1) {
				  // all fine ! need to fix the file
				  if (supportSeek) {
					  // skip the first 2 bytes
				      is.reset();
				      is.skip(2);
				  }
				  else {
					  is.close();
					  is = new FileInputStream(tmpFile);
					  is.skip(2);
				  }
				  
				  String filename = tmpFile.getName();
				  if (filename.endsWith(".jpg"))
					  filename = filename.substring(0,filename.length()-4);
				    
				  // replace the extension with the given format
				  if (!TextUtils.isEmpty(format) && !filename.endsWith(format)) {
				    // Replaces the last three characters, e.g. photo.png.jpg with format gif
				    // becomes photo.png, then photo.gif.
				    filename = filename.substring(0, filename.length()-3) + format;
				  }
				  File dst = new File(tmpFile.getParentFile(), filename);
				  if (dst.exists()) {
					  // An existing target is renamed to a timestamp-suffixed name and deleted, so
					  // the copy can take the name.
					  File old = new File(dst.getAbsolutePath()+System.currentTimeMillis());
					  dst.renameTo(old);
					  old.delete();
					  dst = new File(tmpFile.getParentFile(), filename);
				  }
				  
				  OutputStream os = new FileOutputStream(dst);
				  // copy
				  rc = 0;
				  int cursor = 0;
				  // Copies exactly filelen - 4 bytes, e.g. 996 of a 1000-byte file, the stream
				  // having already skipped the first two.
				  while (cursor < filelen - 4) {
					  rc = is.read(b, 0, Math.min(b.length, (int) (filelen - 4 - cursor)));
					  cursor += rc;
					  os.write(b, 0, rc);
				  }			  
				  is.close();
				  os.close();
				  dstFile = dst;
			  }
			  else {
				  String path = tmpFile.getAbsolutePath();
				  dstFile = tmpFile;
				  if (path.endsWith(".jpg")) {
					  path = path.substring(0,path.length()-4);
					  File dst = new File(path);
					  tmpFile.renameTo(dst);
					  dstFile = dst;
				  }
			  }
	    }catch (FileNotFoundException e)
	    {
	      e.printStackTrace();
	    }catch (IOException e) {
	      e.printStackTrace();
	    }
	    return dstFile;
	  }
}
