/*
 * Holder for one shop: name, address, three area ids, status, longitude, latitude, creation time
 * and image, all as strings.
 */
package com.velmerex.mine.entity;

public class StoreBean {
    public String id;
    public String shopName;
    public String shopAddress;
    public String areaId1;
    public String areaId2;
    public String areaId3;
    public String shopStatus;
    public String longitude;
    public String latitude;
    public String createTime;
    public String image;
}
