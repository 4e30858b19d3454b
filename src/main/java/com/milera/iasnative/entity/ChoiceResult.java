/*
 * Decides which options of one choice question count as filled, by comparing each option's
 * measured area with the area of a full option box. The constructor fixes that full area, and id,
 * num and options are then set directly. The public methods only read these fields and return the
 * chosen indexes, or letters. When the strict thresholds pick nothing, each index method tries
 * looser tests on the largest option and then falls back to the options' isReflect flags. The
 * single-choice methods are stricter and discard an ambiguous fallback.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Rect;

public class ChoiceResult {
	
	/**
	 * id is printed only by getMultipleResult, and num prefixes the trace lines of the other
	 * methods.
	 */
	public int id;
	public String num;
	/**
	 * A null array means no answer: the index methods return an empty list and getMultipleResult
	 * returns "-".
	 */
	public Option[] options;
	public int optionHeight;
	public int optionWidth;
	/**
	 * This is the full box area and the base of every threshold below; a box of 20 by 10 gives
	 * 200.
	 */
	public int area;
	
	public ChoiceResult(int optionWidth,int optionHeight) {
		this.optionHeight = optionHeight;
		this.optionWidth = optionWidth;
		this.area = this.optionHeight * this.optionWidth;
	}
	
	/**
	 * Single-choice threshold: 88% of the full area for the first two options and 90% for the
	 * rest. With area 200, index 0 needs 176 and index 2 needs 180, after the cast truncates.
	 */
	private int getMinArea(int optionIndex) {
		switch (optionIndex) {
		case 0:
			return (int) (this.area*0.88);
		case 1:
			return (int) (this.area*0.88);
		case 2:
			return (int) (this.area*0.90);
		case 3:
			return (int) (this.area*0.90);
		case 4:
			return (int) (this.area*0.90);
		}
		return (int) (this.area*0.90);
	}
	
	/**
	 * Looser multiple-choice threshold: 75% for the first three options and 80% from index 3 on,
	 * which is 150 or 160 for area 200.
	 */
	private int getMultipleMinArea(int optionIndex) {
		switch (optionIndex) {
		case 0:
			return (int) (this.area*0.75);
		case 1:
			return (int) (this.area*0.75);
		case 2:
			return (int) (this.area*0.75);
		case 3:
			return (int) (this.area*0.80);
		case 4:
			return (int) (this.area*0.80);
		}
		return (int) (this.area*0.80);
	}
	
	/**
	 * Maps indexes 0 to 9 onto A to J. Any other index gives "-", so options past the tenth show
	 * as dashes.
	 */
	private String num2ABCDE(int index) {
		String opNum = "-";
		switch (index) {
		case 0:
			opNum="A";
			break;
		case 1:
			opNum="B";
			break;
		case 2:
			opNum="C";
			break;
		case 3:
			opNum="D";
			break;
		case 4:
			opNum="E";
			break;
		case 5:
			opNum="F";
			break;
		case 6:
			opNum="G";
			break;
		case 7:
			opNum="H";
			break;
		case 8:
			opNum="I";
			break;
		case 9:
			opNum="J";
			break;
		}
		return opNum;
	}
	
	/**
	 * Works in stages. It collects the options at the multiple threshold while tracking the
	 * largest area, then filters those candidates against their average. If there are no
	 * candidates, it tests the largest option alone, and if that fails too, it falls back to the
	 * isReflect flags.
	 */
	public List<Integer> getMultipleIndex(){
		
		List<Integer> indexList = new ArrayList<Integer>();
		List<Integer> resultList = new ArrayList<Integer>();
		StringBuilder temp = new StringBuilder();
		temp.append(this.num).append(".");
		int minArea = 0;  //多选题作答区域最小面积
		int totalSelectedArea = 0;  //选中区域总面积
		if (this.options!=null) {
			int maxSelected = 0;
			int maxSelectedIndex = 0;
			//遍历选项
			for (int i = 0; i < this.options.length; i++) {
				
				minArea = getMultipleMinArea(i); //多选作答区域最小面积
				
				//判断选项是否选中
				if (this.options[i].area >= minArea) {
					indexList.add(i);
					totalSelectedArea += this.options[i].area; //累加选中面积
				}
				
				temp.append(num2ABCDE(i)).append("=").append(this.options[i].area).append(" ");
				
				if (this.options[i].area>maxSelected) {
					maxSelected = this.options[i].area;
					maxSelectedIndex = i;
				}
			}
			
			temp.append("选了:");

			//直接返回选中的选项列表
			if (indexList.size()==1) {
				temp.append(num2ABCDE(indexList.get(0)));
				System.out.println(temp);
				return indexList;
			}
			
			// Only two or more candidates reach this point. A candidate stays if it is above 95%
			// of the full area or above 75% of the candidates' average. With area 200, A=190 and
			// B=170 give an average of 180, so both stay (ratios 1.06 and 0.94).
			if (indexList.size()>=1) {
				//计算选中平均面积
				int avgSelectedArea = totalSelectedArea/indexList.size();
				for (int i = 0; i < indexList.size(); i++) {
					
					if (	
							this.options[indexList.get(i)].area > this.area*0.95  
							||
							this.options[indexList.get(i)].area*1f/avgSelectedArea > 0.75
					) {
						temp.append(num2ABCDE(indexList.get(i)));
						resultList.add(indexList.get(i));
					}
					
				}
				System.out.println(temp);
				return resultList; //多选筛选后的内容
			}
			
			// With no candidate, the largest option passes if it covers 60% of the full area and
			// 60% of its own rect. Failing that, it can still pass if it covers half the area, its
			// rect spans the box width around its center within one unit, and it stands out
			// against the other options.
			if (indexList.size()==0) {
				Option selectedOption = this.options[maxSelectedIndex];
				Rect rect = selectedOption.rect;
				// rect.area() is a double, so this is a floating division of the measured area by
				// the bounding rect.
				double ratio = maxSelected/rect.area();
				System.out.println("最大的填涂比例:"+ratio);
				if (
						maxSelected>=this.area*0.6 && ratio>0.6
						) {
					temp.append(num2ABCDE(maxSelectedIndex));
					resultList.add(maxSelectedIndex);
				}else if (
						maxSelected>=this.area*0.5 && 
						selectedOption.rect.x<=(selectedOption.center.x-(this.optionWidth/2)+1)&&
						(rect.x+rect.width)>=(selectedOption.center.x+(this.optionWidth/2)-1)
						) {  //填涂范围满宽度
					int sum = 0;
					for (int i = 0; i < this.options.length; i++) {
						if (i!=maxSelectedIndex) {
							sum += this.options[i].area;
						}
					}
					// With area 200, a largest area of 130 and others of 50, 60 and 40 give avg 50
					// and a ratio of 2.6, so the first test passes (130 ≥ 120 and 2.6 > 1.8).
					int avg = sum/(this.options.length-1);
					if (	maxSelected>=this.area*0.6  && maxSelected*1f/avg>1.8	) {
						temp.append(num2ABCDE(maxSelectedIndex));
						resultList.add(maxSelectedIndex);
					}else if (maxSelected>=this.area*0.5 && maxSelected*1f/avg>2f) {
						temp.append(num2ABCDE(maxSelectedIndex));
						resultList.add(maxSelectedIndex);
					}
				}
			}
			
			// This is the last resort: every option with isReflect set is returned, however many
			// there are.
			if (resultList.size()==0) {
				for (int i = 0; i < this.options.length; i++) {
					if (this.options[i].isReflect) {
						temp.append(num2ABCDE(i));
						resultList.add(i);
					}
				}
			}
			System.out.println(temp);
		}
		
		return resultList;
	}
	
	/**
	 * Uses the same stages with different tests and ignores rect and center. Candidates are kept
	 * when above 110% of the full area or above 75% of the largest area. With no candidate, the
	 * largest option passes at 80% of the full area, or at 70% if it is more than 1.65 times the
	 * others' average.
	 */
	public List<Integer> getMultipleIndex2(){
		
		List<Integer> indexList = new ArrayList<Integer>();
		List<Integer> resultList = new ArrayList<Integer>();
		StringBuilder temp = new StringBuilder();
		temp.append(this.num).append(".");
		int minArea = 0;
		if (this.options!=null) {
			int maxSelected = 0;
			int maxSelectedIndex = 0;
			for (int i = 0; i < this.options.length; i++) {
				
				minArea = getMultipleMinArea(i);
				
				if (this.options[i].area >= minArea) {
					indexList.add(i);
				}
				
				temp.append(num2ABCDE(i)).append("=").append(this.options[i].area).append(" ");
				if (this.options[i].area>maxSelected) {
					maxSelected = this.options[i].area;
					maxSelectedIndex = i;
				}
			}
			temp.append("选了:");

			//直接返回第一个
			if (indexList.size()==1) {
				temp.append(num2ABCDE(indexList.get(0)));
				System.out.println(temp);
				return indexList;
			}
			if (indexList.size()>=1) {
				for (int i = 0; i < indexList.size(); i++) {
					
					if (	this.options[indexList.get(i)].area > this.area*1.1 || 
							this.options[indexList.get(i)].area*1f/maxSelected > 0.75) {
						temp.append(num2ABCDE(indexList.get(i)));
						resultList.add(indexList.get(i));
					}
					
				}
				System.out.println(temp);
				return resultList;
			}
			if (indexList.size()==0) {
				if (
						maxSelected>=this.area*0.8 
						) {
					temp.append(num2ABCDE(maxSelectedIndex));
					resultList.add(maxSelectedIndex);
				}else if (
						maxSelected>=this.area*0.7
						) {
					int sum = 0;
					for (int i = 0; i < this.options.length; i++) {
						if (i!=maxSelectedIndex) {
							sum += this.options[i].area;
						}
					}
					int avg = sum/(this.options.length-1);
					if (	maxSelected*1f/avg>1.65) {
						temp.append(num2ABCDE(maxSelectedIndex));
						resultList.add(maxSelectedIndex);
					}
				}
			}
			if (resultList.size()==0) {
				for (int i = 0; i < this.options.length; i++) {
					if (this.options[i].isReflect) {
						temp.append(num2ABCDE(i));
						resultList.add(i);
					}
				}
			}
			System.out.println(temp);
		}
		return resultList;
	}
	
	/**
	 * Returns the letters of all options at the single-choice threshold, in index order, such as
	 * "AC". It returns "-" when none pass, and it has no fallback stages.
	 */
	public String getMultipleResult() {
		StringBuilder multipleResult = new StringBuilder();
		if (this.options!=null) {
			for (int i = 0; i < this.options.length; i++) {
				int minArea = this.getMinArea(i);
				if (this.options[i].area >= minArea) {
					multipleResult.append(num2ABCDE(i));
				}
				System.out.println(id+". "+num2ABCDE(i)+" = "+this.options[i].area);
			}
		}
		if (multipleResult.length()==0) {
			multipleResult.append("-");
		}
		return multipleResult.toString();
	}
	
	/**
	 * 	单选返回结果
	 */
	public List<Integer> getSingleChoiceResult() {
		// Returns a lone candidate directly. Several candidates are narrowed to those above 85% of
		// the largest area, so two nearly equal marks both survive. With no candidate, it uses the
		// same largest-option tests as getMultipleIndex.
		List<Integer> indexList = new ArrayList<Integer>();  //符合单选阈值的选择索引
		List<Integer> resultList = new ArrayList<Integer>();
		StringBuilder temp = new StringBuilder();
		temp.append(this.num).append(".");
		if (this.options!=null) {
			int maxSelected = 0;   //选择面积最大值
			int maxSelectedIndex = 0;   //选择面积最大值的索引
			for (int i = 0; i < this.options.length; i++) {
				int minArea = this.getMinArea(i);
				//遍历选判断选中的选项
				if (this.options[i].area >= minArea) {
					indexList.add(i);
				}
				temp.append(num2ABCDE(i)).append("=").append(this.options[i].area).append(" ");
				//记录最大面积选项
				if (this.options[i].area>maxSelected) {
					maxSelected = this.options[i].area;
					maxSelectedIndex = i;
				}
			}
			temp.append("选了:");
			//直接返回第一个
			if (indexList.size()==1) {
				temp.append(num2ABCDE(indexList.get(0)));
				System.out.println(temp);
				return indexList;
			}
			if (indexList.size()>=1) {
				for (int i = 0; i < indexList.size(); i++) {
					
					// With a largest area of 215, a 180 candidate (0.84) is dropped and a 190 one
					// (0.88) stays.
					if (this.options[indexList.get(i)].area*1f/maxSelected > 0.85) {
						temp.append(num2ABCDE(indexList.get(i)));
						resultList.add(indexList.get(i));
					}
				}
		System.out.println(temp);
		return resultList;
	}
		if (indexList.size()==0) {
			Option selectedOption = this.options[maxSelectedIndex];
			Rect rect = selectedOption.rect;
			double ratio = maxSelected/rect.area();
			System.out.println("最大的填涂比例:"+ratio);
			if (
					maxSelected>=this.area*0.6 && ratio>0.6
					) {
				temp.append(num2ABCDE(maxSelectedIndex));
				resultList.add(maxSelectedIndex);
			}else if (
					maxSelected>=this.area*0.5 && 
					selectedOption.rect.x<=(selectedOption.center.x-(this.optionWidth/2)+1)&&
					(rect.x+rect.width)>=(selectedOption.center.x+(this.optionWidth/2)-1)
					) {  //填涂范围满宽度
				int sum = 0;
				for (int i = 0; i < this.options.length; i++) {
					if (i!=maxSelectedIndex) {
						sum += this.options[i].area;
					}
				}
				int avg = sum/(this.options.length-1);
				if (	maxSelected>=this.area*0.6  && maxSelected*1f/avg>1.8	) {
					temp.append(num2ABCDE(maxSelectedIndex));
					resultList.add(maxSelectedIndex);
				}else if (maxSelected>=this.area*0.5 && maxSelected*1f/avg>2f) {
					temp.append(num2ABCDE(maxSelectedIndex));
					resultList.add(maxSelectedIndex);
				}
			}
			if (resultList.size()==0) {
				for (int i = 0; i < this.options.length; i++) {
					if (this.options[i].isReflect) {
						temp.append(num2ABCDE(i));
						resultList.add(i);
					}
				}
				// A single answer allows at most one flag, so two or more flags give an empty
				// result.
				if (resultList.size()>1) {
				resultList.clear();
				}
			}
			System.out.println(temp);
		}
	}
		return resultList;
	}
	
	
	/**
	 * Treats the smallest option area as the level of an unmarked box, so every kept candidate
	 * must exceed 110% of it. If all boxes measure alike, nothing is picked. With no candidate,
	 * the largest option needs 65% of the full area and more than 1.15 times the others' average.
	 */
	public List<Integer> getSingleChoiceResult2() {
		List<Integer> indexList = new ArrayList<Integer>();
		List<Integer> resultList = new ArrayList<Integer>();
		StringBuilder temp = new StringBuilder();
		temp.append(this.num).append(".");
		if (this.options!=null) {
			int maxSelected = 0;
			int min = 0;
			int maxSelectedIndex = 0;
			for (int i = 0; i < this.options.length; i++) {
				
				int minArea = this.getMinArea(i);
				
				if (this.options[i].area >= minArea) {
					indexList.add(i);
				}
				temp.append(num2ABCDE(i)).append("=").append(this.options[i].area).append(" ");
				if (this.options[i].area>maxSelected) {
					maxSelected = this.options[i].area;
					maxSelectedIndex = i;
				}
				// A min of 0 counts as unset, so the first option seeds it.
				if (this.options[i].area<min || min==0) {  //非选项框最小值
					min = this.options[i].area;
				}
			}
			System.out.println("min="+min);
			temp.append("选了:");

			//直接返回第一个
			if (indexList.size()==1 && this.options[indexList.get(0)].area>min*1.1) {
				temp.append(num2ABCDE(indexList.get(0)));
				System.out.println(temp);
				return indexList;
			}
			if (indexList.size()>=1) {
				for (int i = 0; i < indexList.size(); i++) {
					
					if ( //排除选项框
							this.options[indexList.get(i)].area*1f/maxSelected > 0.85 &&
							this.options[indexList.get(i)].area>min*1.1
							) {
						temp.append(num2ABCDE(indexList.get(i)));
						resultList.add(indexList.get(i));
					}
				}
				System.out.println(temp);
				return resultList;
			}
			if (indexList.size()==0) {
				if (
						maxSelected>=this.area*0.65
						) {
					int sum = 0;
					for (int i = 0; i < this.options.length; i++) {
						if (i!=maxSelectedIndex) {
							sum += this.options[i].area;
						}
					}
					int avg = sum/(this.options.length-1);
					if (	maxSelected*1f/avg>1.15) {
						temp.append(num2ABCDE(maxSelectedIndex));
						resultList.add(maxSelectedIndex);
					}
				}
			}
			if (resultList.size()==0) {
				for (int i = 0; i < this.options.length; i++) {
					if (this.options[i].isReflect) {
						temp.append(num2ABCDE(i));
						resultList.add(i);
					}
				}
				if (resultList.size()>1) {
				resultList.clear();
				}
			}
			System.out.println(temp);
		}
		return resultList;
	}
	
	
}
