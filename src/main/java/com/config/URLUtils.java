/*
 * Holds the request paths for the app's server calls as string constants, and code hands each one
 * to RequestEntity, as OpenCityListActivity does with ADD_COLLECT. Two forms appear: a plain
 * "name.do" path, and a "module!method.action" path that names a module and a method on it. The
 * Chinese comment above most constants says which server function it reaches. No base address is
 * kept here, so each value is only the relative part of a request.
 */
package com.config;

/**
 * Most constants are public static but not final, so any class can reassign them while the app
 * runs and later requests read the new value. UPDATE, GET_LETELY_SHOP, GET_PAYED_SERVICE_ORDER and
 * GO_SUMIT_ORDER are final and cannot change. Some functions have an entry in each form, such as
 * ADD_SHOPPING_CART and ADD_SHOPPING_CAR for adding to the cart, and changing one leaves the other
 * as it is.
 */
public class URLUtils {

	// 公共部分
	public static final String UPDATE = "updateversion.do";

	// 获取最近的门店
	public static final String GET_LETELY_SHOP = "address!getLatelyShop.action";

	// 获取验证随机码
	public static String GET_RANDOM_CODE = "account!sendMsgCode.action";
	// 修改密码
	public static String UPDATE_PASS = "account!updatePass.action";

	// 申请正式网站用户
	public static String APPLY_VIP = "account!submitVip.action";
	// 验证随机码是否正确
	public static String VALIDATE_RANDOM_CODE = "validateRandomCode.do";
	// 用户注册
	public static String REGUER = "account!registerAccount.action";
	// 修改个人信息
	public static String updateAccout = "account!updateAccout.action";
	// 修改用户的默认门店
	public static String UPDATE_ACCOUNT_SHOPID = "account!updateAccountShopId.action";
	/**
	 * Path for the showOpenAreas method of the address module, in the same module!method.action
	 * form as GET_LETELY_SHOP and SHOW_SHOPS.
	 */
	public static String SHOW_OPEN_AREAS = "address!showOpenAreas.action";
	// 根据条件获得店铺信息
	public static String SHOW_SHOPS = "address!showShops.action";
	// 找回密码
	public static String USER_RESET_PWD = "account!findPass.action";
	// 获取验证随机码（找回密码）
	public static String GET_RANDOM_CODE_RESET = "getRandomCodeForResetPwd.do";
	// 修改密码
	public static String UPDATE_PASSWORD = "updatePassword.do";
	// 修改用户个人资料(更新头像)
	public static String UPDATE_USER_HEAD = "updateUserHeadImg.do";

	// 登陆接口
	public static String LOGIN = "account!loginAccount.action";
	// 获取店铺公告和会员的优惠活动
	public static String SHOW_SUBJECTS = "subject!showSubjects.action";
	// 获取首页倒计时
	public static String SHOW_LIMIT_TIME = "subject!showBasticTimeByType2.action";

	/**
	 * 修改用户个人资料
	 */
	public static String UPDATE_USER = "updateUser.do";

	/**
	 * 第三方注册或首次登录状态查询
	 */
	public static String IS_REGISTER_OTHER_LOGIN = "isRegisterForOtherLogin.do";

	/**
	 * 保存客户端信息
	 */
	public static String SAVE_CLIENT_INFO = "saveClientInfo.do";

	/**
	 * 获取融云连接参数
	 */
	public static String GET_RONG_TOKEN = "getUsersRongCloudToken.do";

	/**
	 * 查询知识库分类接口
	 */
	public static String CATEGORY_LIST = "queryKnowledgeTypeList.do";

	/**
	 * 查询知识库列表接口
	 */
	public static String KONWLEDGE_LIST = "queryKnowledgeList.do";

	/**
	 * 查询知识库详情接口
	 */
	public static String KONWLEDGE_DETAIL = "queryKnowledgeDetail.do";

	/**
	 * 查询心理测试题目接口
	 */
	public static String TEST_LIST = "querryPsychtestList.do";

	/**
	 * 查询第N题接口
	 */
	public static String QUESTION_LIST = "querryPsychQuestionList.do";

	/**
	 * 查询心理测试结果接口
	 */
	public static String TEST_RESULT = "querryPsychResult.do";

	/**
	 * 查询我的测试列表接口
	 */
	public static String MY_TEST_LIST = "myPsychtestList.do";

	/**
	 * 查看我的问卷详情接口
	 */
	public static String MY_TEST_DETAIL = "myPsychtestDetial.do";

	/**
	 * 添加日记方集接口
	 */
	public static String ADD_DIARY_GROUP = "addDiaryGroup.do";

	/**
	 * 查询就诊记录列表接口
	 */
	public static String MEDIACAL_LIST = "querryMedicalRecordList.do";

