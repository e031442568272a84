/*
 * Holder that pairs a symptom id with its name.
 */
package com.velmerex.mine.entity;

public class Sick {
    public String symptomId;
    public String symptomName;
}
