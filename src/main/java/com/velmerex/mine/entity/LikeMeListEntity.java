/*
 * Holder for one user entry, kept as an id, an avatar and a nickname.
 */
package com.velmerex.mine.entity;

public class LikeMeListEntity {
    public String userId;
    public String userImage;
    public String nickName;
}
