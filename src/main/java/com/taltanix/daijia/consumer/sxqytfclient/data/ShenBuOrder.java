/*
 * Order data object; only the type field and its setter appear here.
 */
package com.taltanix.daijia.consumer.sxqytfclient.data;

//    订单，由 Gson 按接口返回的 data 填充
public class ShenBuOrder {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
