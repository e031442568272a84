/*
 * Holder for a user's profile: identity, sex, birthday, region ids, follow, fan and diary counts,
 * main condition, signature and mobile number, all kept as strings, numeric counts included.
 */
package com.velmerex.mine.entity;

public class UserInfo {
    public String userId;

    public String userImage;

    public String nickName;
    public String sex;
    public String birthday;
    public String provinceId;
    public String cityId;
    public String areaId;
    public String attentionNum;// 关注人数
    public String fansNum;// 粉丝人数
    public String diaryCount;// 患病日记总数
    public String lastDiaryTime;// 最后一条患病日记时间戳
    public String MajorDisease;// 主要病症名称
    public String signature;
    public String mobile;
    public String timeSpaceDesc;// 时间段描述
}
