/*
 * Notice pushes open this after agreement and before login.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

public class LoginActivity extends BaseActivity {
}
