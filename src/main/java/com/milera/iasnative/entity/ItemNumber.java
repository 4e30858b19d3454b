/*
 * Pairs one ItemAnswer with its exercise number and two string lists, nameList and imgList, which
 * start empty for callers to fill; the constructor always overwrites the default "0".
 */
package com.milera.iasnative.entity;

import com.milera.iasnative.entity.Exam.ItemAnswer;

import java.util.ArrayList;
import java.util.List;

public class ItemNumber {

	public String exerciseNum = "0";
	public List<String> nameList = new ArrayList<String>();
	public List<String> imgList = new ArrayList<String>();
	public ItemAnswer itemAnswer;

	public ItemNumber(ItemAnswer itemAnswer, String exerciseNum) {
		this.itemAnswer = itemAnswer;
		this.exerciseNum = exerciseNum;
	}
	
	
}
