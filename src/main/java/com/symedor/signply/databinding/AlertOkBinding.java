/*
 * Binds the alert_ok layout: inflate creates the views and bind finds the message_text TextView
 * inside the LinearLayout root, returning both or throwing a NullPointerException that names the
 * missing ID.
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

public final class AlertOkBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView messageText;

  private AlertOkBinding(LinearLayout rootView, TextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static AlertOkBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AlertOkBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the returned view can be added explicitly; the no-parent
    // overload passes null and false, giving a detached view.
    View root = inflater.inflate(R.layout.alert_ok, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertOkBinding bind(View rootView) {
    int id;
    missingId: {
      // Only the root's children are searched; if the lookup fails, id is set on that branch alone
      // and the break leads to the error.
      TextView messageText = ViewBindings.findChildViewById(rootView, R.id.message_text);
      if (messageText == null) {
        id = R.id.message_text;
        break missingId;
      }

      return new AlertOkBinding((LinearLayout) rootView, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
