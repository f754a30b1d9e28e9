/*
 * Gives typed, non-null access to the views of the fragment_add_access_right_passcode layout. A
 * caller either calls inflate, which inflates that layout and passes its root to bind, or calls
 * bind on a view tree it already has. bind looks up twenty-one child ids in a fixed order and
 * builds the object only when each one is found, so no field of a returned binding is null; the
 * first absent id makes it throw instead. getRoot hands back the top ConstraintLayout for the
 * caller to display or attach.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

public final class FragmentAddAccessRightPasscodeBinding implements ViewBinding {
  /**
   * Top of the inflated tree, typed ConstraintLayout because bind casts the given view to it; each
   * public field below refers to a view found beneath this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnEight;

  @NonNull
  public final Button btnFive;

  @NonNull
  public final Button btnFour;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnNine;

  @NonNull
  public final Button btnOne;

  @NonNull
  public final Button btnSeven;

  /**
   * Bound from R.id.btnSeven2, an id of its own apart from R.id.btnSeven, so the layout must
   * declare both or bind throws.
   */
  @NonNull
  public final Button btnSeven2;

  @NonNull
  public final Button btnSix;

  @NonNull
  public final Button btnThree;

  @NonNull
  public final Button btnTwo;

  @NonNull
  public final Button btnZero;

  @NonNull
  public final EditText etPasscode;

  @NonNull
  public final LinearLayout layoutPasscode;

  @NonNull
  public final LinearLayout layoutPasscode2;

  @NonNull
  public final LinearLayout layoutPasscode3;

  @NonNull
  public final LinearLayout layoutPasscode4;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private FragmentAddAccessRightPasscodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnClose, @NonNull Button btnDelete, @NonNull Button btnEight,
      @NonNull Button btnFive, @NonNull Button btnFour, @NonNull Button btnNext,
      @NonNull Button btnNine, @NonNull Button btnOne, @NonNull Button btnSeven,
      @NonNull Button btnSeven2, @NonNull Button btnSix, @NonNull Button btnThree,
      @NonNull Button btnTwo, @NonNull Button btnZero, @NonNull EditText etPasscode,
      @NonNull LinearLayout layoutPasscode, @NonNull LinearLayout layoutPasscode2,
      @NonNull LinearLayout layoutPasscode3, @NonNull LinearLayout layoutPasscode4,
      @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDelete = btnDelete;
    this.btnEight = btnEight;
    this.btnFive = btnFive;
    this.btnFour = btnFour;
    this.btnNext = btnNext;
    this.btnNine = btnNine;
    this.btnOne = btnOne;
    this.btnSeven = btnSeven;
    this.btnSeven2 = btnSeven2;
    this.btnSix = btnSix;
    this.btnThree = btnThree;
    this.btnTwo = btnTwo;
    this.btnZero = btnZero;
    this.etPasscode = etPasscode;
    this.layoutPasscode = layoutPasscode;
    this.layoutPasscode2 = layoutPasscode2;
    this.layoutPasscode3 = layoutPasscode3;
    this.layoutPasscode4 = layoutPasscode4;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddAccessRightPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root comes back detached and gets no LayoutParams
    // from a parent; the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAccessRightPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching: with true, LayoutInflater returns the
    // parent instead of the new root, and bind would then search and cast the wrong view. The
    // parent is still passed so the root's LayoutParams are built from it.
    View root = inflater.inflate(R.layout.fragment_add_access_right_passcode, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; a null one fails here with a
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddAccessRightPasscodeBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    // id is set before each lookup, so on a break it still holds the id that failed. Example: if
    // R.id.btnNext is absent, btnClose through btnFour are found, id becomes R.id.btnNext, the
    // lookup yields null and control jumps past the block to the throw.
    missingId: {
      id = R.id.btnClose;
      // findChildViewById is generic, so assigning its result to Button adds a cast; a view of
      // another class under this id throws ClassCastException rather than taking the missing-view
      // path.
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEight;
      Button btnEight = ViewBindings.findChildViewById(rootView, id);
      if (btnEight == null) {
        break missingId;
      }

      id = R.id.btnFive;
      Button btnFive = ViewBindings.findChildViewById(rootView, id);
      if (btnFive == null) {
        break missingId;
      }

      id = R.id.btnFour;
      Button btnFour = ViewBindings.findChildViewById(rootView, id);
      if (btnFour == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnNine;
      Button btnNine = ViewBindings.findChildViewById(rootView, id);
      if (btnNine == null) {
        break missingId;
      }

      id = R.id.btnOne;
      Button btnOne = ViewBindings.findChildViewById(rootView, id);
      if (btnOne == null) {
        break missingId;
      }

      id = R.id.btnSeven;
      Button btnSeven = ViewBindings.findChildViewById(rootView, id);
      if (btnSeven == null) {
        break missingId;
      }

      id = R.id.btnSeven2;
      Button btnSeven2 = ViewBindings.findChildViewById(rootView, id);
      if (btnSeven2 == null) {
        break missingId;
      }

      id = R.id.btnSix;
      Button btnSix = ViewBindings.findChildViewById(rootView, id);
      if (btnSix == null) {
        break missingId;
      }

      id = R.id.btnThree;
      Button btnThree = ViewBindings.findChildViewById(rootView, id);
      if (btnThree == null) {
        break missingId;
      }

      id = R.id.btnTwo;
      Button btnTwo = ViewBindings.findChildViewById(rootView, id);
      if (btnTwo == null) {
        break missingId;
      }

      id = R.id.btnZero;
      Button btnZero = ViewBindings.findChildViewById(rootView, id);
      if (btnZero == null) {
        break missingId;
      }

      id = R.id.etPasscode;
      EditText etPasscode = ViewBindings.findChildViewById(rootView, id);
      if (etPasscode == null) {
        break missingId;
      }

      id = R.id.layoutPasscode;
      LinearLayout layoutPasscode = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasscode == null) {
        break missingId;
      }

      id = R.id.layoutPasscode2;
      LinearLayout layoutPasscode2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasscode2 == null) {
        break missingId;
      }

      id = R.id.layoutPasscode3;
      LinearLayout layoutPasscode3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasscode3 == null) {
        break missingId;
      }

      id = R.id.layoutPasscode4;
      LinearLayout layoutPasscode4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasscode4 == null) {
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

      // The root cast runs only after every lookup succeeds, so a root that is not a
      // ConstraintLayout fails here with a ClassCastException.
      return new FragmentAddAccessRightPasscodeBinding((ConstraintLayout) rootView, btnClose,
          btnDelete, btnEight, btnFive, btnFour, btnNext, btnNine, btnOne, btnSeven, btnSeven2,
          btnSix, btnThree, btnTwo, btnZero, etPasscode, layoutPasscode, layoutPasscode2,
          layoutPasscode3, layoutPasscode4, tvDesc, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; only
    // the first absent view is reported even when several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
