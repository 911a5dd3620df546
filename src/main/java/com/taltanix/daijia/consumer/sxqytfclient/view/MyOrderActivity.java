/*
 * Order list; cancel pushes open it, or recreate it through onRefresh.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

public class MyOrderActivity extends BaseActivity {

    //    订单有变动时重新加载本页
    public void onRefresh() {
        recreate();
    }
}
