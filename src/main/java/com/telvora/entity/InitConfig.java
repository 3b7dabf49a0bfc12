package com.telvora.entity;

public class InitConfig {

    /**
     * This interface is package-private, so these channel names are visible only inside
     * com.telvora.entity. Its fields are implicitly public static final.
     */
    interface PackageChannel {

        //官方
        String OFFICIAL = "official";
        //华为
        String HUAWEI = "huawei";
        //好游
        String HAOYOU = "haoyou";
        //TAPTAP
        String TAPTAP = "taptap";
        //b站
        String BILIBILI = "bilibili";
        //OPPO
        String OPPO = "oppo";
        //VIVO
        String VIVO = "vivo";
        //小米
        String XIAOMI = "xiaomi";
        //抖音
        String DOUYIN = "douyin";
    }
}
