/*
 * Helpers for Unix time, hashing, hex output and a persistent device id. getMD5 and getSha1 hash a
 * string's ISO-8859-1 bytes and hex-encode the digest through doConvertToHex. getUDID reads this
 * app's udid_store file, then tries the same relative path under other installed apps' data
 * directories, and as a last resort makes a random UUID. A value found elsewhere or newly made is
 * saved locally, so later calls read it back.
 */
package ru.lorvitor.ams;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class AMSTools {

	private static final String TAG = AMSTools.class.getSimpleName();

	/**
	 * getSha1 and getMD5 return these unchanged when hashing throws, so callers still get a hex
	 * string of the usual length.
	 */
	public final static String SHA1_FROM_ZERO = "b6589fc6ab0dc82cf12099d1c2d40ab994e8410c";
	public final static String MD5_FROM_ZERO = "cfcd208495d565ef66e7dff9f98764da";

	private static final String UDID_STORE = "udid_store";
	
	/**
	 * Get current unix time
	 * Получить Unix-время для последующего сложения и вычитания с ним
	 * @return
	 */
	
	public static long getCurrentUnixTime(){
		// Integer division truncates to whole seconds, e.g. 12999 ms gives 12.
		return System.currentTimeMillis()/1000l;
	}

	public static String getSha1(String s) {
		String result = SHA1_FROM_ZERO;
		try {				
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 gives one byte per char, so s.length() covers the whole encoded array.
			md.update(s.getBytes("iso-8859-1"), 0, s.length());
			byte[] sha1hash = md.digest();
			result = doConvertToHex(sha1hash);				
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} 
		return result;
	}

	public static String getMD5(String pData) {
		String result = MD5_FROM_ZERO;	
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(pData.getBytes("iso-8859-1"), 0, pData.length());
			byte[] md5hash = md.digest();	    
			result = doConvertToHex(md5hash);			
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} 
		return result;
	}

	public static String doConvertToHex(byte[] data) {    	
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Each byte gives two lowercase hex digits, high nibble first. Masking with 0x0F
			// removes the sign extension, so -1 (0xFF) gives "ff". The do-while runs exactly twice
			// per byte.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		}
		return buf.toString();
	}

	private static String doLoadStringFromFile(File pFile) {
		try{
			FileInputStream is = new FileInputStream(pFile);
			try{
				// The buffer is sized from the channel and filled by one read, then decoded with
				// the platform default charset; an IOException logs and yields null.
				byte[] buffer = new byte[(int) is.getChannel().size()];
				is.read(buffer);
				return new String(buffer);
			}finally{			
				if(is!=null){
					is.close();					
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
			return null;
		}
	}
	
	private static void doSaveStringToFile(Context pContext, String pText) {
		if(pText != null){
			try{
				FileOutputStream os = pContext.openFileOutput(UDID_STORE, Context.MODE_PRIVATE);
				try{
					os.write(pText.getBytes());
				}finally{
					if(os != null){
						os.close();
					}
				}				
			} catch (IOException e) {
				Log.e(TAG, "", e);
			}
		}
	}
	
	public final static String getUDID(Context pContext){
		// A stored value is returned as it is and is not rewritten; only a missing file leads to
		// the search and the save below.
		String udid = getLocalUDID(pContext, UDID_STORE);
		if(udid == null){
			udid = getOtherAppsUDID(pContext, UDID_STORE);
			if(udid == null){
				udid = UUID.randomUUID().toString();
			}
			doSaveStringToFile(pContext, udid);
		}
		return udid;
	}
	
	private final static String getLocalUDID(Context pContext, String pFileName){
		File appFile = pContext.getFileStreamPath(pFileName);
		if(appFile.exists())
			return doLoadStringFromFile(appFile);
		return null;
	}


	private final static String getOtherAppsUDID(Context pContext, String pFileName){
		File appFile = pContext.getFileStreamPath(pFileName);	

		try {
			ApplicationInfo appInfo = null;
			PackageManager packManager = pContext.getPackageManager();
			try {
				appInfo = packManager.getApplicationInfo(pContext.getPackageName(), 0);
			} catch (Exception e) {					
				Log.e(TAG,"", e);
			}

			String fullPath = appFile.getCanonicalPath();

			// The path relative to this app's data directory, e.g. "/files/udid_store", is tried
			// under each installed app's dataDir, and the first file that exists is used. If none
			// exists, appFile stays on this app's own file, which getUDID has just found missing,
			// so the result is null.
			if(appInfo != null && fullPath.startsWith(appInfo.dataDir)){
				// same relative path inside every installed app's data directory
				String indpendedPathPart = fullPath.substring(appInfo.dataDir.length());
				List<ApplicationInfo> apps = packManager.getInstalledApplications(0);
				for(ApplicationInfo app : apps){
					File otherApp = new File(app.dataDir,indpendedPathPart);
					if(otherApp.exists()){
						appFile = otherApp;
						break;
					}
				}
			}
		} catch(Exception exception){
			Log.e(TAG, "", exception);
			return null;
		}finally {
			// Returning inside finally overrides the catch's return null, so after an exception
			// the file is still read if it exists.
			if(appFile.exists()){
				return doLoadStringFromFile(appFile);						
			}
		}
		
		return null;
	}	


}
