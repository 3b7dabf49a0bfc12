/*
 * Holds payment details in static string fields, so one set is shared across the process and each
 * assignment replaces the previous value.
 */
package com.telvora.entity;

public class PayInfo {
    //支付类型
    public static String payTypeId;
    //游戏价格
    public static String goodsPrice;
    //折扣率
    public static String discountRate;
    //支付价格
    public static String payPrice;
    //代金券编码
    public static String voucherCode;
    //代金券金额
    public static String voucherAmount;
    //游戏名称
    public static String goodsName;
}
