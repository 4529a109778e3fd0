/*
 * Shows the notice's last access date and description from one observable field of the view model,
 * the migration notice info. executeBindings registers that observable as local field 0 and reads
 * its current value. It then passes the previous user's last access date, and the current user's
 * provider code and masked email, to the migration's binding adapters. titleTextView, the guide
 * link and createBtn stay public for the screen to set.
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
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationNoticeViewModel;

/**
 * Binding of the nui_arena_account_migration_notice_view layout: the notice info of the view model gives the previous account's last access date and the
 * description with the provider and its masked email, through the migration's binding adapters.
 */
public class NuiArenaAccountMigrationNoticeViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleTextView;
  @NonNull
  public final TextView migrationGuideLinkTextView;
  @NonNull
  public final Button createBtn;
  /**
   * These two views are private, so they change only through executeBindings.
   */
  private final TextView descriptionTextView;
  private final TextView lastAccessDateTextView;

  @Nullable
  private NUIArenaAccountMigrationNoticeViewModel mViewModel;
  private boolean mDirty = true;

  public NuiArenaAccountMigrationNoticeViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One observable field: the notice info, registered in executeBindings.
    super(bindingComponent, root, 1);
    titleTextView = root.findViewById(R.id.titleTextView);
    migrationGuideLinkTextView = root.findViewById(R.id.migrationGuideLinkTextView);
    createBtn = root.findViewById(R.id.createBtn);
    descriptionTextView = root.findViewById(R.id.descriptionTextView);
    lastAccessDateTextView = root.findViewById(R.id.lastAccessDateTextView);
    root.setTag(null);
    setRootTag(root);
    // The binding starts dirty, so the first binding pass fills both texts once a view model is
    // set.
    invalidateAll();
  }

  public void setViewModel(@Nullable NUIArenaAccountMigrationNoticeViewModel viewModel) {
    mViewModel = viewModel;
    // Swapping the view model rebinds everything, and the next executeBindings replaces the
    // registration at local id 0 with the new model's observable.
    invalidateAll();
  }

  @Nullable
  public NUIArenaAccountMigrationNoticeViewModel getViewModel() {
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
      setViewModel((NUIArenaAccountMigrationNoticeViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirty = true;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirty = false;
    }
    NUIArenaAccountMigrationNoticeViewModel viewModel = mViewModel;
    if (viewModel == null) {
      return;
    }
    // Registered before the null check below, so notice info that is set later still triggers a
    // rebind.
    updateRegistration(0, viewModel.getMigrationNoticeInfo());
    kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo info = viewModel.getMigrationNoticeInfo().get();
    if (info == null) {
      // Without notice info, both texts keep their previous values.
      return;
    }
    // An empty email is passed unmasked; any other value goes through getMaskedEmail first.
    String email = info.getCurrentUser().getEmail();
    // The date comes from the previous user, while the provider code and email below come from the
    // current user.
    NUIArenaAccountMigrationBindingAdapterKt.setLastAccessDate(lastAccessDateTextView, info.getPrevUser().getLastAccessDate());
    NUIArenaAccountMigrationBindingAdapterKt.setArenaAccountMigrationNoticeDescription(descriptionTextView,
        info.getCurrentUser().getProviderCode(), email.isEmpty() ? email : NXPStringUtil.INSTANCE.getMaskedEmail(email));
  }
}
