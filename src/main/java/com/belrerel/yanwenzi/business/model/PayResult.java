/*
 * Carries a payment outcome as two strings. Because resultStatus is a String, a success check
 * compares it to "9000" with equals, not with ==.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class PayResult implements Serializable {
    private static final long serialVersionUID = 103L;

    public String resultStatus;  //9000 = 支付成功
    public String result;

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
