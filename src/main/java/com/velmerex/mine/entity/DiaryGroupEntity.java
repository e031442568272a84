/*
 * Holder for a diary group, linked to a medical record id and a symptom name.
 */
package com.velmerex.mine.entity;

public class DiaryGroupEntity {
    public String diaryGroupId;
    public String groupName;
    public String createtime;
    public String medicaRecordId;
    public String symptomName;
}
