/*
 * Wraps one recognizer call so that an executor can run it. The constructor stores the image,
 * exercise, item answer, mark and recognizer, and call passes them unchanged to recognizeItem and
 * returns the ItemAnswer it produces.
 */
package com.milera.iasnative.entity;

import com.milera.iasnative.entity.Exam.ItemAnswer;
import com.milera.iasnative.sheet.SheetRecognizer;

import java.util.concurrent.Callable;

import org.opencv.core.Mat;

public class CallableAnsyTask implements Callable<ItemAnswer> {

	private Mat bmp;
	private ItemAnswer itemAnswer;
	private Exercise exercise;
	private Mark mark;
	private SheetRecognizer recognizer;
	
	public CallableAnsyTask(Mat bmp, Exercise exercise, ItemAnswer itemAnswer, Mark mark, SheetRecognizer recognizer) {
		this.bmp = bmp;
		this.exercise = exercise;
		this.itemAnswer = itemAnswer;
		this.mark = mark;
		this.recognizer = recognizer;
	}
	
	@Override
	public ItemAnswer call() {
		return recognizer.recognizeItem(bmp,exercise,itemAnswer,mark);
	}
	
}
