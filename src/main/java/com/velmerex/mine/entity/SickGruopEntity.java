/*
 * Holder for a named group whose symptomList is kept as a single string.
 */
package com.velmerex.mine.entity;

public class SickGruopEntity {
    public String groupId;
    public String groupName;
    public String symptomList;
}
