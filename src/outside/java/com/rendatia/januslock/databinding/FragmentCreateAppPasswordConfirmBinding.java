/*
 * Gives typed, non-null access to the views of the fragment_create_app_password_confirm layout,
 * holding the same six field names and ids as FragmentCreateAppPasswordBinding. inflate inflates
 * without attaching, optionally calls addView, then hands the root to bind, whose id lookups run
 * in a fixed order and end in either a full binding or a NullPointerException naming the first
 * absent id.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

public final class FragmentCreateAppPasswordConfirmBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout because bind casts the given view to it; getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final EditText etPassword1;

  @NonNull
  public final EditText etPassword2;

  @NonNull
  public final EditText etPassword3;

  @NonNull
  public final EditText etPassword4;

  @NonNull
  public final TextView tvTitle;

  private FragmentCreateAppPasswordConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNext, @NonNull EditText etPassword1, @NonNull EditText etPassword2,
      @NonNull EditText etPassword3, @NonNull EditText etPassword4, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.etPassword1 = etPassword1;
    this.etPassword2 = etPassword2;
    this.etPassword3 = etPassword3;
    this.etPassword4 = etPassword4;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateAppPasswordConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root is returned detached, so attaching it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateAppPasswordConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_create_app_password_confirm, parent, false);
    // addView is called only when asked, and requires a non-null parent; inflating with
    // attachToRoot false above keeps root pointing at the new layout rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateAppPasswordConfirmBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The id variable is updated before every lookup so that, after a break, it names the view
      // that was not found; if btnNext itself is absent, no other lookup runs.
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.etPassword1;
      // Assigning to EditText inserts a cast; a view of another class under this id throws
      // ClassCastException instead of reaching the missing-view message.
      EditText etPassword1 = ViewBindings.findChildViewById(rootView, id);
      if (etPassword1 == null) {
        break missingId;
      }

      id = R.id.etPassword2;
      EditText etPassword2 = ViewBindings.findChildViewById(rootView, id);
      if (etPassword2 == null) {
        break missingId;
      }

      id = R.id.etPassword3;
      EditText etPassword3 = ViewBindings.findChildViewById(rootView, id);
      if (etPassword3 == null) {
        break missingId;
      }

      id = R.id.etPassword4;
      EditText etPassword4 = ViewBindings.findChildViewById(rootView, id);
      if (etPassword4 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentCreateAppPasswordConfirmBinding((ConstraintLayout) rootView, btnNext,
          etPassword1, etPassword2, etPassword3, etPassword4, tvTitle);
    }
    // Converts the failed numeric id into a package:type/entry name so the exception says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