	/**
	 * 查询症状组列表接口和症状组下指定的症状列表
	 */
	public static String MEDIACAL_GROUP_LIST = "querySymptomGroupAndSymptomList.do";

	/**
	 * 获取日记方集列表接口
	 */

	public static String DIARY_GROUP_LIST = "querryDiaryGroupList.do";

	/**
	 * 发表日记接口
	 */

	public static String RELEASE_DIARY = "releaseDiary.do";

	/**
	 * 获取日记详情
	 */

	public static String DIARY_DETAIL = "querryDiaryDetail.do";

	/**
	 * 删除日记方集
	 */
	public static String DEL_DIARY_GROUP = "delDiaryGroup.do";

	/**
	 * 方集日记列表
	 */
	public static String DIARY_LIST = "querryDiaryByGroupId.do";

	/**
	 * 删除日记
	 */
	public static String DEL_DIARY = "delDiary.do";

	/**
	 * 添加就诊记录接口
	 */
	public static String ADD_MEDICAL_RECORD = "addMedicalRecord.do";

	/**
	 * 删除就诊记录接口
	 */
	public static String DEL_MEDICAL_RECORD = "delMedicalRecord.do";

	/**
	 * 发表日记评论(add_diary_comment)接口
	 */
	public static String ADD_DIARY_COMMENT = "addDiaryComment.do";

	/**
	 * 日记评论列表(diaryCommentList)接口
	 */
	public static String DIARY_COMMENT_LIST = "diaryCommentList.do";

	/**
	 * 搜索日记(searchDiary)接口
	 */
	public static String SEARCH_DIARY = "searchDiary.do";

	/**
	 * 添加关注接口
	 */
	public static String ADD_FOLLOW = "addFollow.do";

	/*
	 * 取消关注接口(cancelFollow)
	 */
	public static String CANCEL_FOLLOW = "cancelFollow.do";

	/**
	 * 粉丝列表接口
	 */
	public static String FANS_LIST = "queryFansList.do";

	/**
	 * 查询关注列表接口
	 */
	public static String FOLLOW_LIST = "queryFollowList.do";

	/**
	 * 添加日记收藏接口
	 */
	public static String ADD_COLLECT = "addDiaryCollect.do";

	/**
	 * 查询收藏列表接口
	 */
	public static String COLLECT_LIST = "diaryCollectList.do";

	/**
	 * 删除日记收藏
	 */
	public static String DEL_COLLECT = "delMyCollectDiary.do";

	/**
	 * 日记点赞
	 */
	public static String DIARY_SUPPORT = "diarySupport.do";

	/**
	 * 查询问题列表
	 */
	public static String GET_QUESTION_LIST = "question!showQuestionList.action";

	/**
	 * 查询喜欢我的列表
	 */
	public static String LIKE_ME_LIST = "likeMeList.do";

	/**
	 * 查询所有用户日记列表
	 */
	public static String ALL_DIARY_LIST = "allDiarytList.do";

	/**
	 * 查询我关注的用户的日记列表
	 */
	public static String MY_FRIEND_LIST = "MyFriendDiaryList.do";
	/**
	 * 添加咨询
	 */
	public static String ADD_CONSULTATION = "feedBack!addFeedBack.action";
	/**
	 * 关于我们
	 */
	public static String ABOUT_US = "about!about.action";
	/**
	 * 查询退货物流
	 */
	public static String RETURN_GOODS = "question!selectQuestionByDistribution.action";

	// 首页内容
	public static String SHOW_SUBJECT = "subject!showSubjectsByPid.action";

	// 商品详情
	public static String PRODUCT_DETAIL = "product!showProductInfo.action";

	// 商品收藏
	public static String ADD_FAVORITE = "product!addProductToMyFavorite.action";

	// 加入购物车
	public static String ADD_SHOPPING_CART = "appCart!addToCart.action";
	// 获得购物车总金额
	public static String GET_TOTAL_CART_MONEY = "appCart!totalCartMoney.action";

	/**
	 * 推荐商品
	 */
	public static String PRODUCT_DETAIL_RECOMMEND = "product!recommendProduct.action";

	// 保存新地址
	public static String SAVE_ADDRESS = "address!addAddress.action";

	// 查询客户所有收货地址
	public static String QUERY_CUSTOMER_ADDRESS = "address!showAllAddress.action";

	// 获取客户默认收货地址
	public static String GET_DEFAULT_ADDRESS = "address!findOneAddressIsDefault.action";

	// 删除客户地址
	public static String DEL_CUSTOMER_ADDRESS = "address!deleteAddress.action";

	// 设置默认地址
	public static String SET_DEFAULT_ADDRESS = "address!updateAddressIsDefault.action";

