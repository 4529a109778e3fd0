/*
 * Binds the sign-up screen's error line to the view model's error observable. It exposes the
 * title, the two input fields, the create button and the terms notice for the screen to drive.
 * Each input is an InputComponent wrapped around an included view, and its inputEditText is looked
 * up inside that view. executeBindings registers the error observable as local field 0, so a new
 * error later causes a rebind that passes its message, or null, to setErrorMessage.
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
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationBindingAdapterKt;
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaSignUpViewModel;

/**
 * Binding of the nui_arena_account_sign_up_view layout: the view model's error shows in the error line, which hides when there
 * is none (the migration's errorMessage binding adapter).
 */
public class NuiArenaAccountSignUpViewBinding extends ViewDataBinding {
  /** A sign-up field: its input, and the view its error bubble points at. */
  public static final class InputComponent {
    @NonNull
    public final EditText inputEditText;
    @NonNull
    public final View inputView;

    /**
     * The search runs only inside the included view, so both components can use the same
     * inputEditText id without clashing.
     */
    InputComponent(View root) {
      inputView = root;
      inputEditText = root.findViewById(R.id.inputEditText);
    }
  }

  @NonNull
  public final TextView titleTextView;
  @NonNull
  public final TextView subTitleTextView;
  @NonNull
  public final InputComponent emailComponent;
  @NonNull
  public final InputComponent passwordComponent;
  @NonNull
  public final Button createBtn;
  @NonNull
  public final TextView termsNoticeTextView;
  @NonNull
  public final TextView errorTextView;

  @Nullable
  private NUIArenaSignUpViewModel mViewModel;
  private boolean mDirty = true;

  public NuiArenaAccountSignUpViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One observable field: the error, at local id 0.
    super(bindingComponent, root, 1);
    titleTextView = root.findViewById(R.id.titleTextView);
    subTitleTextView = root.findViewById(R.id.subTitleTextView);
    emailComponent = new InputComponent(root.findViewById(R.id.emailComponent));
    passwordComponent = new InputComponent(root.findViewById(R.id.passwordComponent));
    createBtn = root.findViewById(R.id.create_btn);
    termsNoticeTextView = root.findViewById(R.id.termsNoticeTextView);
    errorTextView = root.findViewById(R.id.errorTextView);
    // The tag the mapper matched is no longer needed once the views are found, and setRootTag then
    // tags the root with this binding.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void setViewModel(@Nullable NUIArenaSignUpViewModel viewModel) {
    mViewModel = viewModel;
    invalidateAll();
  }

  @Nullable
  public NUIArenaSignUpViewModel getViewModel() {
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
      // A value that is not an NUIArenaSignUpViewModel throws ClassCastException here.
      setViewModel((NUIArenaSignUpViewModel) variable);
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
      // The flag is reset before the view model is read; a field change during the pass sets it
      // again through onFieldChange.
      mDirty = false;
    }
    NUIArenaSignUpViewModel viewModel = mViewModel;
    if (viewModel == null) {
      return;
    }
    // Registering on every pass keeps the listener on the current view model's error, even after
    // setViewModel swaps the model.
    updateRegistration(0, viewModel.getError());
    com.callalin.platform.ui.model.NUIError error = viewModel.getError().get();
    // A null error passes null as the message.
    NUIArenaAccountMigrationBindingAdapterKt.setErrorMessage(errorTextView, error == null ? null : error.getMessage(), true);
  }
}
