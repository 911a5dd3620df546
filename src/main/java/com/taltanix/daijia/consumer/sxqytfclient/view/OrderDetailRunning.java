/*
 * Accept and arrive pushes open this; confirm and cancel close it.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

public class OrderDetailRunning extends BaseActivity {
}
