/*
 * Binding whose one variable, a NUICommonTitleBarInfo, is applied in executeBindings to the title
 * text, to both buttons' visibility and to both buttons' click listener. The info is plain data,
 * not observable, so showing a new bar state needs another setCommonTitleBarInfo call, which marks
 * the binding dirty and requests a rebind.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.BR;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo;

/**
 * Binding of the nui_common_title_bar layout, included by other layouts: commonTitleBarInfo gives
 * the title, the buttons' visibility and their click listener.
 */
public class NuiCommonTitleBarBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backBtn;
  @NonNull
  public final TextView title;
  @NonNull
  public final ImageButton closeBtn;

  @Nullable
  private NUICommonTitleBarInfo mCommonTitleBarInfo;
  private boolean mDirty = true;

  public NuiCommonTitleBarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Zero observed fields, which matches onFieldChange returning false.
    super(bindingComponent, root, 0);
    backBtn = root.findViewById(R.id.backBtn);
    title = root.findViewById(R.id.title);
    closeBtn = root.findViewById(R.id.closeBtn);
    setRootTag(root);
    // The binding is dirty from the start, but the first pass does nothing until info is set.
    invalidateAll();
  }

  public void setCommonTitleBarInfo(@Nullable NUICommonTitleBarInfo commonTitleBarInfo) {
    mCommonTitleBarInfo = commonTitleBarInfo;
    // There is no equality check, so setting the same info again still triggers a rebind.
    invalidateAll();
  }

  @Nullable
  public NUICommonTitleBarInfo getCommonTitleBarInfo() {
    return mCommonTitleBarInfo;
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
    if (variableId == BR.commonTitleBarInfo) {
      setCommonTitleBarInfo((NUICommonTitleBarInfo) variable);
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
    synchronized (this) {
      mDirty = false;
    }
    NUICommonTitleBarInfo info = mCommonTitleBarInfo;
    // Null info leaves the views as they were, including their old listener.
    if (info == null) {
      return;
    }
    title.setText(info.getTitle());
    backBtn.setVisibility(info.getBackButtonVisibility());
    closeBtn.setVisibility(info.getCloseButtonVisibility());
    // Both buttons share one listener, so it has to tell them apart by view, for example by id
    // backBtn or closeBtn. A null listener clears both buttons.
    backBtn.setOnClickListener(info.getClickListener());
    closeBtn.setOnClickListener(info.getClickListener());
  }
}
