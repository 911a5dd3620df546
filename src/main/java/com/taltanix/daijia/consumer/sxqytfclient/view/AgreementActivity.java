/*
 * Launcher screen, and where notice pushes lead until the user agrees.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

public class AgreementActivity extends BaseActivity {
}
