/*
 * Binds one row of the user consent list from five variables held as fields. Every setter stores
 * its value and calls invalidateAll, which sets one dirty flag and schedules a pass.
 * executeBindings then writes every view from the stored values, so the order in which variables
 * are set does not matter, and several setters before a frame cost one pass.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.BR;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.board.NUIUserConsentListDialog;

/**
 * Binding of the nui_user_consent_list_view_item layout: the consent's name and description, its
 * switch (enabled and checked from the variables) and its link (linkTitle); the switch and the link
 * call onClickListener.
 */
public class NuiUserConsentListViewItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView subTitleView;
  @NonNull
  public final TextView tvDescription;
  @NonNull
  public final Switch switchUserAgreement;
  @NonNull
  public final TextView tvExternalLink;

  @Nullable
  private NUIUserConsentListDialog.UserConsentInfo mUserConsentInfo;
  /**
   * Both booleans start false, so the switch is disabled and off until they are set.
   */
  private boolean mIsSwitchEnabled;
  private boolean mIsUserAgreement;
  @Nullable
  private CharSequence mLinkTitle;
  @Nullable
  private View.OnClickListener mOnClickListener;
  /**
   * True from construction, so the first frame binds even if no variable was set.
   */
  private boolean mDirty = true;

  public NuiUserConsentListViewItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    subTitleView = root.findViewById(R.id.sub_title_view);
    tvDescription = root.findViewById(R.id.tv_description);
    switchUserAgreement = root.findViewById(R.id.switch_user_agreement);
    tvExternalLink = root.findViewById(R.id.tv_external_link);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static NuiUserConsentListViewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.nui_user_consent_list_view_item, root, attachToRoot);
  }

  public void setUserConsentInfo(@Nullable NUIUserConsentListDialog.UserConsentInfo userConsentInfo) {
    mUserConsentInfo = userConsentInfo;
    invalidateAll();
  }

  @Nullable
  public NUIUserConsentListDialog.UserConsentInfo getUserConsentInfo() {
    return mUserConsentInfo;
  }

  public void setIsSwitchEnabled(boolean isSwitchEnabled) {
    mIsSwitchEnabled = isSwitchEnabled;
    invalidateAll();
  }

  public boolean getIsSwitchEnabled() {
    return mIsSwitchEnabled;
  }

  public void setIsUserAgreement(boolean isUserAgreement) {
    mIsUserAgreement = isUserAgreement;
    invalidateAll();
  }

  public boolean getIsUserAgreement() {
    return mIsUserAgreement;
  }

  public void setLinkTitle(@Nullable CharSequence linkTitle) {
    mLinkTitle = linkTitle;
    invalidateAll();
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

  /**
   * Unknown ids return false, so the caller knows this layout lacks them.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId == BR.userConsentInfo) {
      setUserConsentInfo((NUIUserConsentListDialog.UserConsentInfo) variable);
    } else if (variableId == BR.isSwitchEnabled) {
      // The casts unbox, so these two ids need a non-null Boolean; a value of the wrong type fails
      // with ClassCastException.
      setIsSwitchEnabled((Boolean) variable);
    } else if (variableId == BR.isUserAgreement) {
      setIsUserAgreement((Boolean) variable);
    } else if (variableId == BR.linkTitle) {
      setLinkTitle((CharSequence) variable);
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
    // Cleared before the views are written, so a setter called during the pass schedules another
    // one.
    synchronized (this) {
      mDirty = false;
    }
    // A missing consent info blanks both texts instead of keeping the previous row's.
    subTitleView.setText(mUserConsentInfo == null ? null : mUserConsentInfo.getButtonName());
    tvDescription.setText(mUserConsentInfo == null ? null : mUserConsentInfo.getDescription());
    switchUserAgreement.setEnabled(mIsSwitchEnabled);
    // setChecked does not fire the click listener, which only user clicks reach. A toggle by the
    // user changes the switch only until the next pass puts mIsUserAgreement back, so the caller
    // has to update that variable to keep the new state.
    switchUserAgreement.setChecked(mIsUserAgreement);
    tvExternalLink.setText(mLinkTitle);
    // The switch and the link share one listener, so it has to tell them apart by the clicked
    // view.
    switchUserAgreement.setOnClickListener(mOnClickListener);
    tvExternalLink.setOnClickListener(mOnClickListener);
  }
}
