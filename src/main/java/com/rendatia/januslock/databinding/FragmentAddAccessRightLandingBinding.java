/*
 * Binds the fragment_add_access_right_landing layout: inflate builds the tree under a ScrollView
 * root and bind looks up nine buttons, one TextView and eight ConstraintLayouts, keeping each in a
 * public final field. The lookups run in field order, which is alphabetical by id, and the first
 * one that finds nothing makes bind throw, so a binding exists only when all eighteen views were
 * found.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * The views of fragment_add_access_right_landing, whose root is a ScrollView; each way of adding
 * access is a ConstraintLayout section holding its button.
 */
public final class FragmentAddAccessRightLandingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddKeypad;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final Button btnCreateFingerprint;

  @NonNull
  public final Button btnGenerate;

  @NonNull
  public final Button btnGenerate2;

  @NonNull
  public final Button btnInvite;

  @NonNull
  public final Button btnUnpairKeypad;

  @NonNull
  public final Button btnUpdateKeypad;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ConstraintLayout viewAddKeypad;

  @NonNull
  public final ConstraintLayout viewCreatePasscode;

  @NonNull
  public final ConstraintLayout viewGenerate1DayPasscode;

  @NonNull
  public final ConstraintLayout viewGenerate5MinsPasscode;

  @NonNull
  public final ConstraintLayout viewInviteByMailOrAccountNo;

  @NonNull
  public final ConstraintLayout viewKeypad;

  @NonNull
  public final ConstraintLayout viewRegisterFingerprint;

  @NonNull
  public final ConstraintLayout viewUpdateKeypad;

  /**
   * Nine Button and eight ConstraintLayout parameters sit side by side, so swapping two of the
   * same type compiles and binds the wrong view; keep the order identical to the field list and to
   * the call in bind.
   */
  private FragmentAddAccessRightLandingBinding(@NonNull ScrollView rootView, @NonNull Button
      btnAddKeypad, @NonNull Button btnClose, @NonNull Button btnCreate, @NonNull Button
      btnCreateFingerprint, @NonNull Button btnGenerate, @NonNull Button btnGenerate2, @NonNull
      Button btnInvite, @NonNull Button btnUnpairKeypad, @NonNull Button btnUpdateKeypad, @NonNull
      TextView tvTitle, @NonNull ConstraintLayout viewAddKeypad, @NonNull ConstraintLayout
      viewCreatePasscode, @NonNull ConstraintLayout viewGenerate1DayPasscode, @NonNull
      ConstraintLayout viewGenerate5MinsPasscode, @NonNull ConstraintLayout
      viewInviteByMailOrAccountNo, @NonNull ConstraintLayout viewKeypad, @NonNull ConstraintLayout
      viewRegisterFingerprint, @NonNull ConstraintLayout viewUpdateKeypad) {
    // Each field is assigned once here and never changes, so the binding keeps pointing at the
    // views it was built from even if they later leave the tree.
    this.rootView = rootView;
    this.btnAddKeypad = btnAddKeypad;
    this.btnClose = btnClose;
    this.btnCreate = btnCreate;
    this.btnCreateFingerprint = btnCreateFingerprint;
    this.btnGenerate = btnGenerate;
    this.btnGenerate2 = btnGenerate2;
    this.btnInvite = btnInvite;
    this.btnUnpairKeypad = btnUnpairKeypad;
    this.btnUpdateKeypad = btnUpdateKeypad;
    this.tvTitle = tvTitle;
    this.viewAddKeypad = viewAddKeypad;
    this.viewCreatePasscode = viewCreatePasscode;
    this.viewGenerate1DayPasscode = viewGenerate1DayPasscode;
    this.viewGenerate5MinsPasscode = viewGenerate5MinsPasscode;
    this.viewInviteByMailOrAccountNo = viewInviteByMailOrAccountNo;
    this.viewKeypad = viewKeypad;
    this.viewRegisterFingerprint = viewRegisterFingerprint;
    this.viewUpdateKeypad = viewUpdateKeypad;
  }

  /**
   * Returns the ScrollView given to bind, the same instance on every call.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddAccessRightLandingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the ScrollView root without LayoutParams built from its XML layout
    // attributes until some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAccessRightLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attachToParent true with a null parent fails
    // with NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_add_access_right_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated view, not only one from inflate, as long as all eighteen ids are found
   * below it.
   */
  @NonNull
  public static FragmentAddAccessRightLandingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the view that was not found.
    int id;
    missingId: {
      // Because lookups go in this alphabetical order, a layout lacking both btnUpdateKeypad and
      // viewKeypad reports btnUpdateKeypad, the first one reached.
      id = R.id.btnAddKeypad;
      // A view under this id that is not a Button fails with ClassCastException at this
      // assignment, since findChildViewById returns its generic type unchecked.
      Button btnAddKeypad = ViewBindings.findChildViewById(rootView, id);
      if (btnAddKeypad == null) {
        break missingId;
      }

      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCreate;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btnCreateFingerprint;
      Button btnCreateFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateFingerprint == null) {
        break missingId;
      }

      id = R.id.btnGenerate;
      Button btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btnGenerate2;
      Button btnGenerate2 = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate2 == null) {
        break missingId;
      }

      id = R.id.btnInvite;
      Button btnInvite = ViewBindings.findChildViewById(rootView, id);
      if (btnInvite == null) {
        break missingId;
      }

      id = R.id.btnUnpairKeypad;
      Button btnUnpairKeypad = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpairKeypad == null) {
        break missingId;
      }

      id = R.id.btnUpdateKeypad;
      Button btnUpdateKeypad = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateKeypad == null) {
        break missingId;
      }

      // Bound as TextView, so any TextView subclass under this id also passes.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // From here on each section must be a ConstraintLayout or a subclass of it; a layout of
      // another class with the right id throws ClassCastException, not the missing-view error.
      id = R.id.viewAddKeypad;
      ConstraintLayout viewAddKeypad = ViewBindings.findChildViewById(rootView, id);
      if (viewAddKeypad == null) {
        break missingId;
      }

      id = R.id.viewCreatePasscode;
      ConstraintLayout viewCreatePasscode = ViewBindings.findChildViewById(rootView, id);
      if (viewCreatePasscode == null) {
        break missingId;
      }

      id = R.id.viewGenerate1DayPasscode;
      ConstraintLayout viewGenerate1DayPasscode = ViewBindings.findChildViewById(rootView, id);
      if (viewGenerate1DayPasscode == null) {
        break missingId;
      }

      id = R.id.viewGenerate5MinsPasscode;
      ConstraintLayout viewGenerate5MinsPasscode = ViewBindings.findChildViewById(rootView, id);
      if (viewGenerate5MinsPasscode == null) {
        break missingId;
      }

      id = R.id.viewInviteByMailOrAccountNo;
      ConstraintLayout viewInviteByMailOrAccountNo = ViewBindings.findChildViewById(rootView, id);
      if (viewInviteByMailOrAccountNo == null) {
        break missingId;
      }

      id = R.id.viewKeypad;
      ConstraintLayout viewKeypad = ViewBindings.findChildViewById(rootView, id);
      if (viewKeypad == null) {
        break missingId;
      }

      id = R.id.viewRegisterFingerprint;
      ConstraintLayout viewRegisterFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (viewRegisterFingerprint == null) {
        break missingId;
      }

      // The last lookup; reaching the return below means all eighteen ids were found.
      id = R.id.viewUpdateKeypad;
      ConstraintLayout viewUpdateKeypad = ViewBindings.findChildViewById(rootView, id);
      if (viewUpdateKeypad == null) {
        break missingId;
      }

      // The cast of rootView to ScrollView happens only after every child was found, so a root of
      // the wrong type with complete children throws ClassCastException here.
      return new FragmentAddAccessRightLandingBinding((ScrollView) rootView, btnAddKeypad, btnClose,
          btnCreate, btnCreateFingerprint, btnGenerate, btnGenerate2, btnInvite, btnUnpairKeypad,
          btnUpdateKeypad, tvTitle, viewAddKeypad, viewCreatePasscode, viewGenerate1DayPasscode,
          viewGenerate5MinsPasscode, viewInviteByMailOrAccountNo, viewKeypad,
          viewRegisterFingerprint, viewUpdateKeypad);
    }
    // id still holds the failed lookup's id; getResourceName turns it into the package:id/name
    // form, so an absent viewKeypad yields a message ending in id/viewKeypad.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
