/*
 * Holds one purchasable item and the order details that travel with it through the payment
 * screens; the step fragments' newInstance methods serialize it into fragment arguments. The JSON
 * constructor fills only six fields, so price, ids, description and trade number keep their field
 * defaults or come from setters and direct writes to the public fields. Step one writes serviceId
 * on the instance it received, and step three reads waresPrice, waresDesc and the out-trade number
 * to build the payment request.
 */
package com.ralneria.zz.payactivity.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Wares implements Serializable {
    public String urlTitle;
    public String waresDesc;
    public String waresImage;
    public int remainNum;
    /**
     * Default price used when nothing else sets it; step three multiplies it by 100 and rounds to
     * get the WeChat total_fee, so 1000 becomes 100000.
     */
    public double waresPrice = 1000;
    public int accessComment = 0;
    /**
     * -1 is the default when no id has been assigned; the JSON constructor never sets it.
     */
    public int waresId = -1;
    /**
     * Starts at 1, the same value the first radio choice in step one maps to; step one overwrites
     * it with 1, 2 or 3 before moving on.
     */
    public int serviceId = 1;
    private String mOutTradeNo;
    private String titleName;
    private String serviceUrl;
    private String pubName;
    public int isPurchase;
    /**
     * JSON keys read by the parsing constructor; each one is optional.
     */
    private static final String ACCESS_COMMENT = "access_comment";
    private static final String IS_PURCHASE = "is_purchase";
    private static final String REMAIN_NUM = "remain_num";
    private static final String WARES_IMAGE = "wares_image";
    private static final String PUB_DESC = "pub_desc";
    private static final String IS_SHOW = "is_show";
    private String pubDesc;
    private int isShow;

    public Wares(){}

    /**
     * Reads the keys in a fixed order inside one try block, so if one read throws, for example on
     * a key whose value cannot be read as a number, the later keys are skipped and the fields set
     * so far keep their values.
     */
    public Wares(JSONObject jsonObject) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the field at its default.
            if (!jsonObject.isNull(ACCESS_COMMENT)) {
                accessComment = jsonObject.getInt(ACCESS_COMMENT);
            }
            if (!jsonObject.isNull(IS_PURCHASE)) {
                isPurchase = jsonObject.getInt(IS_PURCHASE);
            }
            if (!jsonObject.isNull(REMAIN_NUM)) {
                remainNum = jsonObject.getInt(REMAIN_NUM);
            }
            if (!jsonObject.isNull(WARES_IMAGE)) {
                waresImage = jsonObject.getString(WARES_IMAGE);
            }
            if (!jsonObject.isNull(PUB_DESC)){
                pubDesc = jsonObject.getString(PUB_DESC);
            }
            if (!jsonObject.isNull(IS_SHOW)){
                isShow = jsonObject.getInt(IS_SHOW);
            }
        } catch (Exception e) {

        }
    }

    public String getPubDesc() {
        return pubDesc;
    }

    public void setPubDesc(String pubDesc) {
        this.pubDesc = pubDesc;
    }

    public String getUrlTitle() {
        return this.urlTitle;
    }

    public String getWaresDesc() {
        return this.waresDesc;
    }

    public void setWaresDesc(String waresDesc){
        this.waresDesc = waresDesc;
    }

    public String getWaresImage() {
        return waresImage;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public double getWaresPrice() {
        return waresPrice;
    }

    public void setWaresPrice(double waresPrice){
        this.waresPrice = waresPrice;
    }

    public int getAccessComment() {
        return accessComment;
    }

    public int getWaresId() {
        return this.waresId;
    }

    public int getServiceId() {
        return this.serviceId;
    }

    public String getOutTradeNo() {
        return this.mOutTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.mOutTradeNo = outTradeNo;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String url) {
        this.serviceUrl = url;
    }

    public String getPubName() {
        return pubName;
    }

    public void setPubName(String pubName) {
        this.pubName = pubName;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder("Wares[");
        sb.append("urlTitle=");
        sb.append(this.urlTitle);
        sb.append("waresDesc=");
        sb.append(this.waresDesc);
        sb.append("waresImage=");
        sb.append(this.waresImage);
        sb.append("remainNum=");
        sb.append(this.remainNum);
        sb.append("waresPrice=");
        sb.append(this.waresPrice);
        sb.append("accessComment=");
        sb.append(this.accessComment);
        sb.append("waresId=");
        sb.append(this.waresId);
        sb.append("serviceId=");
        sb.append(this.serviceId);
        sb.append("]");
        return sb.toString();
    }
}
