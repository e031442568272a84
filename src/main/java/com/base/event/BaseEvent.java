/*
 * Represents an event as an action string plus an untyped payload. Both values are fixed at
 * construction and read through getters, and the constants list the known action names.
 */
package com.base.event;

public class BaseEvent {

	/**
	 * Each constant's value is the action string itself, and no two constants share a value, so a
	 * name maps to exactly one event.
	 */
	public static final String LOGIN = "Login",// 登陆
			GET_RURL = "GetRurl",
			PAY_SUCCESS = "PaySuccess",// 支付成功
			ADDRESS_CHANGE = "AddressChange", // 地址修改
			CashierFinish = "CashierFinish",// 选择支付方式完毕
			PAY_FINISH = "Pay_Finish",// 支付结果完成
			STORE_CHANGE = "Store_change",// 店铺更改
			WEB_FINISH = "WebFinish",// Web销毁
			SET_ADDRESS = "SetAddress",// 登陆成功修改主页屏幕地址
			LOCATION = "Location",// 地址信息
			ORDER_CHANGE = "OrderChange",// 订单时间转移
			EXIT = "Exit",// 登陆后退出

			LOCATION_CHANGE = "LocationChange", BUYCART_CHANGE = "BuyCartChange", BIND_SUCCESS = "BindSuccess",// 绑定成功

			GOHOME_TO_SETTING = "GOHOME_TO_SETTING", GO_HOME = "GoHome",// 返回首页
			QUIT = "quit",// 退出

			MODITY_INFO = "ModityInfo",// 修改用户信息

			DELETEL_COLLECT = "deletel_collect",// 删除收藏商品成功

			SELECT_ADDRESS = "SELECT_ADDRESS",// 地址的选择

			SELECT_PICKUP = "SELECT_PICKUP",// 自取地点的选择

			SELECT_TIME = "SELECT_TIME",// 时间的选择

			UPDATE_SHOPPINGCART = "UpdateShoppingCart",// 更新购物车

			CHANGE_DATA = "change",// 刷新数据(来着任意界面的通知

			CHANGE_NUM = "change_num",

			BUYCART_NUM_CHANGE = "BUYCART_NUM_CHANGE",

			LOG_OUT = "log_out",// 退出登录

			EDIT_USERINFO = "edit_user_info",// 编辑用户信息

			GARDEN_STUFF_CHANGE = "GARDEN_STUFF_CHANGE",// 更改庄园信息

			DELETEL_GROUP = "deletel_group",// 删除团购商品成功

			USE_COUPONS = "USE_COUPONS",// 使用卡券
			
			CHANGE_WALLET = "change_wallet";// 更改钱包
	/**
	 * Set only in the constructor and never changed afterwards, since the class has no setter.
	 */
	private String action;

	/**
	 * Any object or null; whoever reads it must know and cast to the type the sender used for this
	 * action.
	 */
	private Object data;

	public BaseEvent(String action, Object data) {
		this.action = action;
		this.data = data;
	}

	public String getAction() {
		return action;
	}

	public Object getData() {
		return data;
	}
}
