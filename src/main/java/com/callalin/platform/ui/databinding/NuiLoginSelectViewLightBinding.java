/*
 * Binds a layout that declares no variables, so the binding keeps only the dirty-flag bookkeeping
 * ViewDataBinding expects. A pass is pending from construction until the first executeBindings,
 * which just clears the flag.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;

/**
 * Binding of the login selector's layout, nui_login_select_view_light, which has no variables:
 * its root NUILoginSelectView readies its own views.
 */
public class NuiLoginSelectViewLightBinding extends ViewDataBinding {
  /**
   * All bits set means a pass is pending from the start; invalidateAll narrows it to one bit,
   * which still counts as pending.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public NuiLoginSelectViewLightBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The root's tag is cleared before setRootTag stores this binding on the view, so
    // DataBindingUtil can find the binding from the root.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static NuiLoginSelectViewLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.nui_login_select_view_light, root, attachToRoot);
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
