/*
 * Plain mutable records for one exam's answers: an Exam lists ExerciseAnswer entries, each
 * ExerciseAnswer lists ItemAnswer entries, and SubjectiveAnswer stands apart. None of these types
 * has logic, and their lists start empty, except numList.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

public class Exam {
	
	public List<ExerciseAnswer> exercises = new ArrayList<ExerciseAnswer>();
	
	public Exam() {
	}
	
	public static class ExerciseAnswer {
		
		public int exerciseID;
		public int type;
		public String num;
		/**
		 * Counts one item unless the four-argument constructor sets another value; nothing checks
		 * it against items.
		 */
		public int itemCount = 1;
		public List<ItemAnswer> items = new ArrayList<ItemAnswer>();
		
		public ExerciseAnswer() {
		}
		
		public ExerciseAnswer(int exerciseID, int type, String num, int itemCount) {
			this.exerciseID = exerciseID;
			this.type = type;
			this.num = num;
			this.itemCount = itemCount;
		}
		
	}
	
	public static class ItemAnswer {
		
		public int exerciseItemID;
		public int type;
		public String num;
		public int optionsnum = 4;   //选项个数
		public List<Object> answers = new ArrayList<Object>();   //答案
		public List<Integer> optionsIDs = new ArrayList<Integer>();  //选项结果
		public List<Object> option = new ArrayList<Object>();
		/**
		 * Only the five-argument constructor sets numList and itemScore; otherwise they stay null
		 * and 0.
		 */
		public List<Integer> numList;
		public double itemScore; //每个小题的分值
		
		public ItemAnswer() {
		}
		
		public ItemAnswer(int exerciseItemID, int type, String num) {
			this.exerciseItemID = exerciseItemID;
			this.type = type;
			this.num = num;
		}

		public ItemAnswer(int exerciseItemID, int type, String num, List<Integer> numList, double itemScore) {
			this.exerciseItemID = exerciseItemID;
			this.type = type;
			this.num = num;
			this.numList = numList;
			this.itemScore = itemScore;
		}
		
	}
	
	public static class SubjectiveAnswer {
		//主观ID
		public int subjectiveID;
		//主观编号
		public int order;
		//主观题结果
		public String answer;
		public int total;
	}
	
}
