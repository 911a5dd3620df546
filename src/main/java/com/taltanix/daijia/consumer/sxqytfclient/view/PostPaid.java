/*
 * Confirm pushes open this; finished pushes skip it when shown.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

public class PostPaid extends BaseActivity {
}
