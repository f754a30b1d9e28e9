/*
 * Binds the fragment_pair_new_lock_avatar layout: inflate builds it and bind looks up two buttons,
 * an ImageView and a RecyclerView under the LinearLayout root, in that order, returning a binding
 * only when all four are found and throwing otherwise.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * Holds the views of the pairing picture screen (layout fragment_pair_new_lock_avatar); the root
 * is a LinearLayout. All fields are non-null once built.
 */
public final class FragmentPairNewLockAvatarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final RecyclerView recyclerViewProfile;

  /**
   * btnClose and btnNext share the Button type, so swapping those two arguments compiles but binds
   * each field to the other button.
   */
  private FragmentPairNewLockAvatarBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnNext, @NonNull ImageView ivProfile, @NonNull RecyclerView
      recyclerViewProfile) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.ivProfile = ivProfile;
    this.recyclerViewProfile = recyclerViewProfile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairNewLockAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without LayoutParams built from its XML layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPairNewLockAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; when attachToParent is true the parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_pair_new_lock_avatar, parent, false);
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
  public static FragmentPairNewLockAvatarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.ivProfile;
      ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.recyclerViewProfile;
      // A view with this id that is not a RecyclerView throws ClassCastException on this
      // assignment instead of the missing-view error.
      RecyclerView recyclerViewProfile = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewProfile == null) {
        break missingId;
      }

      return new FragmentPairNewLockAvatarBinding((LinearLayout) rootView, btnClose, btnNext,
          ivProfile, recyclerViewProfile);
    }
    // id names the lookup that broke out, so when only the image is absent the message ends in
    // id/ivProfile, with the package that getResourceName puts in front.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
