/*
 * Binds the fragment_pair_new_lock layout: inflate builds the view tree and bind looks up two
 * buttons, an ImageView, a RecyclerView, two RipplePulseRelativeLayout views and three TextViews
 * under the LinearLayout root. Lookups run in field order and the first one that finds nothing
 * stops bind with a NullPointerException naming that id, so a returned binding holds all nine
 * views.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kuassivi.component.RipplePulseRelativeLayout;
import com.rendatia.januslock.R;

/**
 * Holds the views of the pairing scan screen (layout fragment_pair_new_lock); the root is a
 * LinearLayout. All fields are non-null once built.
 */
public final class FragmentPairNewLockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageView ivBluetooth;

  @NonNull
  public final RecyclerView lockList;

  @NonNull
  public final RipplePulseRelativeLayout pulseLayout;

  @NonNull
  public final RipplePulseRelativeLayout pulseLayout2;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvLockSerial;

  @NonNull
  public final TextView tvPairStatus;

  /**
   * pulseLayout and pulseLayout2 share a type, as do the three TextViews and the two Buttons, so a
   * swap among them compiles but binds the wrong view.
   */
  private FragmentPairNewLockBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnNext, @NonNull ImageView ivBluetooth, @NonNull RecyclerView lockList,
      @NonNull RipplePulseRelativeLayout pulseLayout, @NonNull RipplePulseRelativeLayout
      pulseLayout2, @NonNull TextView tvDesc, @NonNull TextView tvLockSerial, @NonNull TextView
      tvPairStatus) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.ivBluetooth = ivBluetooth;
    this.lockList = lockList;
    this.pulseLayout = pulseLayout;
    this.pulseLayout2 = pulseLayout2;
    this.tvDesc = tvDesc;
    this.tvLockSerial = tvLockSerial;
    this.tvPairStatus = tvPairStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout on every call, the one passed to bind.
    return rootView;
  }

  @NonNull
  public static FragmentPairNewLockBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no LayoutParams from its XML layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPairNewLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; addView below needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_pair_new_lock, parent, false);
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
  public static FragmentPairNewLockBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the return and reaches the throw with id set to the lookup that found nothing.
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

      id = R.id.ivBluetooth;
      ImageView ivBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetooth == null) {
        break missingId;
      }

      id = R.id.lockList;
      RecyclerView lockList = ViewBindings.findChildViewById(rootView, id);
      if (lockList == null) {
        break missingId;
      }

      id = R.id.pulseLayout;
      // Both pulse layouts must be RipplePulseRelativeLayout or a subclass; a view of another
      // class under either id throws ClassCastException here instead of the missing-view error.
      RipplePulseRelativeLayout pulseLayout = ViewBindings.findChildViewById(rootView, id);
      if (pulseLayout == null) {
        break missingId;
      }

      id = R.id.pulseLayout2;
      RipplePulseRelativeLayout pulseLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (pulseLayout2 == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvLockSerial;
      TextView tvLockSerial = ViewBindings.findChildViewById(rootView, id);
      if (tvLockSerial == null) {
        break missingId;
      }

      id = R.id.tvPairStatus;
      TextView tvPairStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPairStatus == null) {
        break missingId;
      }

      // The cast to LinearLayout comes only after all nine lookups succeed, so a root of another
      // type with every child present throws ClassCastException here.
      return new FragmentPairNewLockBinding((LinearLayout) rootView, btnClose, btnNext, ivBluetooth,
          lockList, pulseLayout, pulseLayout2, tvDesc, tvLockSerial, tvPairStatus);
    }
    // For a layout without tvPairStatus, the last lookup, the message ends in id/tvPairStatus
    // after the package prefix that getResourceName adds.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
