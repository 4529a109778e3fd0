/*
 * Binds the consent pop-up from two variables: the result set, whose contents info gives the title
 * and body texts, and one click listener for both buttons. Each setter stores its value and
 * invalidates, and each pass rewrites all four of those from the stored values.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse;
import com.callalin.platform.ui.BR;
import com.callalin.platform.ui.R;

/**
 * Binding of the nui_user_consent_view layout: the pop-up's title and contents come from
 * consentPopupResultSet, and both buttons call onClickListener.
 */
public class NuiUserConsentViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvTitle;
  @NonNull
  public final ScrollView scrollViewContents;
  @NonNull
  public final Button btnNegative;
  @NonNull
  public final Button btnPositive;
  /**
   * Private and set only from the result set's contents.
   */
  private final TextView tvContents;

  @Nullable
  private NXPGetConsentPopupResponse.ResultSet mConsentPopupResultSet;
  @Nullable
  private View.OnClickListener mOnClickListener;
  /**
   * True from construction, so the first frame binds even before any variable is set.
   */
  private boolean mDirty = true;

  public NuiUserConsentViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    tvTitle = root.findViewById(R.id.tv_title);
    scrollViewContents = root.findViewById(R.id.scroll_view_contents);
    btnNegative = root.findViewById(R.id.btn_negative);
    btnPositive = root.findViewById(R.id.btn_positive);
    tvContents = root.findViewById(R.id.tv_contents);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static NuiUserConsentViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.nui_user_consent_view, root, attachToRoot);
  }

  public void setConsentPopupResultSet(@Nullable NXPGetConsentPopupResponse.ResultSet consentPopupResultSet) {
    mConsentPopupResultSet = consentPopupResultSet;
    // Rebinds the whole view; a null result set blanks the title and body on the next pass.
    invalidateAll();
  }

  @Nullable
  public NXPGetConsentPopupResponse.ResultSet getConsentPopupResultSet() {
    return mConsentPopupResultSet;
  }

  public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
    mOnClickListener = onClickListener;
    invalidateAll();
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
    // Any other id returns false, and a value of the wrong type fails its cast with
    // ClassCastException.
    if (variableId == BR.consentPopupResultSet) {
      setConsentPopupResultSet((NXPGetConsentPopupResponse.ResultSet) variable);
    } else if (variableId == BR.onClickListener) {
      setOnClickListener((View.OnClickListener) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Cleared before the views are written, so a setter called during the pass schedules another
      // one.
      mDirty = false;
    }
    // A null at either level, no result set or no contents info, leaves both texts empty rather
    // than showing the previous pop-up's.
    NXPGetConsentPopupResponse.ContentsInfo info = mConsentPopupResultSet == null ? null : mConsentPopupResultSet.getContents_info();
    tvTitle.setText(info == null ? null : info.getTitle());
    tvContents.setText(info == null ? null : info.getContents());
    // Both buttons share the listener, so it must tell negative from positive by the clicked view;
    // a null listener leaves both unhandled.
    btnNegative.setOnClickListener(mOnClickListener);
    btnPositive.setOnClickListener(mOnClickListener);
  }
}
