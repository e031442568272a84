package com.fastLogin;

import java.io.Serializable;

/**
 * 第三方登录用户信息
 */
public class OtherUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 登录类型 1 微信; 2 QQ; 3 新浪微博 */
	public int type;
	/** 第三方账号标识 */
	public String bindId;
	public String nickName;
	/** 头像地址 */
	public String head_img;
	/** 头像本地路径 */
	public String headImg_local;
	public String sex;
}
