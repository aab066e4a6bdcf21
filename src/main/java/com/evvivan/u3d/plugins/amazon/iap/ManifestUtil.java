/*
 * Reads application meta-data values and checks, through the current Unity activity, whether the
 * manifest entries the plugin relies on are present. Each check returns false when its entry is
 * missing. If errors are to be displayed, the check also shows a message that points to the
 * manifest patch step. Messages reach the UI thread through showMessage, which does nothing while
 * logEnabled is false.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ManifestUtil {
	/**
	 * Controls every message this class shows, including logError; it is false until set
	 * otherwise.
	 */
	static boolean logEnabled = false;
	private final static String logTag = "EvviVan-Amazon-IAP";
	
	/**
	 * Returns the string stored under key in the application's meta-data, or null when the
	 * application info, the meta-data bundle or the key is missing, or when the lookup throws.
	 */
	static String getMetaData(String key)
	{
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
	        if (null != applicationInfo) {
	            Bundle metaData = applicationInfo.metaData;
	            if (null != metaData) {
	                return metaData.getString(key);
	            } 
	        } 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Posts a MessageRunnable with the text and the Toast duration to the activity's UI thread,
	 * because the caller may be on another thread.
	 */
	private static void showMessage(String message, int durationType)
	{
		if(logEnabled)
			UnityPlayer.currentActivity.runOnUiThread(new MessageRunnable(message, durationType));
	}

	static boolean checkPermissionDeclared(String permission, boolean displayError, String hint)
	{
		// Any result other than PERMISSION_GRANTED counts as undeclared.
		int res = UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission);
		if(res != PackageManager.PERMISSION_GRANTED)
		{
			String message = logTag + " " + (displayError?"Error":"Warning")+": Permission \"" + permission + "\" is not declared in AndroidManifest.xml";
			// A hint, when given, is added after a comma and before the closing period.
			if(hint!=null)
				message = message + ", " + hint + ".";
			else
				message = message + ".";
			
			message = message + " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";
			if(displayError)
				ManifestUtil.showMessage(message, Toast.LENGTH_LONG);
			return false;
		}
		else
			return true;
	}
	
	static boolean checkActivityDeclared(String activityName, boolean displayError, String hint)
	{
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		try {
			// getActivityInfo throws NameNotFoundException when the component is not in the
			// manifest, so getting past this call means the activity is declared.
			packageManager.getActivityInfo(new ComponentName(UnityPlayer.currentActivity,activityName), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			String message = logTag + " " + (displayError?"Error":"Warning")+": Activity \"" + activityName + "\" is not declared in AndroidManifest.xml";
			if(hint!=null)
				message = message + ", " + hint + ".";
			else
				message = message + ".";
			
			message = message + " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";
			if(displayError)
				ManifestUtil.showMessage(message, Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}
	
	static boolean checkReceiverDeclared(String receiverName, boolean displayError, String hint)
	{
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		try {
			// Same test for a broadcast receiver, using getReceiverInfo.
			packageManager.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity,receiverName), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			String message = logTag + " " + (displayError?"Error":"Warning")+": Receiver \"" + receiverName + "\" is not declared in AndroidManifest.xml";
			if(hint!=null)
				message = message + ", " + hint + ".";
			else
				message = message + ".";
			
			message = message + " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";
			if(displayError)
				ManifestUtil.showMessage(message, Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}
	
	static boolean isClassAvailable(String className)
	{
		boolean classFound = true;
		try{
        	// Any exception from loading the class, such as ClassNotFoundException, makes the
        	// class count as unavailable.
        	Class.forName(className);
        }catch(Exception e){
        	classFound = false;
        }
		return classFound;		
	}
	
	static void logError(String message)
	{
		ManifestUtil.showMessage(message, Toast.LENGTH_LONG);
	}
	
}
