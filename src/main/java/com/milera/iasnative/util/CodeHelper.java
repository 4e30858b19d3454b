/*
 * Stateless static helpers: the current date as text, a random alphanumeric string, and a letter
 * encoding of a single-channel Mat. encode prints its intermediate and final strings.
 */
package com.milera.iasnative.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class CodeHelper {
	
	/**
	 * Formats the current time as eight digits, year, month and day, in the default time zone.
	 */
	public static String today() {
		Date date=new Date();//取时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String dateString = formatter.format(date);
		return dateString;
	}
	
	/**
	 * Shuffles the 62 characters and takes a random window of length consecutive entries, so no
	 * character repeats. length must be below 62, because nextInt needs a positive bound; a length
	 * of zero or less gives an empty string.
	 */
	public static String randomString(int length) {
	    String str = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890";   //随机字符串的内容  
	     char[] ch = str.toCharArray();  
	     String content = "";
	     List<Character> list = new ArrayList<Character>();
	     for (char c : ch) {
	    	 list.add(c);
		}
	     Collections.shuffle(list);
	     int start = new Random().nextInt(ch.length-length);
	     for (int i = start; i < start+length; i++) {
	    	 if (i < ch.length) {
					content+=list.get(i);
					
				}
		}
	     
	     return content;
	}
	
	public static String encode(Mat mat) {
		// The same Mat is read as 32-bit ints and then converted to CV_8UC1, so the caller's Mat
		// changes type. Each zero element becomes '0' and any other value becomes '1'.
		mat.convertTo(mat, CvType.CV_32SC1);
		int[] array = new int[(int) mat.total()];
		mat.get(0, 0, array);
		String numStr = "";
		mat.convertTo(mat, CvType.CV_8UC1);
		for (int i = 0; i < array.length; i++) {
			if (array[i]==0) {
				numStr +="0";
			}else {
				numStr +="1";
			}
		}
		String letters="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String lowLetters="abcdefghijklmnopqrstuvwxyz";
		Map<Integer,String> letterMap = new HashMap<Integer, String>();
		Map<Integer,String> lowLetterMap = new HashMap<Integer,String>();
		int max = letters.length();
		for (int i = 0; i < max; i++) {
			letterMap.put(1+i, String.valueOf(letters.charAt(i)));
			lowLetterMap.put(1+i, String.valueOf(lowLetters.charAt(i)));
		}
		System.out.println(numStr);
		// Run-length step: each run of 0s becomes a lowercase letter and each run of 1s an
		// uppercase letter, whose alphabet position is the run length, capped at 26. Tracing
		// 0001100, 000 becomes c, 11 becomes B and the trailing 00 becomes b, giving cBb.
		int start = 0;
		for (int i = 0; i < numStr.length(); i++) {
			char c = numStr.charAt(i);
			int index = 0;
			if (c=='0') {
				index = numStr.indexOf("1", start+1);
			}else {
				index = numStr.indexOf("0", start+1);
			}
			if (index>0) {
				int len = index-start;
				if (len>max) {
					len=max;
				}
				String temp ="";
				for (int j = 0; j < len; j++) {
					temp +=c;
				}
				numStr = numStr.replaceFirst(temp, c=='0'?lowLetterMap.get(len):letterMap.get(len));
				start = i+1;
			}else if (start<numStr.length()) {
				int len = numStr.length()-start;
				if (len>max) {
					len=max;
				}
				String temp ="";
				for (int j = 0; j < len; j++) {
					temp +=c;
				}
				numStr = numStr.replaceFirst(temp, c=='0'?lowLetterMap.get(len):letterMap.get(len));
							start = i+1;
			}else {
				start = i+1;
			}
		}
		
		System.out.println(numStr);
		return numStr;
	}
	
}
