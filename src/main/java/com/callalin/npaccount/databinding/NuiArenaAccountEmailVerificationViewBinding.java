/*
 * Holds the email verification screen's five views, each found by id once in the constructor. It
 * also holds the view model passed in through setViewModel or setVariable. Construction and every
 * set mark the binding dirty and request a rebind. executeBindings clears that flag but writes
 * nothing to the views, so they change only through the public fields.
 */
package com.callalin.npaccount.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountEmailVerificationViewModel;

/**
 * Binding of the nui_arena_account_email_verification_view layout: the fragment sets its views itself; viewModel is kept for it.
 */
public class NuiArenaAccountEmailVerificationViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView descriptionTextView;
  @NonNull
  public final EditText codeEditText;
  @NonNull
  public final Button resendBtn;
  @NonNull
  public final Button verifyBtn;
  @NonNull
  public final TextView cancelClickableTextView;

  @Nullable
  private NUIArenaAccountEmailVerificationViewModel mViewModel;
  private boolean mDirty = true;

  public NuiArenaAccountEmailVerificationViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 0 tells the base class that this binding watches no observable fields, so
    // executeBindings makes no updateRegistration call.
    super(bindingComponent, root, 0);
    descriptionTextView = root.findViewById(R.id.descriptionTextView);
    codeEditText = root.findViewById(R.id.codeEditText);
    resendBtn = root.findViewById(R.id.resendBtn);
    verifyBtn = root.findViewById(R.id.verifyBtn);
    cancelClickableTextView = root.findViewById(R.id.cancelClickableTextView);
    // Clears the tag the mapper matched; setRootTag then ties the root view to this binding.
    root.setTag(null);
    setRootTag(root);
    // A fresh binding starts dirty, so hasPendingBindings answers true until the first
    // executeBindings.
    invalidateAll();
  }

  public void setViewModel(@Nullable NUIArenaAccountEmailVerificationViewModel viewModel) {
    mViewModel = viewModel;
    invalidateAll();
  }

  @Nullable
  public NUIArenaAccountEmailVerificationViewModel getViewModel() {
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
      // A value of any other type throws ClassCastException; null is accepted and clears the view
      // model.
      setViewModel((NUIArenaAccountEmailVerificationViewModel) variable);
      return true;
    }
    // false tells the caller that this layout has no variable with that id.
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
      // The flag is cleared before mViewModel is read, so a change that arrives during the pass
      // marks the binding dirty again.
      mDirty = false;
    }
    NUIArenaAccountEmailVerificationViewModel viewModel = mViewModel;
    if (viewModel == null) {
      return;
    }
    // The fragment sets the views itself.
  }
}
