package com.milera.iasnative.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the cpuN entries of /sys/devices/system/cpu, one per CPU core.
 */
class CpuDirFilter implements FileFilter {

	/**
	 * Whole-name match: cpu0 and cpu12 pass, while cpufreq and cpuidle do not.
	 */
	private static final Pattern CPU_NAME = Pattern.compile("cpu[0-9]+");

	@Override
	public boolean accept(File pathname) {
		return CPU_NAME.matcher(pathname.getName()).matches();
	}

}
