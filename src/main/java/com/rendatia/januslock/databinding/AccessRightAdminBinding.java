/*
 * Inflates the access_right_admin layout or wraps an existing view, and returns a binding whose
 * only content is the root; inflate hands the new tree to bind, which just checks and casts it.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatia.januslock.R;

/**
 * Holds the view of the owner's own access right (layout access_right_admin); the root is a
 * LinearLayout and the code looks up no view in it.
 */
public final class AccessRightAdminBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AccessRightAdminBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccessRightAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessRightAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a non-null parent only supplies LayoutParams;
    // attachToParent true with a null parent throws NullPointerException at addView below.
    View root = inflater.inflate(R.layout.access_right_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessRightAdminBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any class other than LinearLayout fails here with ClassCastException.
    return new AccessRightAdminBinding((LinearLayout) rootView);
  }
}
