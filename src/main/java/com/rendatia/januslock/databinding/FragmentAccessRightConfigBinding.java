/*
 * Gives typed, final access to the views of the fragment_access_right_config layout, so callers do
 * not have to look each one up by id. The inflate methods build the view tree from that layout,
 * attach it to a parent only when asked, and pass the root to bind. bind looks up all 28 child
 * views by id in a fixed order and stores them through the private constructor. If any lookup
 * comes back empty, it throws NullPointerException naming the first missing id, so a binding
 * object never exists with a view absent.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

import io.apptik.widget.MultiSlider;

public final class FragmentAccessRightConfigBinding implements ViewBinding {
  /**
   * Root of the layout, stored as whatever view was passed to bind. bind casts it only after every
   * child lookup has succeeded, so a root of the wrong type shows up as a ClassCastException
   * rather than as a missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnClose;

  /**
   * The seven ToggleButtons named btnMon through btnSun are each looked up under their own id, and
   * all of them are required.
   */
  @NonNull
  public final ToggleButton btnFri;

  @NonNull
  public final ToggleButton btnMon;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnRemove;

  @NonNull
  public final ToggleButton btnSat;

  @NonNull
  public final ToggleButton btnSun;

  @NonNull
  public final ToggleButton btnThu;

  @NonNull
  public final ToggleButton btnTue;

  @NonNull
  public final ToggleButton btnWed;

  /**
   * The constraintLayout* fields and the limited* fields use distinct ids even though their names
   * overlap. bind requires every one of them, so removing either set from the layout makes bind
   * throw.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutLimitedDateAccess;

  @NonNull
  public final ConstraintLayout constraintLayoutLimitedDayAccess;

  @NonNull
  public final ConstraintLayout constraintLayoutLimitedTimeAccess;

  @NonNull
  public final ConstraintLayout constraintLayoutSingleTimeAccess;

  @NonNull
  public final ConstraintLayout limitedDateAccess;

  @NonNull
  public final ConstraintLayout limitedDayAccess;

  @NonNull
  public final ConstraintLayout limitedTimeAccess;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Slider widget from the io.apptik MultiSlider library. The lookup's result type must match the
   * class declared in the layout, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final MultiSlider sliderTimeAccessRange;

  @NonNull
  public final Switch swLimitedDateAccess;

  @NonNull
  public final Switch swLimitedDayAccess;

  @NonNull
  public final Switch swLimitedTimeAccess;

  @NonNull
  public final Switch swSingleTimeAccess;

  @NonNull
  public final TextView tvDateFrom;

  @NonNull
  public final TextView tvDateTo;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTimeAccessRange;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only once every
   * argument is known to be non-null.
   */
  private FragmentAccessRightConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnClose, @NonNull ToggleButton btnFri, @NonNull ToggleButton btnMon,
      @NonNull Button btnNext, @NonNull Button btnRemove, @NonNull ToggleButton btnSat,
      @NonNull ToggleButton btnSun, @NonNull ToggleButton btnThu, @NonNull ToggleButton btnTue,
      @NonNull ToggleButton btnWed,
      @NonNull ConstraintLayout constraintLayoutLimitedDateAccess,
      @NonNull ConstraintLayout constraintLayoutLimitedDayAccess,
      @NonNull ConstraintLayout constraintLayoutLimitedTimeAccess,
      @NonNull ConstraintLayout constraintLayoutSingleTimeAccess,
      @NonNull ConstraintLayout limitedDateAccess, @NonNull ConstraintLayout limitedDayAccess,
      @NonNull ConstraintLayout limitedTimeAccess, @NonNull LinearLayout linearLayout,
      @NonNull MultiSlider sliderTimeAccessRange, @NonNull Switch swLimitedDateAccess,
      @NonNull Switch swLimitedDayAccess, @NonNull Switch swLimitedTimeAccess,
      @NonNull Switch swSingleTimeAccess, @NonNull TextView tvDateFrom, @NonNull TextView tvDateTo,
      @NonNull TextView tvDesc, @NonNull TextView tvTimeAccessRange, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnFri = btnFri;
    this.btnMon = btnMon;
    this.btnNext = btnNext;
    this.btnRemove = btnRemove;
    this.btnSat = btnSat;
    this.btnSun = btnSun;
    this.btnThu = btnThu;
    this.btnTue = btnTue;
    this.btnWed = btnWed;
    this.constraintLayoutLimitedDateAccess = constraintLayoutLimitedDateAccess;
    this.constraintLayoutLimitedDayAccess = constraintLayoutLimitedDayAccess;
    this.constraintLayoutLimitedTimeAccess = constraintLayoutLimitedTimeAccess;
    this.constraintLayoutSingleTimeAccess = constraintLayoutSingleTimeAccess;
    this.limitedDateAccess = limitedDateAccess;
    this.limitedDayAccess = limitedDayAccess;
    this.limitedTimeAccess = limitedTimeAccess;
    this.linearLayout = linearLayout;
    this.sliderTimeAccessRange = sliderTimeAccessRange;
    this.swLimitedDateAccess = swLimitedDateAccess;
    this.swLimitedDayAccess = swLimitedDayAccess;
    this.swLimitedTimeAccess = swLimitedTimeAccess;
    this.swSingleTimeAccess = swSingleTimeAccess;
    this.tvDateFrom = tvDateFrom;
    this.tvDateTo = tvDateTo;
    this.tvDesc = tvDesc;
    this.tvTimeAccessRange = tvTimeAccessRange;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccessRightConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The root's layout parameters are therefore not resolved against any
    // container, and the view is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccessRightConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attach on purpose. LayoutInflater returns the parent instead of the
    // inflated view when it attaches, and bind needs the inflated root itself. Attaching is
    // therefore done by hand on the next lines.
    View root = inflater.inflate(R.layout.fragment_access_right_config, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccessRightConfigBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the view that was not found.
    int id;
    // Labelled block: a break jumps to the code after the block. The success path returns from
    // inside the block, so the lines after it run only when some lookup failed.
    missingId: {
      // Lookup order decides which id gets reported. For example, if btnClose is found but btnFri
      // is not, id holds R.id.btnFri when the break happens, and the exception names btnFri even
      // if later views are also missing.
      id = R.id.btnClose;
      // findChildViewById searches the views under rootView. The generic result is cast to the
      // declared type at assignment, so a view with this id but of another class throws
      // ClassCastException here instead of breaking out.
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnFri;
      ToggleButton btnFri = ViewBindings.findChildViewById(rootView, id);
      if (btnFri == null) {
        break missingId;
      }

      id = R.id.btnMon;
      ToggleButton btnMon = ViewBindings.findChildViewById(rootView, id);
      if (btnMon == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      Button btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.btnSat;
      ToggleButton btnSat = ViewBindings.findChildViewById(rootView, id);
      if (btnSat == null) {
        break missingId;
      }

      id = R.id.btnSun;
      ToggleButton btnSun = ViewBindings.findChildViewById(rootView, id);
      if (btnSun == null) {
        break missingId;
      }

      id = R.id.btnThu;
      ToggleButton btnThu = ViewBindings.findChildViewById(rootView, id);
      if (btnThu == null) {
        break missingId;
      }

      id = R.id.btnTue;
      ToggleButton btnTue = ViewBindings.findChildViewById(rootView, id);
      if (btnTue == null) {
        break missingId;
      }

      id = R.id.btnWed;
      ToggleButton btnWed = ViewBindings.findChildViewById(rootView, id);
      if (btnWed == null) {
        break missingId;
      }

      id = R.id.constraintLayoutLimitedDateAccess;
      ConstraintLayout constraintLayoutLimitedDateAccess = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutLimitedDateAccess == null) {
        break missingId;
      }

      id = R.id.constraintLayoutLimitedDayAccess;
      ConstraintLayout constraintLayoutLimitedDayAccess = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutLimitedDayAccess == null) {
        break missingId;
      }

      id = R.id.constraintLayoutLimitedTimeAccess;
      ConstraintLayout constraintLayoutLimitedTimeAccess = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutLimitedTimeAccess == null) {
        break missingId;
      }

      id = R.id.constraintLayoutSingleTimeAccess;
      ConstraintLayout constraintLayoutSingleTimeAccess = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSingleTimeAccess == null) {
        break missingId;
      }

      id = R.id.limitedDateAccess;
      ConstraintLayout limitedDateAccess = ViewBindings.findChildViewById(rootView, id);
      if (limitedDateAccess == null) {
        break missingId;
      }

      id = R.id.limitedDayAccess;
      ConstraintLayout limitedDayAccess = ViewBindings.findChildViewById(rootView, id);
      if (limitedDayAccess == null) {
        break missingId;
      }

      id = R.id.limitedTimeAccess;
      ConstraintLayout limitedTimeAccess = ViewBindings.findChildViewById(rootView, id);
      if (limitedTimeAccess == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.sliderTimeAccessRange;
      MultiSlider sliderTimeAccessRange = ViewBindings.findChildViewById(rootView, id);
      if (sliderTimeAccessRange == null) {
        break missingId;
      }

      id = R.id.swLimitedDateAccess;
      Switch swLimitedDateAccess = ViewBindings.findChildViewById(rootView, id);
      if (swLimitedDateAccess == null) {
        break missingId;
      }

      id = R.id.swLimitedDayAccess;
      Switch swLimitedDayAccess = ViewBindings.findChildViewById(rootView, id);
      if (swLimitedDayAccess == null) {
        break missingId;
      }

      id = R.id.swLimitedTimeAccess;
      Switch swLimitedTimeAccess = ViewBindings.findChildViewById(rootView, id);
      if (swLimitedTimeAccess == null) {
        break missingId;
      }

      id = R.id.swSingleTimeAccess;
      Switch swSingleTimeAccess = ViewBindings.findChildViewById(rootView, id);
      if (swSingleTimeAccess == null) {
        break missingId;
      }

      id = R.id.tvDateFrom;
      TextView tvDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvDateFrom == null) {
        break missingId;
      }

      id = R.id.tvDateTo;
      TextView tvDateTo = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTo == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTimeAccessRange;
      TextView tvTimeAccessRange = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeAccessRange == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all 28 lookups have returned non-null. The root is cast here, which is
      // what getRoot's declared type relies on.
      return new FragmentAccessRightConfigBinding((ConstraintLayout) rootView, btnClose, btnFri,
          btnMon, btnNext, btnRemove, btnSat, btnSun, btnThu, btnTue, btnWed,
          constraintLayoutLimitedDateAccess, constraintLayoutLimitedDayAccess,
          constraintLayoutLimitedTimeAccess, constraintLayoutSingleTimeAccess, limitedDateAccess,
          limitedDayAccess, limitedTimeAccess, linearLayout, sliderTimeAccessRange,
          swLimitedDateAccess, swLimitedDayAccess, swLimitedTimeAccess, swSingleTimeAccess,
          tvDateFrom, tvDateTo, tvDesc, tvTimeAccessRange, tvTitle);
    }
    // Turns the numeric id left by the failed lookup into its resource name in package:type/entry
    // form, so the message can name the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
