/*
 * Binds the alert_dialog_rename_text_input_layout layout, whose root is a TextInputLayout,
 * exposing its name_til TextInputEditText; inflate builds the views and bind performs the lookup,
 * throwing a NullPointerException that names the ID when the field is absent.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AlertDialogRenameTextInputLayoutBinding implements ViewBinding {
  private final TextInputLayout rootView;

  public final TextInputEditText nameTil;

  private AlertDialogRenameTextInputLayoutBinding(TextInputLayout rootView,
      TextInputEditText nameTil) {
    this.rootView = rootView;
    this.nameTil = nameTil;
  }

  @Override
  public TextInputLayout getRoot() {
    return rootView;
  }

  public static AlertDialogRenameTextInputLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AlertDialogRenameTextInputLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alert_dialog_rename_text_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertDialogRenameTextInputLayoutBinding bind(View rootView) {
    int id;
    // Unlike the multi-view bindings, id is only assigned on the failure branch, just before
    // breaking out, which is the single path that reads it.
    missingId: {
      TextInputEditText nameTil = ViewBindings.findChildViewById(rootView, R.id.name_til);
      if (nameTil == null) {
        id = R.id.name_til;
        break missingId;
      }

      // The root itself is cast to TextInputLayout; any other root type throws ClassCastException.
      return new AlertDialogRenameTextInputLayoutBinding((TextInputLayout) rootView, nameTil);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
