package com.base;

/**
 * 版本更新信息：服务器 updateversion 节点
 */
public class UpdateVersion {
	/** 标题 */
	public String title;
	/** 更新说明，以##分段 */
	public String memo;
	/** 安装包地址 */
	public String updateurl;
	/** 服务器上的版本号 */
	public String versionCode;
}
