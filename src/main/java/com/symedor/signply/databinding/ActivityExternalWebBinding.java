/*
 * Binds the activity_external_web layout: inflate builds the view tree, and bind looks up the
 * loading_layout and loading_text children and returns them together with the LinearLayout root.
 * The lookups run in order, and the first one that finds nothing stops construction with an
 * exception naming that ID.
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

public final class ActivityExternalWebBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout loadingLayout;

  public final TextView loadingText;

  private ActivityExternalWebBinding(LinearLayout rootView,
      LinearLayout loadingLayout, TextView loadingText) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.loadingText = loadingText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityExternalWebBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityExternalWebBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_external_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityExternalWebBinding bind(View rootView) {
    int id;
    // The labelled block acts as an early exit: id is set before each lookup, so breaking out
    // leaves it holding the ID that was not found.
    missingId: {
      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      return new ActivityExternalWebBinding((LinearLayout) rootView, loadingLayout, loadingText);
    }
    // getResourceName turns the numeric ID into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
