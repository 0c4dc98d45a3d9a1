/*
 * Holds one private int event and has no accessors, so only reflection, such as JSON mapping, can
 * read or set it.
 */
package com.vs98.tsapp.bean;

public class EventBean {
    private int event;
}
