/*
 * Binds the alert_error layout, a LinearLayout root holding an error_text TextView: inflate
 * creates the views, and bind finds the text view and throws a NullPointerException naming
 * error_text's resource if it is not there.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class AlertErrorBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView errorText;

  private AlertErrorBinding(LinearLayout rootView, TextView errorText) {
    this.rootView = rootView;
    this.errorText = errorText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static AlertErrorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AlertErrorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alert_error, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertErrorBinding bind(View rootView) {
    int id;
    missingId: {
      TextView errorText = ViewBindings.findChildViewById(rootView, R.id.error_text);
      if (errorText == null) {
        id = R.id.error_text;
        break missingId;
      }

      // The root is cast to LinearLayout; another root type throws ClassCastException.
      return new AlertErrorBinding((LinearLayout) rootView, errorText);
    }
    // getResourceName converts the numeric ID into the package-qualified name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
