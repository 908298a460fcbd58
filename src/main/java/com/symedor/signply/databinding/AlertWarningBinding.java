/*
 * Binds the alert_warning layout, whose LinearLayout root contains a message_text TextView;
 * inflate creates the view tree and hands it to bind, which looks up the text view and fails with
 * a NullPointerException naming the ID if it is missing.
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

public final class AlertWarningBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView messageText;

  private AlertWarningBinding(LinearLayout rootView, TextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static AlertWarningBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AlertWarningBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below, so a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.alert_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertWarningBinding bind(View rootView) {
    int id;
    missingId: {
      TextView messageText = ViewBindings.findChildViewById(rootView, R.id.message_text);
      if (messageText == null) {
        id = R.id.message_text;
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new AlertWarningBinding((LinearLayout) rootView, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
