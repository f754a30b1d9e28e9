/*
 * Binds the unlock-history list screen's layout to typed fields. inflate turns the layout into a
 * detached view tree, adds it to parent if asked, then hands it to bind. bind finds the close
 * button and the list by id and builds the binding, and it can also be called directly on a tree
 * inflated elsewhere. A missing child makes bind throw a NullPointerException naming that view's
 * resource, so the layout must keep these ids.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * Holds the views of the unlock-history list screen (layout fragment_unlock_history); the root is
 * a LinearLayout. All fields are non-null once built.
 */
public final class FragmentUnlockHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final RecyclerView recyclerUnlockHistory;

  private FragmentUnlockHistoryBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull RecyclerView recyclerUnlockHistory) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.recyclerUnlockHistory = recyclerUnlockHistory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnlockHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnlockHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the layout's own root rather than parent, which
    // is what bind and its LinearLayout cast expect. parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_unlock_history, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child must exist below rootView; lookups stop at the first missing one, in field
   * order.
   */
  @NonNull
  public static FragmentUnlockHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.recyclerUnlockHistory;
      RecyclerView recyclerUnlockHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerUnlockHistory == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type ends in a ClassCastException instead
      // of the missing-view error.
      return new FragmentUnlockHistoryBinding((LinearLayout) rootView, btnClose,
          recyclerUnlockHistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
