/*
 * Notice and activity pushes open this after agreement and login.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

public class MessageNotifiActionActivity extends BaseActivity {
}
