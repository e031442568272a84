/*
 * Holder that wraps a single showpic string value.
 */
package com.velmerex.mine.entity;

public class Showpic {
    public String showpic;
}
