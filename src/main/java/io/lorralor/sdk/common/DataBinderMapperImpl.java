/*
 * Builds one of three generated bindings when both the layout id and the root view's tag match,
 * and maps each tag back to its layout id. The tag check stops a view inflated from another layout
 * under the same id from getting a binding.
 */
package io.lorralor.sdk.common;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.lorralor.sdk.common.databinding.MtkAttachedImageViewBinding;
import io.lorralor.sdk.common.databinding.MtkExpandingEditTextBinding;
import io.lorralor.sdk.common.databinding.MtkRoundBulletBinding;

/**
 * This module's data-binding mapper: it makes the binding of each of its binding layouts, known by
 * the tag "layout/NAME_0" on the layout's root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // Both must match: a root tagged for another layout gets null, not a wrong binding.
    if (layoutId == R.layout.mtk_attached_image_view && "layout/mtk_attached_image_view_0".equals(tag)) {
      return new MtkAttachedImageViewBinding(component, view);
    }
    if (layoutId == R.layout.mtk_round_bullet && "layout/mtk_round_bullet_0".equals(tag)) {
      return new MtkRoundBulletBinding(component, view);
    }
    if (layoutId == R.layout.mtk_expanding_edit_text && "layout/mtk_expanding_edit_text_0".equals(tag)) {
      return new MtkExpandingEditTextBinding(component, view);
    }
    // Null tells the caller that the layout is not one of this module's.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of this module's layouts has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Unknown tags give 0, which is never a valid resource id.
    if ("layout/mtk_attached_image_view_0".equals(tag)) return R.layout.mtk_attached_image_view;
    if ("layout/mtk_round_bullet_0".equals(tag)) return R.layout.mtk_round_bullet;
    if ("layout/mtk_expanding_edit_text_0".equals(tag)) return R.layout.mtk_expanding_edit_text;
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 is the data-binding "_all" id; any other id maps to null.
    return localId == 0 ? "_all" : null;
  }
}
