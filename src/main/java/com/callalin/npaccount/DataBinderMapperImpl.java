/*
 * Maps each of the four migration layouts to its binding class. getDataBinder first checks that
 * the layout id is one of LAYOUTS' values. It then checks that the root's tag maps to that same
 * id, and only then builds the matching binding. getLayoutId and convertBrIdToString answer
 * lookups by tag and by variable id. collectDependencies adds the library's base adapters mapper
 * as a dependency.
 */
package com.callalin.npaccount;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.databinding.NuiArenaAccountEmailVerificationViewBinding;
import com.callalin.npaccount.databinding.NuiArenaAccountMigrationCompletionViewBinding;
import com.callalin.npaccount.databinding.NuiArenaAccountMigrationNoticeViewBinding;
import com.callalin.npaccount.databinding.NuiArenaAccountSignUpViewBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This module's data-binding mapper: it makes the binding of each of its binding layouts (the
 * account migration's screens), known by the tag "layout/NAME_0" on the layout's root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are root tags and values are layout ids, filled once in the static block; getDataBinder
   * and getLayoutId both read it.
   */
  private static final HashMap<String, Integer> LAYOUTS = new HashMap<String, Integer>();

  static {
    LAYOUTS.put("layout/nui_arena_account_migration_notice_view_0", R.layout.nui_arena_account_migration_notice_view);
    LAYOUTS.put("layout/nui_arena_account_migration_completion_view_0", R.layout.nui_arena_account_migration_completion_view);
    LAYOUTS.put("layout/nui_arena_account_sign_up_view_0", R.layout.nui_arena_account_sign_up_view);
    LAYOUTS.put("layout/nui_arena_account_email_verification_view_0", R.layout.nui_arena_account_email_verification_view);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // A layout id outside this module returns null rather than throwing.
    if (!LAYOUTS.containsValue(layoutId)) {
      return null;
    }
    // For example, the notice layout needs the tag
    // "layout/nui_arena_account_migration_notice_view_0". A missing tag, or one that maps to
    // another layout, throws and shows the tag it received.
    if (tag == null || !Integer.valueOf(layoutId).equals(LAYOUTS.get(tag))) {
      throw new IllegalArgumentException("The tag of the layout is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.nui_arena_account_migration_notice_view) {
      return new NuiArenaAccountMigrationNoticeViewBinding(component, view);
    } else if (layoutId == R.layout.nui_arena_account_migration_completion_view) {
      return new NuiArenaAccountMigrationCompletionViewBinding(component, view);
    } else if (layoutId == R.layout.nui_arena_account_sign_up_view) {
      return new NuiArenaAccountSignUpViewBinding(component, view);
    }
    // Only the email verification layout reaches this line, because the first check admits just
    // four ids and the other three return earlier.
    return new NuiArenaAccountEmailVerificationViewBinding(component, view);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of this module's layouts has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    Integer layoutId = tag == null ? null : LAYOUTS.get(tag);
    // A null or unknown tag gives 0.
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than BR._all and BR.viewModel give null, which is SparseArray's answer for a
    // missing key.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }
}
