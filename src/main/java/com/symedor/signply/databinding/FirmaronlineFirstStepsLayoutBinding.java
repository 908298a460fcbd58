/*
 * Gives typed access to the firmaronline_first_steps_layout view tree: a LinearLayout root
 * containing one button and one image. Callers either inflate through one of the overloads or call
 * bind on an already inflated view, then read the final fields. bind resolves each child by id
 * below the root. It either returns a complete binding or throws a NullPointerException carrying
 * the resource name of the child it could not find.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class FirmaronlineFirstStepsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firmaronlineFirstStepsButton;

  @NonNull
  public final ImageView firmaronlineFirstStepsImage;

  private FirmaronlineFirstStepsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button firmaronlineFirstStepsButton,
      @NonNull ImageView firmaronlineFirstStepsImage) {
    this.rootView = rootView;
    this.firmaronlineFirstStepsButton = firmaronlineFirstStepsButton;
    this.firmaronlineFirstStepsImage = firmaronlineFirstStepsImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirmaronlineFirstStepsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirmaronlineFirstStepsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, while parent still supplies layout
    // params. Attaching happens below only on request, and that path needs parent to be non-null.
    View root = inflater.inflate(R.layout.firmaronline_first_steps_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirmaronlineFirstStepsLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.firmaronline_first_steps_button;
      Button firmaronlineFirstStepsButton = ViewBindings.findChildViewById(rootView, id);
      if (firmaronlineFirstStepsButton == null) {
        break missingId;
      }

      // This id is assigned before the lookup so that, if the image alone is missing, the error
      // path reports the image id rather than the button id from the previous step.
      id = R.id.firmaronline_first_steps_image;
      ImageView firmaronlineFirstStepsImage = ViewBindings.findChildViewById(rootView, id);
      if (firmaronlineFirstStepsImage == null) {
        break missingId;
      }

      return new FirmaronlineFirstStepsLayoutBinding((LinearLayout) rootView,
          firmaronlineFirstStepsButton, firmaronlineFirstStepsImage);
    }
    // This is reached only through a break, when id is the child id whose lookup returned null.
    // getResourceName turns it into the readable package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
