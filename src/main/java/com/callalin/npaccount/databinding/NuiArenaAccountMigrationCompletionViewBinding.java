/*
 * Fills the completion description from two observable fields of the view model, getTpaEmail and
 * getProviderCode. executeBindings registers both before reading them. A later change to either
 * one then goes through onFieldChange, marks the binding dirty and asks for a rebind. The email is
 * masked with NXPStringUtil before it reaches the binding adapter along with the provider code.
 */
package com.callalin.npaccount.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationBindingAdapterKt;
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationCompletionViewModel;

/**
 * Binding of the nui_arena_account_migration_completion_view layout: the view model's provider and its account's masked email give the
 * completion text, through the migration's binding adapter.
 */
public class NuiArenaAccountMigrationCompletionViewBinding extends ViewDataBinding {
  @NonNull
  public final Button confirmBtn;
  /**
   * This view is private, so only executeBindings writes to it; callers can reach confirmBtn
   * alone.
   */
  private final TextView descriptionTextView;

  @Nullable
  private NUIArenaAccountMigrationCompletionViewModel mViewModel;
  private boolean mDirty = true;

  public NuiArenaAccountMigrationCompletionViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two observable fields: local id 0 is the email and local id 1 is the provider code, as
    // registered in executeBindings.
    super(bindingComponent, root, 2);
    confirmBtn = root.findViewById(R.id.confirmBtn);
    descriptionTextView = root.findViewById(R.id.descriptionTextView);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void setViewModel(@Nullable NUIArenaAccountMigrationCompletionViewModel viewModel) {
    mViewModel = viewModel;
    invalidateAll();
  }

  @Nullable
  public NUIArenaAccountMigrationCompletionViewModel getViewModel() {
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
      setViewModel((NUIArenaAccountMigrationCompletionViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirty = true;
    }
    // Returning true tells the base class that the change matters, so it requests a rebind.
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirty = false;
    }
    NUIArenaAccountMigrationCompletionViewModel viewModel = mViewModel;
    if (viewModel == null) {
      // With no view model, the description keeps whatever text it had.
      return;
    }
    updateRegistration(0, viewModel.getTpaEmail());
    updateRegistration(1, viewModel.getProviderCode());
    String email = viewModel.getTpaEmail().get();
    // A null or empty email is passed as it is, and only a non-empty one is masked; for example,
    // "" stays "" and null stays null.
    NUIArenaAccountMigrationBindingAdapterKt.setArenaAccountMigrationCompletionDescription(descriptionTextView,
        viewModel.getProviderCode().get(), email == null || email.isEmpty() ? email : NXPStringUtil.INSTANCE.getMaskedEmail(email));
  }
}
