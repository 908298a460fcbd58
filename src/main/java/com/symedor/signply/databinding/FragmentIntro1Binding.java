/*
 * Binds the fragment_intro1 layout, a LinearLayout with one image and two text views, into an
 * object with typed final fields. Both inflate overloads finish in bind, which looks up the image,
 * subtitle and title in that order. bind either returns a complete binding or throws a
 * NullPointerException with the resource name of the first missing view.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class FragmentIntro1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup in bind uses R.id.image_onbarding, so the layout's id must keep exactly that
   * spelling for the lookup to succeed.
   */
  @NonNull
  public final ImageView imageOnbarding;

  @NonNull
  public final TextView subtitleOnboarding;

  @NonNull
  public final TextView titleOnboarding;

  private FragmentIntro1Binding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageOnbarding, @NonNull TextView subtitleOnboarding,
      @NonNull TextView titleOnboarding) {
    this.rootView = rootView;
    this.imageOnbarding = imageOnbarding;
    this.subtitleOnboarding = subtitleOnboarding;
    this.titleOnboarding = titleOnboarding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntro1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntro1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater. Attachment happens solely through
    // the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_intro1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntro1Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching below the root, so after a break id identifies
    // the view that was not found.
    missingId: {
      id = R.id.image_onbarding;
      ImageView imageOnbarding = ViewBindings.findChildViewById(rootView, id);
      if (imageOnbarding == null) {
        break missingId;
      }

      id = R.id.subtitle_onboarding;
      TextView subtitleOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOnboarding == null) {
        break missingId;
      }

      id = R.id.title_onboarding;
      TextView titleOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (titleOnboarding == null) {
        break missingId;
      }

      // All three lookups succeeded when this line runs. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new FragmentIntro1Binding((LinearLayout) rootView, imageOnbarding, subtitleOnboarding,
          titleOnboarding);
    }
    // If only title_onboarding is missing, the first two lookups succeed, id holds
    // R.id.title_onboarding, and the exception message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
