/*
 * Binds the fragment_access_right_done layout: four direct child views plus a nested
 * AccessRightBinding for the included accessRight subtree. inflate builds the layout and hands it
 * to bind. bind checks each id in order and throws NullPointerException with the resource name of
 * the first one not found.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

public final class FragmentAccessRightDoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding that bind builds over the accessRight subtree, giving access to that subtree's
   * own views.
   */
  @NonNull
  public final AccessRightBinding accessRight;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private FragmentAccessRightDoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull AccessRightBinding accessRight, @NonNull Button btnCopy, @NonNull Button btnDone,
      @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.accessRight = accessRight;
    this.btnCopy = btnCopy;
    this.btnDone = btnDone;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccessRightDoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccessRightDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so that the inflated root, not the parent, is what gets
    // bound. addView below runs only if attachToParent is true, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_access_right_done, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccessRightDoneBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.accessRight;
      // Fetched as a plain View because it becomes the root for AccessRightBinding.bind, not a
      // widget used directly.
      View accessRight = ViewBindings.findChildViewById(rootView, id);
      if (accessRight == null) {
        break missingId;
      }
      // Binding the nested subtree runs its own lookups first. A view missing inside accessRight
      // therefore throws from that inner bind before btnCopy and the later ids are checked.
      AccessRightBinding binding_accessRight = AccessRightBinding.bind(accessRight);

      id = R.id.btnCopy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentAccessRightDoneBinding((ConstraintLayout) rootView, binding_accessRight,
          btnCopy, btnDone, tvDesc, tvTitle);
    }
    // Reached only through a break; id still holds the lookup that failed, for example
    // R.id.btnDone if only that one is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
