/*
 * Gives typed, non-null access to the views of the fragment_first_time_login layout, whose root is
 * a ScrollView and which also exposes a ConstraintLayout found beneath it as a field. inflate
 * produces the tree and defers to bind, which looks up seven ids in order and builds the binding
 * only when every one is found. A missing id ends in a NullPointerException naming it; a root of
 * the wrong type ends in a ClassCastException.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

public final class FragmentFirstTimeLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnEditLater;

  /**
   * Typed ConstraintLayout; if the layout declares a different class under this id, the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout layoutPasswordProtect;

  /**
   * Typed android.widget.Switch, so the view under R.id.swPasswordProtect must be a Switch or a
   * subclass for the assignment in bind to pass.
   */
  @NonNull
  public final Switch swPasswordProtect;

  @NonNull
  public final TextView tvPasswordProtectDesc;

  @NonNull
  public final TextView tvPasswordProtectTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitle2;

  private FragmentFirstTimeLoginBinding(@NonNull ScrollView rootView,
      @NonNull Button btnEditLater, @NonNull ConstraintLayout layoutPasswordProtect,
      @NonNull Switch swPasswordProtect, @NonNull TextView tvPasswordProtectDesc,
      @NonNull TextView tvPasswordProtectTitle, @NonNull TextView tvTitle,
      @NonNull TextView tvTitle2) {
    this.rootView = rootView;
    this.btnEditLater = btnEditLater;
    this.layoutPasswordProtect = layoutPasswordProtect;
    this.swPasswordProtect = swPasswordProtect;
    this.tvPasswordProtectDesc = tvPasswordProtectDesc;
    this.tvPasswordProtectTitle = tvPasswordProtectTitle;
    this.tvTitle = tvTitle;
    this.tvTitle2 = tvTitle2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstTimeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns the ScrollView unattached; the caller adds it to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstTimeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the ScrollView itself; with true LayoutInflater would return
    // the parent and bind would search and cast that instead.
    View root = inflater.inflate(R.layout.fragment_first_time_login, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstTimeLoginBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Example: if R.id.tvTitle2 alone is absent, the first six lookups succeed, id holds
      // R.id.tvTitle2 at the break, and the thrown message names that id.
      id = R.id.btnEditLater;
      Button btnEditLater = ViewBindings.findChildViewById(rootView, id);
      if (btnEditLater == null) {
        break missingId;
      }

      id = R.id.layoutPasswordProtect;
      ConstraintLayout layoutPasswordProtect = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasswordProtect == null) {
        break missingId;
      }

      id = R.id.swPasswordProtect;
      Switch swPasswordProtect = ViewBindings.findChildViewById(rootView, id);
      if (swPasswordProtect == null) {
        break missingId;
      }

      id = R.id.tvPasswordProtectDesc;
      TextView tvPasswordProtectDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordProtectDesc == null) {
        break missingId;
      }

      id = R.id.tvPasswordProtectTitle;
      TextView tvPasswordProtectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordProtectTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle2;
      TextView tvTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle2 == null) {
        break missingId;
      }

      // The ScrollView cast comes after all seven lookups, so a non-ScrollView root throws
      // ClassCastException here.
      return new FragmentFirstTimeLoginBinding((ScrollView) rootView, btnEditLater,
          layoutPasswordProtect, swPasswordProtect, tvPasswordProtectDesc, tvPasswordProtectTitle,
          tvTitle, tvTitle2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
