/*
 * Fills the payment-caution layout from a view model of six observable fields. Each pass reads
 * them through observed, which registers a listener for each field, so a later change to any of
 * them marks the binding dirty and schedules another pass. setViewModel swaps the model and
 * rebinds; a null model leaves the views as they are.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.BR;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.store.ui.view.NUIStoreMultiQuantityPaymentCautionView;

/**
 * Binding of the nui_store_multi_quantity_payment_caution_view layout: the view model's texts go
 * to the texts and buttons, its click listener to both buttons, and each change rebinds.
 */
public class NuiStoreMultiQuantityPaymentCautionViewBinding extends ViewDataBinding {
  @NonNull public final TextView headerDescription;
  @NonNull public final TextView cautionDescription;
  @NonNull public final TextView footerDescription;
  @NonNull public final Button cancelButton;
  @NonNull public final Button purchaseButton;
  @Nullable private NUIStoreMultiQuantityPaymentCautionView.ViewModel mViewModel;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public NuiStoreMultiQuantityPaymentCautionViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six local field slots, one for each observable read through observed, with ids 0 to 5.
    super(bindingComponent, root, 6);
    headerDescription = root.findViewById(R.id.headerDescription);
    cautionDescription = root.findViewById(R.id.cautionDescription);
    footerDescription = root.findViewById(R.id.footerDescription);
    cancelButton = root.findViewById(R.id.cancelButton);
    purchaseButton = root.findViewById(R.id.purchaseButton);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static NuiStoreMultiQuantityPaymentCautionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.nui_store_multi_quantity_payment_caution_view, root, attachToRoot);
  }

  @Nullable
  public NUIStoreMultiQuantityPaymentCautionView.ViewModel getViewModel() {
    return mViewModel;
  }

  public void setViewModel(@Nullable NUIStoreMultiQuantityPaymentCautionView.ViewModel viewModel) {
    mViewModel = viewModel;
    // A new model needs a full pass so that its fields are registered in place of the old model's.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.viewModel) {
      return false;
    }
    setViewModel((NUIStoreMultiQuantityPaymentCautionView.ViewModel) variable);
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      // A change to any of the six fields sets the pass flag whatever the id, and returning true
      // asks the base class to rebind.
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flags clear before the fields are read, so a change that lands during this pass marks
      // the binding dirty again and gets its own pass.
      mDirtyFlags = 0;
    }
    NUIStoreMultiQuantityPaymentCautionView.ViewModel viewModel = mViewModel;
    // With no model nothing is registered, and the views keep what the last pass set.
    if (viewModel == null) {
      return;
    }
    headerDescription.setText(observed(0, viewModel.getHeaderDescription()));
    cautionDescription.setText(observed(1, viewModel.getCautionDescription()));
    footerDescription.setText(observed(2, viewModel.getFooterDescription()));
    cancelButton.setText(observed(3, viewModel.getCancelButtonText()));
    purchaseButton.setText(observed(4, viewModel.getPurchaseButtonText()));
    // One listener serves both buttons, so it has to tell cancel from purchase by the view it
    // receives.
    NUIClickListener listener = observed(5, viewModel.getOnClickListener());
    cancelButton.setOnClickListener(listener);
    purchaseButton.setOnClickListener(listener);
  }

  private <T> T observed(int localFieldId, ObservableField<T> field) {
    // Registering under a fixed slot replaces whatever field that slot watched before, so a new
    // model's field takes over from the old one.
    updateRegistration(localFieldId, field);
    return field.get();
  }
}
