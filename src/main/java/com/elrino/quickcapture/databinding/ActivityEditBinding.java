/*
 * Connects the edit screen's layout to typed fields: the back, save and lock buttons, the
 * formatting buttons, the chip group, the content field and the title. Both inflate overloads
 * build the view tree and then pass its root to bind, and a caller may also call bind on a root it
 * already has. bind looks up all fourteen child views and creates the binding only when every
 * lookup succeeds.
 */
package com.elrino.quickcapture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.elrino.quickcapture.R;

/**
 * Each field is final and is set only in the private constructor, so a binding stays tied to the
 * one view tree it was built from.
 */
public final class ActivityEditBinding implements ViewBinding {
  /**
   * getRoot returns this view, which bind gets by casting the view it was given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnBold;

  @NonNull
  public final TextView btnClearFmt;

  @NonNull
  public final ImageButton btnFmt;

  @NonNull
  public final TextView btnItalic;

  @NonNull
  public final ImageButton btnLock;

  @NonNull
  public final TextView btnMono;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnStrike;

  @NonNull
  public final TextView btnUnderline;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final LinearLayout fmtToolbar;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is private, so every instance comes from bind, which calls it only after all
   * fourteen lookups return a view; that is what keeps the NonNull fields non-null.
   */
  private ActivityEditBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnBold, @NonNull TextView btnClearFmt, @NonNull ImageButton btnFmt,
      @NonNull TextView btnItalic, @NonNull ImageButton btnLock, @NonNull TextView btnMono,
      @NonNull TextView btnSave, @NonNull TextView btnStrike, @NonNull TextView btnUnderline,
      @NonNull ChipGroup chipGroup, @NonNull EditText etContent, @NonNull LinearLayout fmtToolbar,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBold = btnBold;
    this.btnClearFmt = btnClearFmt;
    this.btnFmt = btnFmt;
    this.btnItalic = btnItalic;
    this.btnLock = btnLock;
    this.btnMono = btnMono;
    this.btnSave = btnSave;
    this.btnStrike = btnStrike;
    this.btnUnderline = btnUnderline;
    this.chipGroup = chipGroup;
    this.etContent = etContent;
    this.fmtToolbar = fmtToolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attach set to false, and the root is added afterwards if
   * the caller asked for it. Passing the parent still lets it supply layout params. When
   * attachToParent is true, parent must not be null, because addView is called on it.
   */
  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so if bind throws for a missing view, the parent
    // keeps the half-bound root.
    return bind(root);
  }

  @NonNull
  public static ActivityEditBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: if btnBack and btnBold are found but btnClearFmt is not, id holds R.id.btnClearFmt
    // at the break, and the error names only that view even if tvTitle is also missing.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBold;
      TextView btnBold = ViewBindings.findChildViewById(rootView, id);
      if (btnBold == null) {
        break missingId;
      }

      id = R.id.btnClearFmt;
      TextView btnClearFmt = ViewBindings.findChildViewById(rootView, id);
      if (btnClearFmt == null) {
        break missingId;
      }

      id = R.id.btnFmt;
      ImageButton btnFmt = ViewBindings.findChildViewById(rootView, id);
      if (btnFmt == null) {
        break missingId;
      }

      id = R.id.btnItalic;
      TextView btnItalic = ViewBindings.findChildViewById(rootView, id);
      if (btnItalic == null) {
        break missingId;
      }

      id = R.id.btnLock;
      ImageButton btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btnMono;
      TextView btnMono = ViewBindings.findChildViewById(rootView, id);
      if (btnMono == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnStrike;
      TextView btnStrike = ViewBindings.findChildViewById(rootView, id);
      if (btnStrike == null) {
        break missingId;
      }

      id = R.id.btnUnderline;
      TextView btnUnderline = ViewBindings.findChildViewById(rootView, id);
      if (btnUnderline == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.etContent;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.fmtToolbar;
      LinearLayout fmtToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fmtToolbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityEditBinding((LinearLayout) rootView, btnBack, btnBold, btnClearFmt, btnFmt,
          btnItalic, btnLock, btnMono, btnSave, btnStrike, btnUnderline, chipGroup, etContent,
          fmtToolbar, tvTitle);
    }
    // getResourceName turns the numeric id into a readable resource name, so the message names the
    // layout entry and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
