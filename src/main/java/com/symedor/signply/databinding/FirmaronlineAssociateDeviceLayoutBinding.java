/*
 * Binds the firmaronline_associate_device_layout screen, a ScrollView holding two buttons, to an
 * object whose final fields give callers direct typed access to those buttons. Inflation goes
 * through the three-argument inflate, which hands the unattached view to bind. bind looks up both
 * buttons in order and throws a NullPointerException naming the first absent one, so a binding
 * object exists only when both fields are non-null.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class FirmaronlineAssociateDeviceLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button firmaronlineAssociateDeviceButton;

  @NonNull
  public final Button firmaronlineMoreInfoButton;

  private FirmaronlineAssociateDeviceLayoutBinding(@NonNull ScrollView rootView,
      @NonNull Button firmaronlineAssociateDeviceButton,
      @NonNull Button firmaronlineMoreInfoButton) {
    this.rootView = rootView;
    this.firmaronlineAssociateDeviceButton = firmaronlineAssociateDeviceButton;
    this.firmaronlineMoreInfoButton = firmaronlineMoreInfoButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FirmaronlineAssociateDeviceLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no layout params from a parent and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirmaronlineAssociateDeviceLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.firmaronline_associate_device_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirmaronlineAssociateDeviceLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, so if both buttons are missing the exception names
      // firmaronline_associate_device_button, the first one checked.
      id = R.id.firmaronline_associate_device_button;
      Button firmaronlineAssociateDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (firmaronlineAssociateDeviceButton == null) {
        break missingId;
      }

      id = R.id.firmaronline_more_info_button;
      Button firmaronlineMoreInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (firmaronlineMoreInfoButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView. Binding a view of any other type
      // throws ClassCastException after both lookups succeed.
      return new FirmaronlineAssociateDeviceLayoutBinding((ScrollView) rootView,
          firmaronlineAssociateDeviceButton, firmaronlineMoreInfoButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
