/*
 * Wraps one scanned_lock row. inflate builds the row detached, optionally adds it to parent, and
 * calls bind. bind resolves the pair button and then the lock-name text before constructing the
 * binding. If either id is absent, bind throws a NullPointerException naming it, so callers never
 * get a null field.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * Holds the views of one lock found by the pairing scan (layout scanned_lock); the root is a
 * LinearLayout. All fields are non-null once built.
 */
public final class ScannedLockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPair;

  @NonNull
  public final TextView tvLockName;

  private ScannedLockBinding(@NonNull LinearLayout rootView, @NonNull Button btnPair, @NonNull
      TextView tvLockName) {
    this.rootView = rootView;
    this.btnPair = btnPair;
    this.tvLockName = tvLockName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannedLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannedLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false sizes the row's layout params for that container
    // while still returning the row itself.
    View root = inflater.inflate(R.layout.scanned_lock, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child must exist below rootView; lookups stop at the first missing one, in field
   * order.
   */
  @NonNull
  public static ScannedLockBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnPair;
      Button btnPair = ViewBindings.findChildViewById(rootView, id);
      if (btnPair == null) {
        break missingId;
      }

      id = R.id.tvLockName;
      TextView tvLockName = ViewBindings.findChildViewById(rootView, id);
      if (tvLockName == null) {
        break missingId;
      }

      // The row root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ScannedLockBinding((LinearLayout) rootView, btnPair, tvLockName);
    }
    // id still holds whichever lookup failed. A row missing both views reports btnPair only, since
    // it is searched first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
