/*
 * Bridges the app to a native uploader library: loading the class loads that library, and one
 * shared instance exposes the native upload commands. init reads the api_server preference,
 * falling back to a string resource, and passes the native side a fixed state-file path and that
 * server with /sdk/user_upload appended. AddData and SetCallback are public entry points. AddData
 * records transfer state in hasilquery, and SetCallback forwards progress to
 * Application.dispatchUploadProgress. The state and error constants name plain int codes; none of
 * them is read in this class.
 */
package com.melvolin.smarrt;

import android.util.Log;

import com.melvolin.smarrt.service2.Prefs;

import java.util.ArrayList;

public class InterfaceClass {
	private static final String TAG = InterfaceClass.class.getSimpleName();
	
	public static final int RUNNING_STATE 			= 0;
	public static final int CREATED_STATE 			= 1;
	public static final int PAUSED_STATE 			= 2;
	public static final int COMPLETED_STATE 		= 3;
	public static final int CRC_ERROR_STATE 		= 4;
	public static final int SESSION_ERROR_STATE 	= 5;
	public static final int INTERNAL_ERROR_STATE = 6 ;
	public static final int SERVER_ERROR_STATE 	= 7 ;
	
	public static final int ERROR_HASH_INVALID 					= 3000;
	public static final int ERROR_FILE_SIZE_TOO_BIG 			= 3001;
	public static final int ERROR_FILE_UPLOAD_QUOTA_EXCEEDED 	= 3002;
	public static final int ERROR_FILE_UPLOAD_OUTSIDE_SCHEDULE 	= 3003;
	public static final int ERROR_UPLOAD_ID_INVALID 			= 3004;
	public static final int ERROR_INTERNAL_LOCKING_ERROR 		= 3005;
	public static final int ERROR_SESSION_TID_INVALID 			= 3006;
	public static final int ERROR_SESSION_ALREADY_COMPLETED 	= 3007;
	public static final int ERROR_SESSION_ALREADY_CANCELED 		= 3008;
	/**
	 * This is 1103, outside the 3000–3011 run of the other error codes, so a range check on that
	 * run alone misses it.
	 */
	public static final int ERROR_INVALID_SESSION 				= 1103;
	public static final int ERROR_CHUNK_NUMBER_INVALID 			= 3009;
	public static final int ERROR_CHUNK_SIZE_INVALID 			= 3010;
	public static final int ERROR_CRC_INVALID 					= 3011;
	
	
	private static InterfaceClass instance = null;
	
	static {
		// Runs once when the class is initialized. If the library cannot be loaded, an
		// UnsatisfiedLinkError is thrown at that point and none of the native methods can be
		// called.
		System.loadLibrary("uploadernative");
	}
	
	/**
	 * A non-static inner class, so each record keeps a reference to its outer instance. Its
	 * package-private fields are filled directly by AddData.
	 */
	class QueryResult{
		int transferId;
		int state;
		int percent;
		String path;
	}
	
	public ArrayList<QueryResult> hasilquery;
	
	/**
	 * Created lazily on the first call. The constructor is private, so every caller shares this
	 * instance and its hasilquery list.
	 */
	public static InterfaceClass getInstance(){
		if (instance == null){
			instance = new InterfaceClass();
		}
		return instance;
	}
	
	private InterfaceClass(){
		hasilquery = new ArrayList<QueryResult>();
	}
	
	public void init(){
		Log.d(TAG, "init -- uploadernative");
		Prefs.getInstance();
		// The suffix is appended without checking for a trailing slash on the stored or default
		// domain.
		String domain = Prefs.getString("api_server", Application.getInstance().getString(R.string.api_production));
		String target = domain + "/sdk/user_upload";
		Log.d(TAG, "api-server - " + target);
		// The fixed path is the first argument and the built URL the second; the returned char is
		// ignored.
		NativeUpCommandInitWithUrl("/storage/sdcard0/statetemp.txt",target);
	}
	
	public void AddData(int transferId, int state, int persen, String path){
		QueryResult result = new QueryResult();
		result.transferId = transferId;
		result.state = state;
		result.path = path;
		result.percent = persen; 
		hasilquery.add(result);
		
		// Logs the whole list on every call, so the third AddData writes three lines. Nothing here
		// ever removes entries.
		int Hasil = hasilquery.size();
		for (int i=0;i<Hasil;i++){
			Log.d(TAG, String.format("value = %d. state = %d, path=%s, persen =%d", 
					hasilquery.get(i).transferId, hasilquery.get(i).state, hasilquery.get(i).path, hasilquery.get(i).percent));
			}
	}
	
	/**
	 * Arguments arrive as (percent, transferId, status) and are passed on as (transferId,
	 * percent, status). Keep that order when changing either side.
	 */
	public void SetCallback(int percent, int transferId, int status){
		Log.d(TAG, "callback -- " + transferId + " " + percent + " " + status);
		Application.getInstance().dispatchUploadProgress(transferId, percent, status);
	}
	
	public native String  stringFromJNI();

	public native char NativeUpCommandInitWithUrl(String s1, String s2);
	public native char NativeUpCommandInit(String s1);
	public native char NativeUpCommandShutdown();
	public native int NativeUpCommandCreate(String s1, String s2, String s3);
	public native int NativeUpCommandPause(int trasactionid,final String uuid);

	public native int NativeUpCommandStart(int trasactionid,final String uuid);
	public native int NativeUpCommandStop(int trasactionid,final String uuid);
	public native void NativeUpCommandQuery();
	public native String[] genPair(String domain);
	public native String genPair2();
}
