/*
 * Gives typed access to the lock list screen's views. inflate produces the main_fragment tree
 * detached, attaches it to parent if asked, and passes it to bind. bind looks up two buttons, two
 * lists, the swipe-refresh container and three text views by id. It stops at the first id it
 * cannot find and throws a NullPointerException carrying that resource name, so a half-filled
 * binding is never returned.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * Holds the views of main_fragment, the lock list; the root is a LinearLayout. All fields are
 * non-null once built.
 */
public final class MainFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addLockBtn;

  @NonNull
  public final RecyclerView recyclerViewLocksYouHaveAccess;

  @NonNull
  public final RecyclerView recyclerViewYourLocks;

  @NonNull
  public final Button settingBtn;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvLocksYouHaveAccess;

  @NonNull
  public final TextView tvNoLocks;

  @NonNull
  public final TextView tvYourLocks;

  private MainFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button addLockBtn,
      @NonNull RecyclerView recyclerViewLocksYouHaveAccess,
      @NonNull RecyclerView recyclerViewYourLocks, @NonNull Button settingBtn,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvLocksYouHaveAccess,
      @NonNull TextView tvNoLocks, @NonNull TextView tvYourLocks) {
    this.rootView = rootView;
    this.addLockBtn = addLockBtn;
    this.recyclerViewLocksYouHaveAccess = recyclerViewLocksYouHaveAccess;
    this.recyclerViewYourLocks = recyclerViewYourLocks;
    this.settingBtn = settingBtn;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvLocksYouHaveAccess = tvLocksYouHaveAccess;
    this.tvNoLocks = tvNoLocks;
    this.tvYourLocks = tvYourLocks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a container, so the root gets no layout params from a
    // parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root is the LinearLayout and not parent.
    View root = inflater.inflate(R.layout.main_fragment, parent, false);
    if (attachToParent) {
      // addView runs before bind, so if bind then throws, root is already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All eight children must exist below rootView; lookups stop at the first missing one, in field
   * order.
   */
  @NonNull
  public static MainFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    // Assigning id before every search is what lets the code after the block name the right view.
    // Moving an assignment after its lookup would report the previous view instead.
    missingId: {
      id = R.id.addLockBtn;
      // findChildViewById searches the root's descendants, not the root itself. It yields null
      // when the root is not a ViewGroup, and then addLockBtn is reported missing.
      Button addLockBtn = ViewBindings.findChildViewById(rootView, id);
      if (addLockBtn == null) {
        break missingId;
      }

      id = R.id.recyclerViewLocksYouHaveAccess;
      RecyclerView recyclerViewLocksYouHaveAccess = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewLocksYouHaveAccess == null) {
        break missingId;
      }

      id = R.id.recyclerViewYourLocks;
      // Example: if the layout lacked both recyclerViewYourLocks and tvNoLocks, this lookup fails
      // first and only recyclerViewYourLocks is named; tvNoLocks is never searched.
      RecyclerView recyclerViewYourLocks = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewYourLocks == null) {
        break missingId;
      }

      id = R.id.settingBtn;
      Button settingBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingBtn == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // The lookup's type comes from this variable, so a view with this id that is not a
      // SwipeRefreshLayout throws a ClassCastException here rather than the missing-view error.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tvLocksYouHaveAccess;
      TextView tvLocksYouHaveAccess = ViewBindings.findChildViewById(rootView, id);
      if (tvLocksYouHaveAccess == null) {
        break missingId;
      }

      id = R.id.tvNoLocks;
      TextView tvNoLocks = ViewBindings.findChildViewById(rootView, id);
      if (tvNoLocks == null) {
        break missingId;
      }

      id = R.id.tvYourLocks;
      TextView tvYourLocks = ViewBindings.findChildViewById(rootView, id);
      if (tvYourLocks == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order. Swapping the two RecyclerViews or the
      // TextViews would still compile.
      return new MainFragmentBinding((LinearLayout) rootView, addLockBtn,
          recyclerViewLocksYouHaveAccess, recyclerViewYourLocks, settingBtn, swipeRefreshLayout,
          tvLocksYouHaveAccess, tvNoLocks, tvYourLocks);
    }
    // Only reached via break; id holds the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is "Missing required view with ID: " plus the full name from getResourceName, in
    // package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
