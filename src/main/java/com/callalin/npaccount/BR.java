/*
 * The setVariable methods match BR.viewModel, and InnerBrLookup maps both ids back to names.
 */
package com.callalin.npaccount;

/**
 * Ids of the data-binding variables of this module's layouts, as in the app's mapper.
 */
public class BR {
  public static final int _all = 0;
  public static final int viewModel = 34;
}
