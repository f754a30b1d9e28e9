/*
 * Wraps one unlock_history row of four text views. inflate produces the row unattached, adds it to
 * parent only on request, then bind looks up tvDate, tvTime, tvUser and tvWeekday in that order.
 * The first id not found stops the search, and bind throws a NullPointerException with that id's
 * resource name. Only a complete set of four reaches the private constructor.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * Holds the views of one unlock of the history list (layout unlock_history); the root is a
 * LinearLayout. All fields are non-null once built.
 */
public final class UnlockHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUser;

  @NonNull
  public final TextView tvWeekday;

  private UnlockHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDate, @NonNull
      TextView tvTime, @NonNull TextView tvUser, @NonNull TextView tvWeekday) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvTime = tvTime;
    this.tvUser = tvUser;
    this.tvWeekday = tvWeekday;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnlockHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever attachToParent is, so the returned root is the row's
    // LinearLayout; attaching is done by hand below.
    View root = inflater.inflate(R.layout.unlock_history, parent, false);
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
  public static UnlockHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Example: a row with tvDate and tvTime but lacking tvUser and tvWeekday stops here with id
      // = R.id.tvUser, and tvWeekday is never looked up.
      id = R.id.tvUser;
      TextView tvUser = ViewBindings.findChildViewById(rootView, id);
      if (tvUser == null) {
        break missingId;
      }

      id = R.id.tvWeekday;
      TextView tvWeekday = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekday == null) {
        break missingId;
      }

      // All four are TextViews, so a swapped argument order would compile. The order must follow
      // the constructor: date, time, user, weekday.
      return new UnlockHistoryBinding((LinearLayout) rootView, tvDate, tvTime, tvUser, tvWeekday);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
