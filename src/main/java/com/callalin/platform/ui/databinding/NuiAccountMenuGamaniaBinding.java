/*
 * ViewDataBinding for an account menu that holds the layout's five views and one dirty flag.
 * executeBindings reads the view model's two observables and pushes them through four binding
 * adapter functions. Setting the view model, or a change in either observable, marks the binding
 * dirty and asks for a rebind. The framework then calls executeBindings, which registers both
 * observables again so that later changes are heard.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.BR;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.accountmenu.adapter.NUIAccountMenuBindingAdapterKt;
import com.callalin.platform.ui.auth.accountmenu.viewmodel.NUIAccountMenuGamaniaViewModel;

/**
 * Binding of the nui_account_menu_gamania layout: the view model's login type and Beanfun flag
 * give the account's icon and text and the two buttons' visibility, through the account menu's
 * binding adapters, and are rebound when they change.
 */
public class NuiAccountMenuGamaniaBinding extends ViewDataBinding {
  @NonNull
  public final View accountMenuTopContainer;
  @NonNull
  public final ImageView accountMenuLoginTypeIcon;
  @NonNull
  public final TextView accountMenuLoginTypeText;
  @NonNull
  public final Button accountMenuLinkBeanfunAccountBtn;
  @NonNull
  public final Button accountMenuChangeAccountBtn;

  @Nullable
  private NUIAccountMenuGamaniaViewModel mViewModel;
  /**
   * Set by the setters and by field changes, and cleared by executeBindings; every access holds
   * the instance lock.
   */
  private boolean mDirty = true;

  public NuiAccountMenuGamaniaBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 is the number of observed fields, matching local ids 0 and 1 in the updateRegistration
    // calls.
    super(bindingComponent, root, 2);
    accountMenuTopContainer = root.findViewById(R.id.accountMenuTopContainer);
    accountMenuLoginTypeIcon = root.findViewById(R.id.account_menu_login_type_icon);
    accountMenuLoginTypeText = root.findViewById(R.id.account_menu_login_type_text);
    accountMenuLinkBeanfunAccountBtn = root.findViewById(R.id.account_menu_link_beanfun_account_btn);
    accountMenuChangeAccountBtn = root.findViewById(R.id.account_menu_change_account_btn);
    // Clears the root's layout tag before setRootTag stores this binding on it.
    root.setTag(null);
    setRootTag(root);
    // Requests a first bind. If no view model is set yet, that bind returns early and the views
    // keep their XML values.
    invalidateAll();
  }

  @NonNull
  public static NuiAccountMenuGamaniaBinding bind(@NonNull View view) {
    // The cast relies on the view having been inflated from this binding's layout.
    return (NuiAccountMenuGamaniaBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.nui_account_menu_gamania);
  }

  public void setViewModel(@Nullable NUIAccountMenuGamaniaViewModel viewModel) {
    // There is no equality check, so setting the same model again still triggers a rebind.
    mViewModel = viewModel;
    invalidateAll();
  }

  @Nullable
  public NUIAccountMenuGamaniaViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirty;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId == BR.viewModel) {
      setViewModel((NUIAccountMenuGamaniaViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      // Any change in either observable, whatever its fieldId, marks the binding dirty. Returning
      // true asks the base class to rebind.
      mDirty = true;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Cleared before the values are read, so a change that arrives during binding sets the flag
      // again and triggers another pass.
      mDirty = false;
    }
    NUIAccountMenuGamaniaViewModel viewModel = mViewModel;
    if (viewModel == null) {
      // With no view model, the views keep their previous values.
      return;
    }
    // Registering on every pass follows the view model if it swaps an observable for a new one.
    updateRegistration(0, viewModel.getLoginType());
    updateRegistration(1, viewModel.isBindBeanfunAccount());
    int loginType = viewModel.getLoginType().get();
    boolean isBindBeanfunAccount = viewModel.isBindBeanfunAccount().get();
    NUIAccountMenuBindingAdapterKt.setLoginTypeIcon(accountMenuLoginTypeIcon, loginType);
    NUIAccountMenuBindingAdapterKt.setLoginTypeText(accountMenuLoginTypeText, loginType, isBindBeanfunAccount);
    NUIAccountMenuBindingAdapterKt.setLinkAccountButtonVisibility(accountMenuLinkBeanfunAccountBtn, loginType, isBindBeanfunAccount);
    NUIAccountMenuBindingAdapterKt.setChangeAccountButtonVisibility(accountMenuChangeAccountBtn, loginType, isBindBeanfunAccount);
  }
}
