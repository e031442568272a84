/*
 * A data holder for the logged-in user's profile, filled from stored JSON by UserLoginState. Every
 * field is a public String, including numeric-looking ones such as score and amount.
 */
package com.velmerex.login;

public class User {
	//用户基本属性
	public String id;
	public String account;
	public String nickname;
	public String sex;
	public String email;
	public String tel;
	public String picture;
	public String cityId;
	public String status;
	public String trueName;//用户的真实姓名
	public String shopId;//所属门店
	public String distributionId;//所属配送商
	public String isVip;//是否是会员
	public String isTenant;//是否是商户
	public String accessToken;//唯一凭证
	public String score;//积分
	public String salesmanId;//业务员id
	public String amount;//账户余额
	public String rank;//用户等级id
	public String freeze;
	public String address;
	
}
