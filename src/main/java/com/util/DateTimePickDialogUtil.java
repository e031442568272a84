package com.util;

/**
 * 日期时间选择工具：订单结算页创建它，时间选择由 TimePickDialogUtil 完成
 */
public class DateTimePickDialogUtil {
}
