package com.milera.iasnative.entity;

import com.milera.iasnative.entity.Exam.SubjectiveAnswer;

import java.util.List;

import org.opencv.core.Rect;

/**
 * One item of an exercise in the card layout: its options, or for a topic its score boxes and
 * answer areas.
 */
public class Item {
    /**
     * Fields are public so Jackson binds them by name; a missing key leaves null or 0.
     */
    public int id;
    public int type;
    public int optionsnum;
    public int row;
    public int col;
    public String num;
    public List<Integer> optionsIDs;
    public List<Integer> subjectives;
    public Mark mark;
    public Rect rect;
    public List<Rect> rects;
    public double score;
    public List<SubjectiveAnswer> subjectivesInfo;
}
