/*
 * Connects the main screen's layout to typed fields: the account bar and its buttons, the
 * selection bar with its count and actions, search, the tag container, the notes list, the empty
 * view, the add button and a bottom bar hosted in a ComposeView. Callers inflate through one of
 * two overloads, or pass an existing root to bind, which resolves all nineteen views before
 * building the binding. If any view is missing, bind throws and returns no binding.
 */
package com.elrino.quickcapture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elrino.quickcapture.R;

/**
 * Besides getRoot, its only state is the nineteen public final view references, all filled in by
 * one constructor call from bind.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * This is the layout's top view. bind casts the root it receives to CoordinatorLayout only after
   * every child lookup has passed.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout accountBar;

  @NonNull
  public final TextView btnBatchDelete;

  @NonNull
  public final TextView btnCancelSelection;

  @NonNull
  public final TextView btnDownload;

  @NonNull
  public final TextView btnLoginTop;

  @NonNull
  public final TextView btnSelectAll;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final TextView btnSync;

  @NonNull
  public final ImageView btnTrash;

  /**
   * composeBottomBar is found by id like any other view; bind does nothing more with it.
   */
  @NonNull
  public final ComposeView composeBottomBar;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final RecyclerView rvNotes;

  @NonNull
  public final LinearLayout selectionBar;

  @NonNull
  public final LinearLayout tagContainer;

  /**
   * tvEmpty is declared as a LinearLayout here, so code that uses it gets container methods, not
   * text methods.
   */
  @NonNull
  public final LinearLayout tvEmpty;

  @NonNull
  public final TextView tvSelectionCount;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is only reached from bind after every lookup has produced a view. Its
   * parameters must stay in the same order as the argument list in bind, because several
   * neighbouring parameters share a type and a swap would still compile.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout accountBar, @NonNull TextView btnBatchDelete,
      @NonNull TextView btnCancelSelection, @NonNull TextView btnDownload,
      @NonNull TextView btnLoginTop, @NonNull TextView btnSelectAll, @NonNull ImageView btnSettings,
      @NonNull TextView btnSync, @NonNull ImageView btnTrash, @NonNull ComposeView composeBottomBar,
      @NonNull EditText etSearch, @NonNull FloatingActionButton fabAdd,
      @NonNull RecyclerView rvNotes, @NonNull LinearLayout selectionBar,
      @NonNull LinearLayout tagContainer, @NonNull LinearLayout tvEmpty,
      @NonNull TextView tvSelectionCount, @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.accountBar = accountBar;
    this.btnBatchDelete = btnBatchDelete;
    this.btnCancelSelection = btnCancelSelection;
    this.btnDownload = btnDownload;
    this.btnLoginTop = btnLoginTop;
    this.btnSelectAll = btnSelectAll;
    this.btnSettings = btnSettings;
    this.btnSync = btnSync;
    this.btnTrash = btnTrash;
    this.composeBottomBar = composeBottomBar;
    this.etSearch = etSearch;
    this.fabAdd = fabAdd;
    this.rvNotes = rvNotes;
    this.selectionBar = selectionBar;
    this.tagContainer = tagContainer;
    this.tvEmpty = tvEmpty;
    this.tvSelectionCount = tvSelectionCount;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * This overload passes no parent, so the inflated root gets no layout params from a container
   * and is not attached anywhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false. With true and a null parent, the
   * addView call fails.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is false, so the root is what gets returned and
    // bound, even when the caller asks for attachment.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before binding, so a bind failure leaves the partly usable root already
    // inside the parent.
    return bind(root);
  }

  /**
   * The lookups run in alphabetical order of the field names, from accountBar to tvTitle. Adding a
   * view means adding a lookup here, a field and a constructor parameter.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: if every view up to btnSync is present but btnTrash is missing, the break leaves id
    // at R.id.btnTrash, and the views after it are not checked.
    missingId: {
      id = R.id.accountBar;
      LinearLayout accountBar = ViewBindings.findChildViewById(rootView, id);
      if (accountBar == null) {
        break missingId;
      }

      id = R.id.btnBatchDelete;
      TextView btnBatchDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchDelete == null) {
        break missingId;
      }

      id = R.id.btnCancelSelection;
      TextView btnCancelSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSelection == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      TextView btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnLoginTop;
      TextView btnLoginTop = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginTop == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnSync;
      TextView btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.btnTrash;
      ImageView btnTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnTrash == null) {
        break missingId;
      }

      id = R.id.composeBottomBar;
      ComposeView composeBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (composeBottomBar == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.rvNotes;
      RecyclerView rvNotes = ViewBindings.findChildViewById(rootView, id);
      if (rvNotes == null) {
        break missingId;
      }

      id = R.id.selectionBar;
      LinearLayout selectionBar = ViewBindings.findChildViewById(rootView, id);
      if (selectionBar == null) {
        break missingId;
      }

      id = R.id.tagContainer;
      LinearLayout tagContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagContainer == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      LinearLayout tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvSelectionCount;
      TextView tvSelectionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectionCount == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This line runs only when none of the nineteen checks broke out. The cast assumes the root
      // is a CoordinatorLayout.
      return new ActivityMainBinding((CoordinatorLayout) rootView, accountBar, btnBatchDelete,
          btnCancelSelection, btnDownload, btnLoginTop, btnSelectAll, btnSettings, btnSync,
          btnTrash, composeBottomBar, etSearch, fabAdd, rvNotes, selectionBar, tagContainer,
          tvEmpty, tvSelectionCount, tvStatus, tvTitle);
    }
    // Reached only by a break, so id is always the view that failed. getResourceName makes it
    // readable for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so callers never see a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
