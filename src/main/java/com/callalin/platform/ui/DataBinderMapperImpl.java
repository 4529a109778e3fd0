/*
 * Turns a layout resource id and an inflated root view into that layout's generated binding.
 * INTERNAL_LAYOUT_ID_LOOKUP first maps the R.layout id to a private index. The root's tag must
 * then equal "layout/NAME_0" for that layout before the binding is built. getLayoutId goes the
 * other way, from a tag to an R.layout id, and convertBrIdToString maps BR ids to their names.
 * Layouts this module does not know give null or 0.
 */
package com.callalin.platform.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.databinding.NuiAccountMenuGamaniaBinding;
import com.callalin.platform.ui.databinding.NuiBatchNoticeBinding;
import com.callalin.platform.ui.databinding.NuiLoginSelectViewLightBinding;
import com.callalin.platform.ui.databinding.NuiRichContentTermsAgreementViewBinding;
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerItemBinding;
import com.callalin.platform.ui.databinding.NuiUserConsentListViewItemBinding;
import com.callalin.platform.ui.databinding.NuiUserConsentViewBinding;
import com.callalin.platform.ui.databinding.NuiStoreMultiQuantityPaymentCautionViewBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This module's data-binding mapper: it makes the binding of each of its binding layouts, known by
 * the tag "layout/NAME_0" on the layout's root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The private indexes start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder reads as an unknown layout.
   */
  private static final int LAYOUT_NUISIMPLERECYCLERITEM = 1;
  private static final int LAYOUT_NUIBATCHNOTICE = 2;
  private static final int LAYOUT_NUIUSERCONSENTVIEW = 3;
  private static final int LAYOUT_NUIUSERCONSENTLISTVIEWITEM = 4;
  private static final int LAYOUT_NUISTOREMULTIQUANTITYPAYMENTCAUTIONVIEW = 5;
  private static final int LAYOUT_NUILOGINSELECTVIEWLIGHT = 6;
  private static final int LAYOUT_NUIRICHCONTENTTERMSAGREEMENTVIEW = 7;
  private static final int LAYOUT_NUIACCOUNTMENUGAMANIA = 8;

  /**
   * Maps R.layout ids to the private indexes above; the 5 is only an initial capacity, and the
   * array grows to hold all eight entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_simple_recycler_item, LAYOUT_NUISIMPLERECYCLERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_batch_notice, LAYOUT_NUIBATCHNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_user_consent_view, LAYOUT_NUIUSERCONSENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_user_consent_list_view_item, LAYOUT_NUIUSERCONSENTLISTVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_store_multi_quantity_payment_caution_view, LAYOUT_NUISTOREMULTIQUANTITYPAYMENTCAUTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_login_select_view_light, LAYOUT_NUILOGINSELECTVIEWLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_rich_content_terms_agreement_view, LAYOUT_NUIRICHCONTENTTERMSAGREEMENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_account_menu_gamania, LAYOUT_NUIACCOUNTMENUGAMANIA);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id that was never put gives 0, so the method skips straight to return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root without any tag cannot be matched, so this throws instead of returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This first layout throws its own message when its tag differs; the others fall through to
      // the generic throw at the end.
      if (localizedLayoutId == LAYOUT_NUISIMPLERECYCLERITEM) {
        if ("layout/nui_simple_recycler_item_0".equals(tag)) {
          return new NuiSimpleRecyclerItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for nui_simple_recycler_item is invalid. Received: " + tag);
      }
      // Both the index and the exact tag must match; a known layout with a wrong tag falls through
      // to the final throw.
      if (localizedLayoutId == LAYOUT_NUIBATCHNOTICE && "layout/nui_batch_notice_0".equals(tag)) {
        return new NuiBatchNoticeBinding(component, view);
      }
      if (localizedLayoutId == LAYOUT_NUIUSERCONSENTVIEW && "layout/nui_user_consent_view_0".equals(tag)) {
        return new NuiUserConsentViewBinding(component, view);
      }
      if (localizedLayoutId == LAYOUT_NUIUSERCONSENTLISTVIEWITEM && "layout/nui_user_consent_list_view_item_0".equals(tag)) {
        return new NuiUserConsentListViewItemBinding(component, view);
      }
      if (localizedLayoutId == LAYOUT_NUISTOREMULTIQUANTITYPAYMENTCAUTIONVIEW
          && "layout/nui_store_multi_quantity_payment_caution_view_0".equals(tag)) {
        return new NuiStoreMultiQuantityPaymentCautionViewBinding(component, view);
      }
      if (localizedLayoutId == LAYOUT_NUILOGINSELECTVIEWLIGHT && "layout/nui_login_select_view_light_0".equals(tag)) {
        return new NuiLoginSelectViewLightBinding(component, view);
      }
      if (localizedLayoutId == LAYOUT_NUIRICHCONTENTTERMSAGREEMENTVIEW && "layout/nui_rich_content_terms_agreement_view_0".equals(tag)) {
        return new NuiRichContentTermsAgreementViewBinding(component, view);
      }
      if (localizedLayoutId == LAYOUT_NUIACCOUNTMENUGAMANIA && "layout/nui_account_menu_gamania_0".equals(tag)) {
        return new NuiAccountMenuGamaniaBinding(component, view);
      }
      // Reached only for a known layout whose tag does not match its expected name.
      throw new IllegalArgumentException("The tag of the layout is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of this module's layouts has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The null check guards the unboxing, so a missing key gives 0 instead of a
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An unknown BR id gives null from SparseArray.get.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The only dependency listed is the data-binding library's base-adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A holder class, so the name table is built only when convertBrIdToString first runs.
   */
  private static class InnerBrLookup {
    /**
     * The keys are the BR ids, so each name must match its BR field for convertBrIdToString to
     * answer correctly.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.commonTitleBarInfo, "commonTitleBarInfo");
      sKeys.put(BR.consentPopupResultSet, "consentPopupResultSet");
      sKeys.put(BR.isSwitchEnabled, "isSwitchEnabled");
      sKeys.put(BR.isUserAgreement, "isUserAgreement");
      sKeys.put(BR.linkTitle, "linkTitle");
      sKeys.put(BR.onClickListener, "onClickListener");
      sKeys.put(BR.userConsentInfo, "userConsentInfo");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  /**
   * The same lazy holder pattern, here for the tag-to-layout table that getLayoutId uses.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The tags here must be the same strings that getDataBinder compares; the 1 is only an initial
     * capacity.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/nui_simple_recycler_item_0", R.layout.nui_simple_recycler_item);
      sKeys.put("layout/nui_batch_notice_0", R.layout.nui_batch_notice);
      sKeys.put("layout/nui_user_consent_view_0", R.layout.nui_user_consent_view);
      sKeys.put("layout/nui_user_consent_list_view_item_0", R.layout.nui_user_consent_list_view_item);
      sKeys.put("layout/nui_store_multi_quantity_payment_caution_view_0", R.layout.nui_store_multi_quantity_payment_caution_view);
      sKeys.put("layout/nui_login_select_view_light_0", R.layout.nui_login_select_view_light);
      sKeys.put("layout/nui_rich_content_terms_agreement_view_0", R.layout.nui_rich_content_terms_agreement_view);
      sKeys.put("layout/nui_account_menu_gamania_0", R.layout.nui_account_menu_gamania);
    }
  }
}
