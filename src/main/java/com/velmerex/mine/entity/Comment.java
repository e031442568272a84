/*
 * Serializable holder for one comment: the author's id, avatar, nickname and sex, plus the
 * comment's id, text, images, time and reply count, all kept as strings.
 */
package com.velmerex.mine.entity;

import java.io.Serializable;

public class Comment implements Serializable{
    public String userId;
    public String userImage;
    public String nickName;
    public String sex;
    public String comment_id;
    public String comment_content;
    public String imageArr;
    public String createtime;
    public String reply_number;
    public String showType;
    public String compshowpic;
}
