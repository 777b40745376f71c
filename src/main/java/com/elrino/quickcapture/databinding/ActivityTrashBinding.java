/*
 * Binds the five views of the trash screen's layout to typed fields so callers reach them without
 * looking them up. inflate builds the view tree from R.layout.activity_trash, adds it to the
 * parent only when asked, then hands the root to bind. bind looks up each child by ID in a fixed
 * order and builds the binding only if every lookup finds a view. The first ID that finds nothing
 * is turned into its resource name and thrown in a NullPointerException, so a layout missing one
 * of these views fails at bind time.
 */
package com.elrino.quickcapture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.quickcapture.R;

/**
 * Binding for activity_trash, rooted in a LinearLayout. bind returns an instance only when all five views are present.
 */
public final class ActivityTrashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnEmptyTrash;

  @NonNull
  public final TextView btnRestoreAll;

  @NonNull
  public final TextView emptyTrash;

  @NonNull
  public final RecyclerView rvTrash;

  private ActivityTrashBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull TextView btnEmptyTrash, @NonNull TextView btnRestoreAll, @NonNull TextView emptyTrash, @NonNull RecyclerView rvTrash) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEmptyTrash = btnEmptyTrash;
    this.btnRestoreAll = btnRestoreAll;
    this.emptyTrash = emptyTrash;
    this.rvTrash = rvTrash;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrashBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root is inflated without parent layout
    // params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added by hand afterwards. parent
    // must therefore be non-null whenever attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_trash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrashBinding bind(@NonNull View rootView) {
    // id always holds the ID looked up last, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEmptyTrash;
      TextView btnEmptyTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyTrash == null) {
        break missingId;
      }

      id = R.id.btnRestoreAll;
      TextView btnRestoreAll = ViewBindings.findChildViewById(rootView, id);
      if (btnRestoreAll == null) {
        break missingId;
      }

      id = R.id.emptyTrash;
      TextView emptyTrash = ViewBindings.findChildViewById(rootView, id);
      if (emptyTrash == null) {
        break missingId;
      }

      id = R.id.rvTrash;
      RecyclerView rvTrash = ViewBindings.findChildViewById(rootView, id);
      if (rvTrash == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityTrashBinding((LinearLayout) rootView, btnBack, btnEmptyTrash, btnRestoreAll, emptyTrash, rvTrash);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
