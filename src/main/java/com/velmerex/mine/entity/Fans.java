/*
 * Holder for one follower: profile fields plus an isMutualConcern flag, all stored as strings.
 */
package com.velmerex.mine.entity;

public class Fans {
    public String userId;
    public String nickName;
    public String userImage;
    public String MajorDisease;
    public String symptomName;
    public String signature;
    public String isMutualConcern;
}
