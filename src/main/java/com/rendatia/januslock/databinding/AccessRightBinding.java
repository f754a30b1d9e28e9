/*
 * Binds the access_right layout: inflate builds the view tree and bind finds a button, an
 * ImageView and six TextViews under the LinearLayout root, keeping each in a final field. bind
 * either returns a binding with every field filled or throws, so callers never get a partial one.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * Holds the views of one access right of a lock (layout access_right); the root is a LinearLayout.
 * All fields are non-null once built.
 */
public final class AccessRightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRemove;

  @NonNull
  public final ImageView ivAccessType;

  @NonNull
  public final TextView tvAccessDate;

  @NonNull
  public final TextView tvAccessInfo;

  @NonNull
  public final TextView tvAccessSingle;

  @NonNull
  public final TextView tvAccessTime;

  @NonNull
  public final TextView tvAccessUsername;

  @NonNull
  public final TextView tvAccessWeekday;

  /**
   * Arguments are positional and six of them are TextViews, so two swapped TextView arguments
   * still compile but bind the wrong fields; keep the order of the field list and of the call in
   * bind.
   */
  private AccessRightBinding(@NonNull LinearLayout rootView, @NonNull Button btnRemove, @NonNull
      ImageView ivAccessType, @NonNull TextView tvAccessDate, @NonNull TextView tvAccessInfo,
      @NonNull TextView tvAccessSingle, @NonNull TextView tvAccessTime, @NonNull TextView
      tvAccessUsername, @NonNull TextView tvAccessWeekday) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.ivAccessType = ivAccessType;
    this.tvAccessDate = tvAccessDate;
    this.tvAccessInfo = tvAccessInfo;
    this.tvAccessSingle = tvAccessSingle;
    this.tvAccessTime = tvAccessTime;
    this.tvAccessUsername = tvAccessUsername;
    this.tvAccessWeekday = tvAccessWeekday;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccessRightBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams for the root, so its XML layout_width
    // and layout_height are dropped until a container adds it with its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the addView below needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.access_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child must exist below rootView; lookups stop at the first missing one, in field
   * order.
   */
  @NonNull
  public static AccessRightBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the return and lands on the throw, with id still
    // holding the id of the lookup that failed.
    missingId: {
      id = R.id.btnRemove;
      // findChildViewById returns its generic type unchecked, so a view found under this id but of
      // another class fails with ClassCastException here rather than with the error below.
      Button btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.ivAccessType;
      ImageView ivAccessType = ViewBindings.findChildViewById(rootView, id);
      if (ivAccessType == null) {
        break missingId;
      }

      id = R.id.tvAccessDate;
      TextView tvAccessDate = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessDate == null) {
        break missingId;
      }

      id = R.id.tvAccessInfo;
      TextView tvAccessInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessInfo == null) {
        break missingId;
      }

      id = R.id.tvAccessSingle;
      TextView tvAccessSingle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessSingle == null) {
        break missingId;
      }

      id = R.id.tvAccessTime;
      TextView tvAccessTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessTime == null) {
        break missingId;
      }

      id = R.id.tvAccessUsername;
      TextView tvAccessUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessUsername == null) {
        break missingId;
      }

      id = R.id.tvAccessWeekday;
      TextView tvAccessWeekday = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessWeekday == null) {
        break missingId;
      }

      return new AccessRightBinding((LinearLayout) rootView, btnRemove, ivAccessType, tvAccessDate,
          tvAccessInfo, tvAccessSingle, tvAccessTime, tvAccessUsername, tvAccessWeekday);
    }
    // getResourceName gives the package-qualified name in the form package:id/name, so for a
    // layout without ivAccessType the message ends in id/ivAccessType.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
