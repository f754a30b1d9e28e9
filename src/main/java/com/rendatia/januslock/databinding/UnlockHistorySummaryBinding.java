/*
 * Wraps one unlock_history_summary row holding a plain view named ball and a username text.
 * inflate builds the row detached, attaches it on request, and bind resolves ball then tvUsername
 * before building the binding. A missing id makes bind throw a NullPointerException naming that
 * resource, so callers get both fields or an exception.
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
 * Holds the views of one user of the unlock-history summary (layout unlock_history_summary); the
 * root is a LinearLayout. All fields are non-null once built.
 */
public final class UnlockHistorySummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so any view with this id is accepted, and callers get only View methods
   * unless they cast.
   */
  @NonNull
  public final View ball;

  @NonNull
  public final TextView tvUsername;

  private UnlockHistorySummaryBinding(@NonNull LinearLayout rootView, @NonNull View ball, @NonNull
      TextView tvUsername) {
    this.rootView = rootView;
    this.ball = ball;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnlockHistorySummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockHistorySummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.unlock_history_summary, parent, false);
    if (attachToParent) {
      // addView comes before bind, so if bind throws, the row is already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child must exist below rootView; lookups stop at the first missing one, in field
   * order.
   */
  @NonNull
  public static UnlockHistorySummaryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ball;
      View ball = ViewBindings.findChildViewById(rootView, id);
      if (ball == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // A root other than a LinearLayout fails this cast with a ClassCastException.
      return new UnlockHistorySummaryBinding((LinearLayout) rootView, ball, tvUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
