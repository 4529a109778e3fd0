/*
 * Binds a recycler item layout with no variables and keeps only the dirty flag ViewDataBinding
 * needs. The static inflate and bind give the binding for a new item view or an existing one.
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
 * Binding of the nui_simple_recycler_item layout, which has no variables: the item's views are set
 * by the item's own bind.
 */
public class NuiSimpleRecyclerItemBinding extends ViewDataBinding {
  /**
   * All bits set keeps a pass pending until the first executeBindings clears it.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public NuiSimpleRecyclerItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static NuiSimpleRecyclerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.nui_simple_recycler_item, root, attachToRoot);
  }

  @NonNull
  public static NuiSimpleRecyclerItemBinding bind(@NonNull View view) {
    // Goes through the default component with this layout's id, and the result is cast to this
    // class.
    return (NuiSimpleRecyclerItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.nui_simple_recycler_item);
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
    // Nonzero from construction, and again after invalidateAll, until a pass runs.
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
      // Clearing the flag is all a pass does, since the layout has nothing to set.
      mDirtyFlags = 0;
    }
  }
}
