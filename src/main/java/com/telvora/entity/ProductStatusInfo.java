/*
 * Plain data holder for a product's state: a link, an integer status, the whiteStatus flag and a
 * nested Info record of string fields, each reached through a getter and setter pair. Nothing is
 * validated or converted, so values come back exactly as they were set. Fields that are never set
 * read as null, 0 or false.
 */
package com.telvora.entity;

public class ProductStatusInfo {

    private String            appLink;
    /**
     * A primitive int, so an unset status reads as 0 and cannot be told apart from an explicit 0.
     */
    private int               status;
    /**
     * Null until setInfo is called, so callers reading nested fields must check it first.
     */
    private Info              info;
    /**
     * Reads false when never set.
     */
    private boolean            whiteStatus;

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored Info reference itself, so changes made through it show up in this object.
     */
    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public boolean isWhiteStatus() {
        return whiteStatus;
    }

    /**
     * The parameter is named status but it writes whiteStatus, leaving the int status untouched.
     */
    public void setWhiteStatus(boolean status) {
        this.whiteStatus = status;
    }

    /**
     * Static nested, so an Info can be created and filled without an outer ProductStatusInfo.
     */
    public static class Info {

        /**
         * Every Info field is a String, including times, states and yes-or-no values, so
         * comparisons are textual and any parsing is left to callers.
         */
        private String id;                //序号
        private String manageUid;         //管理用户id
        private String productId;         //产品id
        private String platform;          //平台
        private String eventType;         //事件类型
        private String eventTime;         //事件时间
        private String downloadStatus;    //下载状态
        private String downloadTime;      //下载时间
        private String appListTime;       //上架时间
        private String marketListTime;    //应用商店上架时间
        /**
         * The four sdkOpenWindow fields together describe one window: its state, kind, link and
         * image, held independently with no check that they agree.
         */
        private String sdkOpenWindowStatus; //sdk开窗状态
        private String sdkOpenWindowType;   //sdk开窗类型
        private String sdkOpenWindowUrl;    //sdk开窗链接
        private String sdkOpenWindowImg;    //sdk开窗图片
        private String status;              //状态
        private String createAdminId;       //创建人
        private String createTime;          //创建时间
        private String appDownTime;         //下架时间
        private String stopRegisterTime;    //停注册时间
        /**
         * The stop-charge and outage groups each pair a time and a type with a URL, stored as
         * unrelated strings that may be set partly or not at all.
         */
        private String stopChargeTime;      //停充值时间
        private String stopChargeType;      //停充值方式
        private String stopChargeUrl;       //停充值链接
        private String outageTime;          //停服时间
        private String outageType;          //停运状态
        private String outageUrl;           //停服链接
        private String noticeContent;       //公告内容
        /**
         * Stored as text rather than a boolean, so its meaning depends on whatever string was set.
         */
        private String isSyncNotice;        //是否同步公告

        public String getId() {
            return id;
        }

        /**
         * Like every setter here, this stores the reference as given, null included, with no
         * trimming or format check.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getManageUid() {
            return manageUid;
        }

        public void setManageUid(String manageUid) {
            this.manageUid = manageUid;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public String getEventTime() {
            return eventTime;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public String getDownloadStatus() {
            return downloadStatus;
        }

        public void setDownloadStatus(String downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public String getDownloadTime() {
            return downloadTime;
        }

        public void setDownloadTime(String downloadTime) {
            this.downloadTime = downloadTime;
        }

        public String getAppListTime() {
            return appListTime;
        }

        public void setAppListTime(String appListTime) {
            this.appListTime = appListTime;
        }

        public String getMarketListTime() {
            return marketListTime;
        }

        public void setMarketListTime(String marketListTime) {
            this.marketListTime = marketListTime;
        }

        public String getSdkOpenWindowStatus() {
            return sdkOpenWindowStatus;
        }

        public void setSdkOpenWindowStatus(String sdkOpenWindowStatus) {
            this.sdkOpenWindowStatus = sdkOpenWindowStatus;
        }

        public String getSdkOpenWindowType() {
            return sdkOpenWindowType;
        }

        public void setSdkOpenWindowType(String sdkOpenWindowType) {
            this.sdkOpenWindowType = sdkOpenWindowType;
        }

        public String getSdkOpenWindowUrl() {
            return sdkOpenWindowUrl;
        }

        public void setSdkOpenWindowUrl(String sdkOpenWindowUrl) {
            this.sdkOpenWindowUrl = sdkOpenWindowUrl;
        }

        public String getSdkOpenWindowImg() {
            return sdkOpenWindowImg;
        }

        public void setSdkOpenWindowImg(String sdkOpenWindowImg) {
            this.sdkOpenWindowImg = sdkOpenWindowImg;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Info's status is a String separate from the outer int status, and nothing keeps the two
         * in step.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreateAdminId() {
            return createAdminId;
        }

        public void setCreateAdminId(String createAdminId) {
            this.createAdminId = createAdminId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getAppDownTime() {
            return appDownTime;
        }

        public void setAppDownTime(String appDownTime) {
            this.appDownTime = appDownTime;
        }

        public String getStopRegisterTime() {
            return stopRegisterTime;
        }

        public void setStopRegisterTime(String stopRegisterTime) {
            this.stopRegisterTime = stopRegisterTime;
        }

        public String getStopChargeTime() {
            return stopChargeTime;
        }

        public void setStopChargeTime(String stopChargeTime) {
            this.stopChargeTime = stopChargeTime;
        }

        public String getStopChargeType() {
            return stopChargeType;
        }

        public void setStopChargeType(String stopChargeType) {
            this.stopChargeType = stopChargeType;
        }

        public String getStopChargeUrl() {
            return stopChargeUrl;
        }

        public void setStopChargeUrl(String stopChargeUrl) {
            this.stopChargeUrl = stopChargeUrl;
        }

        public String getOutageTime() {
            return outageTime;
        }

        public void setOutageTime(String outageTime) {
            this.outageTime = outageTime;
        }

        public String getOutageUrl() {
            return outageUrl;
        }

        public void setOutageUrl(String outageUrl) {
            this.outageUrl = outageUrl;
        }

        public String getOutageType() {
            return outageType;
        }

        public void setOutageType(String outageType) {
            this.outageType = outageType;
        }

        public String getNoticeContent() {
            return noticeContent;
        }

        public void setNoticeContent(String noticeContent) {
            this.noticeContent = noticeContent;
        }

        public String getIsSyncNotice() {
            return isSyncNotice;
        }

        /**
         * Named like a flag but typed String, so getIsSyncNotice returns text, not a boolean.
         */
        public void setIsSyncNotice(String isSyncNotice) {
            this.isSyncNotice = isSyncNotice;
        }
    }


}
