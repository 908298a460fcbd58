/*
 * Binds the alert_dialog_text_input_layout layout: the root is a TextInputLayout and bind finds
 * its til TextInputEditText, while inflate creates the views and passes them to bind. A missing
 * til ends in a NullPointerException carrying the resource name.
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

public final class AlertDialogTextInputLayoutBinding implements ViewBinding {
  private final TextInputLayout rootView;

  public final TextInputEditText til;

  private AlertDialogTextInputLayoutBinding(TextInputLayout rootView,
      TextInputEditText til) {
    this.rootView = rootView;
    this.til = til;
  }

  @Override
  public TextInputLayout getRoot() {
    return rootView;
  }

  public static AlertDialogTextInputLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AlertDialogTextInputLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is given to inflate only for layout parameters; adding happens after, and only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.alert_dialog_text_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertDialogTextInputLayoutBinding bind(View rootView) {
    int id;
    missingId: {
      // The field is searched among the root's descendants; on failure id is set just before the
      // break so the message below can resolve it.
      TextInputEditText til = ViewBindings.findChildViewById(rootView, R.id.til);
      if (til == null) {
        id = R.id.til;
        break missingId;
      }

      return new AlertDialogTextInputLayoutBinding((TextInputLayout) rootView, til);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
