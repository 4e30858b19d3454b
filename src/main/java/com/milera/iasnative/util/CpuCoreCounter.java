package com.milera.iasnative.util;

import android.util.Log;

import java.io.File;

public class CpuCoreCounter {
	
	String tag = "GetNumCores";
	
	/**
	 * Counts CPU entries under the sysfs cpu directory; any failure falls back to one core.
	 */
	public int getCoreCount() {
	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuDirFilter()); 
	        // listFiles returns null if the directory cannot be read, which throws here and lands
	        // in the fallback.
	        Log.d(tag, "CPU Count: "+files.length);
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        //Print exception
	        Log.d(tag, "CPU Count: Failed.");
	        e.printStackTrace();
	        //Default to return 1 core
	        return 1;
	    }
	}
	
}
