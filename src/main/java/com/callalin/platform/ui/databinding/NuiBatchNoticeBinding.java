/*
 * Binding that holds only view references and has no variables or observed fields. Every binding
 * hook is a no-op, so callers drive the notice through the three views directly.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.web.legacy.NUIWebView;

/**
 * Binding of the nui_batch_notice layout: its box, page and close button; it has no variables.
 */
public class NuiBatchNoticeBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout rootView;
  @NonNull
  public final NUIWebView webView;
  @NonNull
  public final ImageButton btnClose;

  public NuiBatchNoticeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Zero observed fields, so onFieldChange never has anything to handle.
    super(bindingComponent, root, 0);
    rootView = root.findViewById(R.id.root_view);
    webView = root.findViewById(R.id.web_view);
    btnClose = root.findViewById(R.id.btn_close);
    // The root tag is cleared and then set to this binding, so later lookups from the root view
    // find it.
    root.setTag(null);
    setRootTag(root);
  }

  @NonNull
  public static NuiBatchNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil inflates the layout and creates this binding for it.
    return DataBindingUtil.inflate(inflater, R.layout.nui_batch_notice, root, attachToRoot);
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Always false: executeBindings has nothing to apply, so no work is ever pending.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returning false tells callers that this binding knows no variable id.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
