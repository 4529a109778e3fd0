/*
 * Turns the root view of one of this module's five binding layouts into that layout's binding
 * class, and maps each layout's root tag back to its layout id. A view is bound only when its
 * layout id and the tag on its root name the same layout. Anything else gets null or 0, which
 * tells the caller that this mapper can't serve it. The inflate helpers of the binding classes
 * return the objects built here.
 */
package io.lorralor.sdk.sectionsurvey;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.lorralor.sdk.sectionsurvey.databinding.ButtonContainerForSectionBinding;
import io.lorralor.sdk.sectionsurvey.databinding.DialogVoiceBottomSheetBinding;
import io.lorralor.sdk.sectionsurvey.databinding.ItemMultipleChoiceCellBinding;
import io.lorralor.sdk.sectionsurvey.databinding.ItemSmileyViewHolderBinding;
import io.lorralor.sdk.sectionsurvey.databinding.ItemVideoViewHolderBinding;

/**
 * This module's data-binding mapper: it makes the binding of each of its binding layouts, known by
 * the tag "layout/NAME_0" on the layout's root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The tag is read once and compared with equals, so a view with no tag falls through every
    // check to null.
    Object tag = view.getTag();
    if (layoutId == R.layout.button_container_for_section && "layout/button_container_for_section_0".equals(tag)) {
      return new ButtonContainerForSectionBinding(component, view);
    }
    if (layoutId == R.layout.item_smiley_view_holder && "layout/item_smiley_view_holder_0".equals(tag)) {
      return new ItemSmileyViewHolderBinding(component, view);
    }
    if (layoutId == R.layout.item_video_view_holder && "layout/item_video_view_holder_0".equals(tag)) {
      return new ItemVideoViewHolderBinding(component, view);
    }
    if (layoutId == R.layout.item_multiple_choice_cell && "layout/item_multiple_choice_cell_0".equals(tag)) {
      return new ItemMultipleChoiceCellBinding(component, view);
    }
    if (layoutId == R.layout.dialog_voice_bottom_sheet && "layout/dialog_voice_bottom_sheet_0".equals(tag)) {
      return new DialogVoiceBottomSheetBinding(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of this module's layouts has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/button_container_for_section_0".equals(tag)) return R.layout.button_container_for_section;
    if ("layout/item_smiley_view_holder_0".equals(tag)) return R.layout.item_smiley_view_holder;
    if ("layout/item_video_view_holder_0".equals(tag)) return R.layout.item_video_view_holder;
    if ("layout/item_multiple_choice_cell_0".equals(tag)) return R.layout.item_multiple_choice_cell;
    if ("layout/dialog_voice_bottom_sheet_0".equals(tag)) return R.layout.dialog_voice_bottom_sheet;
    // 0 is never a real resource id, so it stands for an unknown tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name, "_all"; every other id gets null.
    return localId == 0 ? "_all" : null;
  }
}
