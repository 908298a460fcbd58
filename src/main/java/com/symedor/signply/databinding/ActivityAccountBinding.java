/*
 * Wraps the inflated activity_account layout, whose root must be a ConstraintLayout, in a binding
 * that exposes only that root; inflate builds the view and then delegates to bind.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.symedor.signply.R;

import java.util.Objects;

public final class ActivityAccountBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  private ActivityAccountBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityAccountBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAccountBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout parameters; attaching
    // is done by hand below, and parent must be non-null when the flag is true.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAccountBinding bind(View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    // A root of another type fails this cast with ClassCastException.
    return new ActivityAccountBinding((ConstraintLayout) rootView);
  }
}
