/*
 * Same shape as EventBean: one private int event, with no accessors or methods.
 */
package com.vs98.tsapp.bean;

public class EventBean2 {
    private int event;
}
