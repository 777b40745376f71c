package com.elrino.quickcapture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.elrino.quickcapture.R;

/**
 * Binding for activity_settings, rooted in a ScrollView. bind returns an instance only when all fourteen views are present.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnCheckUpdate;

  @NonNull
  public final TextView btnClearNotes;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final TextView btnImport;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final TextView btnStats;

  @NonNull
  public final TextView btnTagManage;

  @NonNull
  public final TextView btnUpdateLog;

  @NonNull
  public final SwitchMaterial swBoot;

  @NonNull
  public final SwitchMaterial swDarkMode;

  @NonNull
  public final SwitchMaterial swNotification;

  @NonNull
  public final TextView tvAccountInfo;

  @NonNull
  public final TextView tvVersion;

  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack, @NonNull TextView btnCheckUpdate, @NonNull TextView btnClearNotes, @NonNull TextView btnExport, @NonNull TextView btnImport, @NonNull TextView btnLogout, @NonNull TextView btnStats, @NonNull TextView btnTagManage, @NonNull TextView btnUpdateLog, @NonNull SwitchMaterial swBoot, @NonNull SwitchMaterial swDarkMode, @NonNull SwitchMaterial swNotification, @NonNull TextView tvAccountInfo, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnClearNotes = btnClearNotes;
    this.btnExport = btnExport;
    this.btnImport = btnImport;
    this.btnLogout = btnLogout;
    this.btnStats = btnStats;
    this.btnTagManage = btnTagManage;
    this.btnUpdateLog = btnUpdateLog;
    this.swBoot = swBoot;
    this.swDarkMode = swDarkMode;
    this.swNotification = swNotification;
    this.tvAccountInfo = tvAccountInfo;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCheckUpdate;
      TextView btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnClearNotes;
      TextView btnClearNotes = ViewBindings.findChildViewById(rootView, id);
      if (btnClearNotes == null) {
        break missingId;
      }

      id = R.id.btnExport;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnImport;
      TextView btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnStats;
      TextView btnStats = ViewBindings.findChildViewById(rootView, id);
      if (btnStats == null) {
        break missingId;
      }

      id = R.id.btnTagManage;
      TextView btnTagManage = ViewBindings.findChildViewById(rootView, id);
      if (btnTagManage == null) {
        break missingId;
      }

      id = R.id.btnUpdateLog;
      TextView btnUpdateLog = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateLog == null) {
        break missingId;
      }

      id = R.id.swBoot;
      SwitchMaterial swBoot = ViewBindings.findChildViewById(rootView, id);
      if (swBoot == null) {
        break missingId;
      }

      id = R.id.swDarkMode;
      SwitchMaterial swDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (swDarkMode == null) {
        break missingId;
      }

      id = R.id.swNotification;
      SwitchMaterial swNotification = ViewBindings.findChildViewById(rootView, id);
      if (swNotification == null) {
        break missingId;
      }

      id = R.id.tvAccountInfo;
      TextView tvAccountInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountInfo == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((ScrollView) rootView, btnBack, btnCheckUpdate, btnClearNotes, btnExport, btnImport, btnLogout, btnStats, btnTagManage, btnUpdateLog, swBoot, swDarkMode, swNotification, tvAccountInfo, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