	// 获取类型7的专题
	public static String SHOW_SUBJECT_7 = "subject!showSubjectByType7.action";

	// 商品分类列表
	public static String QUERY_PRODUCT_TYPE_LIST = "queryProductTypeList.do";

	/**
	 * 推荐商品
	 */
	public static String QUERY_RECOMED_PRODUCT_LIST = "product!recommedQualityProducts";

	/**
	 * 根据分类id查询商品列表
	 */
	public static String QUERY_PRODUCT_LIST_BY_ID = "product!selectProductsByCatalogId.action";

	/**
	 * 我的收藏
	 */
	public static String SHOW_MY_FAVORITES = "product!showMyFavorites.action";
	/**
	 * 商品详情
	 */
	public static String QUERY_PRODUCTINFO = "queryProductInfo.do";

	/**
	 * 获取商品下的所有评论(get_product_comment_list)
	 */
	public static String GET_PRODUCT_COMMENT_LIST = "getProductCommentList.do";

	/**
	 * 获取登录用户的购物车(shopping_car_list)
	 */
	public static String SHOPPING_CAR_LIST = "appCart!showCarts.action";

	/**
	 * 用户评论列表(comment_list)
	 */
	public static String COMMENT_LIST = "userComment!userCommentList.action";

	/**
	 * 订单详情(order_detail)
	 */
	public static String ORDER_DETAIL = "appOrder!showOrderDetail.action";

	/**
	 * 提交订单(add_order)
	 */
	public static String ADD_ORDER = "appOrder!addOrder.action";

	/**
	 * 查询用户的所有订单(show_all_order)
	 */
	public static String SHOW_ALL_ORDER = "appOrder!showAllOrders.action";

	/**
	 * 更新订单的状态(update_order_state)
	 */
	public static String UPDATE_ORDER_STATE = "appOrder!updateOrderStatus.action";
	/**
	 * 查询一级栏目的名字和图片
	 */
	public static String CATALOGS_ONE = "appCatalog!selectOneCatalogs.action";
	/**
	 * 查询二级栏目的名字和图片
	 */
	public static String CATALOGS_TWO = "appCatalog!selectTwoCatalogs.action";
	/**
	 * 添加商品到购物车
	 */
	public static String ADD_SHOPPING_CAR = "joinShoppingCart.do";
	/**
	 * 删除购物车商品
	 */
	public static String DELE_CAR_PRODUCT = "appCart!deleteCarts.action";

	/**
	 * 清空购物车
	 */
	public static String EMPTY_SHOPPING_CAR = "emptyShoppingCart.do";
	/**
	 * 提交订单
	 */
	public static String CREATE_ORDER = "createOrder.do";
	/**
	 * 查询订单列表
	 */
	public static String QUERY_ORDER_LIST = "queryOrderList.do";

	/**
	 * 删除订单
	 */
	public static String DELE_ORDER = "delOrder.do";
	/**
	 * 订单查询
	 */
	public static String GET_ORDER_DETAIL = "getOrderDetail.do";
	/**
	 * 取消订单
	 */
	public static String CANCEL_ORDER = "cancelOrder.do";

	/**
	 * 获取已支付订单
	 * */
	public static String GET_PAYED_ORDER = "getPayedOrder.do";

	/**
	 * 商城获取已支付服务订单列表
	 */

	public static final String GET_PAYED_SERVICE_ORDER = "getPayedServiceOrder.do";
	/**
	 * 确认收货
	 */
	public static String CONFIRM_RECEOPT = "confirmReceipt.do";
	/**
	 * 商城用户的账户余额信息
	 */
	public static String GET_ACCOUNT_MONEY = "getAccountMoney.do";

	/**
	 * 添加我的商品评论
	 */
	public static String ADD_PRODUCT_COMMENT = "userComment!addUserComment.action";

	/**
	 * 查询代金卷
	 */
	public static String GET_USER_COUPON = "getUserCoupon.do";

	/**
	 * 获得最少下单金额
	 */
	public static final String GO_SUMIT_ORDER = "appOrder!getLeastOrderAmount.action";
	/**
	 * 读取我的排队列表
	 */
	public static String GET_MY_QUEEN_LIST = "getMyQueenList.do";
	/**
	 * 删除排队信息
	 */
	public static String DEL_MY_QUEEN = "delMyQueen.do";
	/**
	 * 签到
	 */
	public static String JUPINS_SIGN = "juPinSign.do";
	/**
	 * 获取我的页面参数
	 */
	public static String GET_MYPAGER_PARAM = "getMyPageParam.do";
	/**
	 * 搜索热点词
	 */
	public static String HOT_KEYWORD = "product!hotQueryList.action";
	/**
	 * 搜索商品
	 */
	public static String SEARCH_PRODUCT = "product!searchProducts.action";
}
