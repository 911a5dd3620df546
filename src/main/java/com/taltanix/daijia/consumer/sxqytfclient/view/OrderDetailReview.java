/*
 * Finished pushes open this unless it or PostPaid already shows.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

public class OrderDetailReview extends BaseActivity {
}
