/*
 * Binds the lock detail layout, whose root is a ScrollView, to 43 typed child views. These are
 * buttons, image views, text views, two switches, two RecyclerViews, a progress bar, four plain
 * divider views and several ConstraintLayout groups. The inflate overloads create the layout and
 * hand its root to bind, and bind can also be called on a root inflated elsewhere. bind resolves
 * the ids in one fixed sequence, stops at the first absent one and throws with its resource name,
 * so any instance it returns has every field filled. The fields are public and final, so callers
 * read the views directly once the binding exists.
 */
package com.rendatia.januslock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendatia.januslock.R;

/**
 * Holds nothing but view references, so an instance keeps the whole inflated tree reachable for as
 * long as the instance is held.
 */
public final class FragmentLockDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each field type is the class that bind expects at that id. If the layout gives the id a view
   * of another class, the assignment in bind throws ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final Button btnAddAccess;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnLockSetting;

  @NonNull
  public final Button btnUnlockHistory;

  @NonNull
  public final Button btnUnpair;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final ConstraintLayout container;

  /**
   * The four dividers are typed as plain View, so a view of any class satisfies them. Every other
   * field needs its declared class or a subclass.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final ImageView ivBattery;

  @NonNull
  public final ImageView ivLockSmallNow;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final ImageView ivUnlockNow;

  @NonNull
  public final ImageView ivUnlockSmallNow;

  @NonNull
  public final ConstraintLayout lockInfoContainer;

  @NonNull
  public final ConstraintLayout lockSettingContainer;

  @NonNull
  public final ConstraintLayout lockSmallContainer;

  @NonNull
  public final ConstraintLayout lockSoundContainer;

  @NonNull
  public final ProgressBar progressBarDownloadingHistory;

  /**
   * Typed as the androidx RecyclerView, so the view at this id must be that class or a subclass of
   * it.
   */
  @NonNull
  public final RecyclerView recyclerUnlockHistory;

  @NonNull
  public final RecyclerView recyclerViewAccessRight;

  /**
   * This is the platform android.widget.Switch, so the layout must use that class or a subclass of
   * it at this id.
   */
  @NonNull
  public final Switch swLockSound;

  @NonNull
  public final Switch swNormalHandle;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textViewLockSetting;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvLockAlias;

  @NonNull
  public final TextView tvLockName;

  @NonNull
  public final TextView tvLockSerial;

  @NonNull
  public final TextView tvLockSmallNow;

  @NonNull
  public final TextView tvLockSound;

  @NonNull
  public final TextView tvLockVersion;

  @NonNull
  public final TextView tvNoUnlockHistory;

  @NonNull
  public final TextView tvUnlockNow;

  @NonNull
  public final TextView tvUnlockSmallNow;

  @NonNull
  public final TextView tvUseAsNormalHandle;

  @NonNull
  public final ConstraintLayout unlockContainer;

  @NonNull
  public final ConstraintLayout unlockHistoryContainer;

  @NonNull
  public final ConstraintLayout unlockSmallContainer;

  @NonNull
  public final ConstraintLayout useAsNormalHandlecontainer;

  /**
   * Private, and reached only from bind after all 43 lookups have succeeded, which is what makes
   * the non-null annotations on the fields hold. The parameter order must match the argument list
   * in bind one for one. Many neighbouring parameters share a type, so a swap would still compile
   * and silently bind the wrong view to a field.
   */
  private FragmentLockDetailBinding(@NonNull ScrollView rootView, @NonNull Button btnAddAccess,
      @NonNull Button btnClose, @NonNull Button btnLockSetting, @NonNull Button btnUnlockHistory,
      @NonNull Button btnUnpair, @NonNull Button btnUpdate, @NonNull ConstraintLayout container,
      @NonNull View divider, @NonNull View divider2, @NonNull View divider3, @NonNull View divider4,
      @NonNull ImageView ivBattery, @NonNull ImageView ivLockSmallNow,
      @NonNull ImageView ivProfile, @NonNull ImageView ivUnlockNow,
      @NonNull ImageView ivUnlockSmallNow, @NonNull ConstraintLayout lockInfoContainer,
      @NonNull ConstraintLayout lockSettingContainer,
      @NonNull ConstraintLayout lockSmallContainer, @NonNull ConstraintLayout lockSoundContainer,
      @NonNull ProgressBar progressBarDownloadingHistory,
      @NonNull RecyclerView recyclerUnlockHistory,
      @NonNull RecyclerView recyclerViewAccessRight, @NonNull Switch swLockSound,
      @NonNull Switch swNormalHandle, @NonNull TextView textView3, @NonNull TextView textView4,
      @NonNull TextView textViewLockSetting, @NonNull TextView tvBattery,
      @NonNull TextView tvLockAlias, @NonNull TextView tvLockName, @NonNull TextView tvLockSerial,
      @NonNull TextView tvLockSmallNow, @NonNull TextView tvLockSound,
      @NonNull TextView tvLockVersion, @NonNull TextView tvNoUnlockHistory,
      @NonNull TextView tvUnlockNow, @NonNull TextView tvUnlockSmallNow,
      @NonNull TextView tvUseAsNormalHandle, @NonNull ConstraintLayout unlockContainer,
      @NonNull ConstraintLayout unlockHistoryContainer,
      @NonNull ConstraintLayout unlockSmallContainer,
      @NonNull ConstraintLayout useAsNormalHandlecontainer) {
    // Assigns without checking, so non-null values depend on bind having checked every view first.
    this.rootView = rootView;
    this.btnAddAccess = btnAddAccess;
    this.btnClose = btnClose;
    this.btnLockSetting = btnLockSetting;
    this.btnUnlockHistory = btnUnlockHistory;
    this.btnUnpair = btnUnpair;
    this.btnUpdate = btnUpdate;
    this.container = container;
    this.divider = divider;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.ivBattery = ivBattery;
    this.ivLockSmallNow = ivLockSmallNow;
    this.ivProfile = ivProfile;
    this.ivUnlockNow = ivUnlockNow;
    this.ivUnlockSmallNow = ivUnlockSmallNow;
    this.lockInfoContainer = lockInfoContainer;
    this.lockSettingContainer = lockSettingContainer;
    this.lockSmallContainer = lockSmallContainer;
    this.lockSoundContainer = lockSoundContainer;
    this.progressBarDownloadingHistory = progressBarDownloadingHistory;
    this.recyclerUnlockHistory = recyclerUnlockHistory;
    this.recyclerViewAccessRight = recyclerViewAccessRight;
    this.swLockSound = swLockSound;
    this.swNormalHandle = swNormalHandle;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textViewLockSetting = textViewLockSetting;
    this.tvBattery = tvBattery;
    this.tvLockAlias = tvLockAlias;
    this.tvLockName = tvLockName;
    this.tvLockSerial = tvLockSerial;
    this.tvLockSmallNow = tvLockSmallNow;
    this.tvLockSound = tvLockSound;
    this.tvLockVersion = tvLockVersion;
    this.tvNoUnlockHistory = tvNoUnlockHistory;
    this.tvUnlockNow = tvUnlockNow;
    this.tvUnlockSmallNow = tvUnlockSmallNow;
    this.tvUseAsNormalHandle = tvUseAsNormalHandle;
    this.unlockContainer = unlockContainer;
    this.unlockHistoryContainer = unlockHistoryContainer;
    this.unlockSmallContainer = unlockSmallContainer;
    this.useAsNormalHandlecontainer = useAsNormalHandlecontainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView object that bind received, on every call.
    return rootView;
  }

  @NonNull
  public static FragmentLockDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root is neither attached nor given layout params from a
    // container, and the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLockDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attach even when attachToParent is true. Inflating with attach set would
    // return the parent rather than the layout root that bind must search, while the parent is
    // still used to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_lock_detail, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    // The lookups search only below the root, so their result is the same whether or not the root
    // was just added to parent.
    return bind(root);
  }

  /**
   * Accepts any view. A root not inflated from this layout either fails one of the lookups or
   * fails the ScrollView cast at the end.
   */
  @NonNull
  public static FragmentLockDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that the failure path can report the right name. For
      // example, if the layout lacks only btnUnpair, the first four lookups succeed, id holds
      // R.id.btnUnpair when the break runs, and the message names btnUnpair.
      id = R.id.btnAddAccess;
      // The lookup searches the views below rootView, not rootView itself, and gives back null
      // when nothing carries the id, which is the only case the check below catches.
      Button btnAddAccess = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAccess == null) {
        break missingId;
      }

      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnLockSetting;
      Button btnLockSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnLockSetting == null) {
        break missingId;
      }

      id = R.id.btnUnlockHistory;
      Button btnUnlockHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlockHistory == null) {
        break missingId;
      }

      id = R.id.btnUnpair;
      Button btnUnpair = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpair == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      // A view found at this id that is not a ConstraintLayout throws ClassCastException right
      // here, before any later id is tried.
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Because the type is plain View, no cast can fail for the dividers, and only absence stops
      // bind at these four ids.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.ivBattery;
      ImageView ivBattery = ViewBindings.findChildViewById(rootView, id);
      if (ivBattery == null) {
        break missingId;
      }

      id = R.id.ivLockSmallNow;
      ImageView ivLockSmallNow = ViewBindings.findChildViewById(rootView, id);
      if (ivLockSmallNow == null) {
        break missingId;
      }

      id = R.id.ivProfile;
      ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.ivUnlockNow;
      ImageView ivUnlockNow = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlockNow == null) {
        break missingId;
      }

      id = R.id.ivUnlockSmallNow;
      ImageView ivUnlockSmallNow = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlockSmallNow == null) {
        break missingId;
      }

      id = R.id.lockInfoContainer;
      ConstraintLayout lockInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (lockInfoContainer == null) {
        break missingId;
      }

      id = R.id.lockSettingContainer;
      ConstraintLayout lockSettingContainer = ViewBindings.findChildViewById(rootView, id);
      if (lockSettingContainer == null) {
        break missingId;
      }

      id = R.id.lockSmallContainer;
      ConstraintLayout lockSmallContainer = ViewBindings.findChildViewById(rootView, id);
      if (lockSmallContainer == null) {
        break missingId;
      }

      id = R.id.lockSoundContainer;
      ConstraintLayout lockSoundContainer = ViewBindings.findChildViewById(rootView, id);
      if (lockSoundContainer == null) {
        break missingId;
      }

      // The lookup only finds this progress bar and leaves its visibility as the layout declares
      // it.
      id = R.id.progressBarDownloadingHistory;
      ProgressBar progressBarDownloadingHistory = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDownloadingHistory == null) {
        break missingId;
      }

      // bind sets no adapter or layout manager on either RecyclerView; it only finds them.
      id = R.id.recyclerUnlockHistory;
      RecyclerView recyclerUnlockHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerUnlockHistory == null) {
        break missingId;
      }

      id = R.id.recyclerViewAccessRight;
      RecyclerView recyclerViewAccessRight = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAccessRight == null) {
        break missingId;
      }

      // Both switches keep whatever checked state the layout declares, and bind attaches no
      // listeners to them.
      id = R.id.swLockSound;
      Switch swLockSound = ViewBindings.findChildViewById(rootView, id);
      if (swLockSound == null) {
        break missingId;
      }

      id = R.id.swNormalHandle;
      Switch swNormalHandle = ViewBindings.findChildViewById(rootView, id);
      if (swNormalHandle == null) {
        break missingId;
      }

      // The text views are resolved in the same way as every other id, and a null for any of them
      // ends the block with that id.
      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textViewLockSetting;
      TextView textViewLockSetting = ViewBindings.findChildViewById(rootView, id);
      if (textViewLockSetting == null) {
        break missingId;
      }

      id = R.id.tvBattery;
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tvLockAlias;
      TextView tvLockAlias = ViewBindings.findChildViewById(rootView, id);
      if (tvLockAlias == null) {
        break missingId;
      }

      id = R.id.tvLockName;
      TextView tvLockName = ViewBindings.findChildViewById(rootView, id);
      if (tvLockName == null) {
        break missingId;
      }

      id = R.id.tvLockSerial;
      TextView tvLockSerial = ViewBindings.findChildViewById(rootView, id);
      if (tvLockSerial == null) {
        break missingId;
      }

      id = R.id.tvLockSmallNow;
      TextView tvLockSmallNow = ViewBindings.findChildViewById(rootView, id);
      if (tvLockSmallNow == null) {
        break missingId;
      }

      id = R.id.tvLockSound;
      TextView tvLockSound = ViewBindings.findChildViewById(rootView, id);
      if (tvLockSound == null) {
        break missingId;
      }

      // Ordering matters only for error reporting. If both tvLockVersion and tvUnlockNow were
      // absent, the message would name tvLockVersion because it is checked first.
      id = R.id.tvLockVersion;
      TextView tvLockVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvLockVersion == null) {
        break missingId;
      }

      id = R.id.tvNoUnlockHistory;
      TextView tvNoUnlockHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvNoUnlockHistory == null) {
        break missingId;
      }

      id = R.id.tvUnlockNow;
      TextView tvUnlockNow = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockNow == null) {
        break missingId;
      }

      id = R.id.tvUnlockSmallNow;
      TextView tvUnlockSmallNow = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockSmallNow == null) {
        break missingId;
      }

      id = R.id.tvUseAsNormalHandle;
      TextView tvUseAsNormalHandle = ViewBindings.findChildViewById(rootView, id);
      if (tvUseAsNormalHandle == null) {
        break missingId;
      }

      id = R.id.unlockContainer;
      ConstraintLayout unlockContainer = ViewBindings.findChildViewById(rootView, id);
      if (unlockContainer == null) {
        break missingId;
      }

      id = R.id.unlockHistoryContainer;
      ConstraintLayout unlockHistoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (unlockHistoryContainer == null) {
        break missingId;
      }

      id = R.id.unlockSmallContainer;
      ConstraintLayout unlockSmallContainer = ViewBindings.findChildViewById(rootView, id);
      if (unlockSmallContainer == null) {
        break missingId;
      }

      // This is the last check, so reaching the return below means all 43 lookups found a view.
      id = R.id.useAsNormalHandlecontainer;
      ConstraintLayout useAsNormalHandlecontainer = ViewBindings.findChildViewById(rootView, id);
      if (useAsNormalHandlecontainer == null) {
        break missingId;
      }

      // The argument order must line up with the constructor's parameters. The cast throws
      // ClassCastException if the root is not a ScrollView.
      return new FragmentLockDetailBinding((ScrollView) rootView, btnAddAccess, btnClose,
          btnLockSetting, btnUnlockHistory, btnUnpair, btnUpdate, container, divider, divider2,
          divider3, divider4, ivBattery, ivLockSmallNow, ivProfile, ivUnlockNow, ivUnlockSmallNow,
          lockInfoContainer, lockSettingContainer, lockSmallContainer, lockSoundContainer,
          progressBarDownloadingHistory, recyclerUnlockHistory, recyclerViewAccessRight,
          swLockSound, swNormalHandle, textView3, textView4, textViewLockSetting, tvBattery,
          tvLockAlias, tvLockName, tvLockSerial, tvLockSmallNow, tvLockSound, tvLockVersion,
          tvNoUnlockHistory, tvUnlockNow, tvUnlockSmallNow, tvUseAsNormalHandle, unlockContainer,
          unlockHistoryContainer, unlockSmallContainer, useAsNormalHandlecontainer);
    }
    // getResourceName turns the numeric id into a package:type/entry string, such as one ending in
    // id/tvLockName, so the message names the view instead of printing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned, so code that must cope with a layout lacking one of
    // these ids has to catch this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
