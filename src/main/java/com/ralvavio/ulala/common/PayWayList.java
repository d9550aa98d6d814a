/*
 * Wraps a list of payment methods with an error code, error message and promotion text. Unlike the
 * other response models here it does not extend BaseModel and carries its own error fields.
 */
package com.ralvavio.ulala.common;

import java.util.List;

/**
 * 支付方式列表
 */

public class PayWayList {

    /**
     * Defaults to 0 when never set; this class gives no meaning to any code.
     */
    private int errCode;
    private String errMsg;
    private String payPromotionAd;
    private List<PayWay> payWayList;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getPayPromotionAd() {
        return payPromotionAd;
    }

    public List<PayWay> getPayWayList() {
        return payWayList;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setPayPromotionAd(String payPromotionAd) {
        this.payPromotionAd = payPromotionAd;
    }

    public void setPayWayList(List<PayWay> payWayList) {
        this.payWayList = payWayList;
    }
}
