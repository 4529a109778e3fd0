/*
 * Integer ids of the binding variables these layouts use; DataBinderMapperImpl maps each id back
 * to its name, and _all is 0.
 */
package com.callalin.platform.ui;

/**
 * Ids of the data-binding variables of this module's layouts, as in the app's mapper.
 */
public class BR {
  public static final int _all = 0;
  public static final int commonTitleBarInfo = 3;
  public static final int viewModel = 1;
  public static final int consentPopupResultSet = 4;
  public static final int isSwitchEnabled = 11;
  public static final int isUserAgreement = 13;
  public static final int linkTitle = 15;
  public static final int onClickListener = 23;
  public static final int userConsentInfo = 33;
}
