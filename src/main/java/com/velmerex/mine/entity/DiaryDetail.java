/*
 * Plain holder for one diary entry: author, time, title, content, images and the browse, support
 * and comment counts, all as strings.
 */
package com.velmerex.mine.entity;

public class DiaryDetail {
    public String userId;
    public String userImage;
    public String nickName;
    public String createtime;
    public String diaryTitle;
    public String diaryContent;
    public String imageArr;
    public String browseCount;
    public String supportCount;
    public String commentCount;
}
