/*
 * Pairs a type code with its Exercise list and a default option size of 25 by 15.
 */
package com.milera.iasnative.entity;

import java.util.List;

public class Topic {
    public int type;

    public List<Exercise> exercise;

    public int optionWidth = 25;
    public int optionHeight = 15;



}
