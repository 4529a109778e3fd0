/*
 * Holds the terms-agreement layout's views and an included title-bar binding. This binding has no
 * dirty state of its own, so invalidation, the pending check and the binding pass all go to
 * headerView. The view model is stored and read back but written to no view here.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.platform.ui.BR;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel;

/**
 * Binding of the nui_rich_content_terms_agreement_view layout: the dialogs set its views
 * themselves; viewModel is kept for them.
 */
public class NuiRichContentTermsAgreementViewBinding extends ViewDataBinding {
  @NonNull
  public final NuiCommonTitleBarBinding headerView;
  @NonNull
  public final RecyclerView termsRecyclerView;
  @NonNull
  public final Button outlinedButton;
  @NonNull
  public final Button filledButton;
  @NonNull
  public final LinearLayout termsVisibleLayout;

  @Nullable
  private NUITermsAgreementViewModel mViewModel;

  public NuiRichContentTermsAgreementViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The included title bar gets its own binding, built on the view found under R.id.headerView
    // and given the same component.
    headerView = new NuiCommonTitleBarBinding(bindingComponent, root.findViewById(R.id.headerView));
    termsRecyclerView = root.findViewById(R.id.termsRecyclerView);
    outlinedButton = root.findViewById(R.id.outlinedButton);
    filledButton = root.findViewById(R.id.filledButton);
    termsVisibleLayout = root.findViewById(R.id.termsVisibleLayout);
    root.setTag(null);
    setRootTag(root);
  }

  public void setViewModel(@Nullable NUITermsAgreementViewModel viewModel) {
    // Only stores the model and requests no rebind, because executeBindings reads nothing from it.
    mViewModel = viewModel;
  }

  @Nullable
  public NUITermsAgreementViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  public void invalidateAll() {
    headerView.invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Pending only while the title bar has work, since this binding keeps no dirty state.
    return headerView.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId == BR.viewModel) {
      setViewModel((NUITermsAgreementViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Runs the included title bar's pending bindings; this layout's own views get nothing.
    executeBindingsOn(headerView);
  }
}
