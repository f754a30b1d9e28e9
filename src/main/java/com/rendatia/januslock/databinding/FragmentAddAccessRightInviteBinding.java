/*
 * Binds the fragment_add_access_right_invite layout, whose root is a ScrollView, to final fields
 * for two buttons, an email EditText and two text views. inflate builds the layout, optionally
 * attaches it to a parent, then calls bind. bind finds each child by id in order and throws
 * NullPointerException naming the first one not found.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

public final class FragmentAddAccessRightInviteBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private FragmentAddAccessRightInviteBinding(@NonNull ScrollView rootView,
      @NonNull Button btnClose, @NonNull Button btnNext, @NonNull EditText etEmail,
      @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.etEmail = etEmail;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddAccessRightInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAccessRightInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation so that bind receives the inflated root rather than the
    // parent. attachToParent true therefore requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_add_access_right_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddAccessRightInviteBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the view that was not found.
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

      id = R.id.etEmail;
      // Must be an EditText in the layout; the assignment casts the found view, so another class
      // throws ClassCastException here.
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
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

      // Runs only after all five lookups are non-null. Casting rootView to ScrollView here means a
      // different root type fails only at this point.
      return new FragmentAddAccessRightInviteBinding((ScrollView) rootView, btnClose, btnNext,
          etEmail, tvDesc, tvTitle);
    }
    // Maps the id of the failed lookup to its resource name for the exception message; for
    // example, a missing etEmail yields a name ending in id/etEmail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
