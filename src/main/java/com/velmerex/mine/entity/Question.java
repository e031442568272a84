/*
 * Holder for one question entry with a date range, title, content, URL, parent, total and list,
 * all as strings.
 */
package com.velmerex.mine.entity;

public class Question {
    public String id;
    public String startDate;
    public String endDate;
    public String title;
    public String content;
    public String createTime;
    public String pagerUrl;
    public String parent;
    public String total;
    public String list;
}
