/*
 * Binds the activity_on_boarding layout: inflate builds the views and bind collects the indicator
 * view, the next and skip buttons and the ViewPager2 from under the RelativeLayout root. The four
 * lookups run in a fixed order and the first missing view aborts with a NullPointerException
 * naming its ID, so later views are never checked.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.symedor.signply.R;
import com.symedor.signply.presentation.utility.CircleIndicatorView;

public final class ActivityOnBoardingBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final CircleIndicatorView indicatorLayout;

  public final Button tvNext;

  public final Button tvSkip;

  public final ViewPager2 vpIntroSlider;

  private ActivityOnBoardingBinding(RelativeLayout rootView,
      CircleIndicatorView indicatorLayout, Button tvNext, Button tvSkip,
      ViewPager2 vpIntroSlider) {
    this.rootView = rootView;
    this.indicatorLayout = indicatorLayout;
    this.tvNext = tvNext;
    this.tvSkip = tvSkip;
    this.vpIntroSlider = vpIntroSlider;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityOnBoardingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityOnBoardingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attachToParent adds the root afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_on_boarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOnBoardingBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup, so on a break it names exactly the view that failed;
    // for example, if tvSkip is missing, indicatorLayout and tvNext are found first and the error
    // reports tvSkip.
    missingId: {
      id = R.id.indicatorLayout;
      CircleIndicatorView indicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLayout == null) {
        break missingId;
      }

      id = R.id.tvNext;
      Button tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      Button tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.vpIntroSlider;
      ViewPager2 vpIntroSlider = ViewBindings.findChildViewById(rootView, id);
      if (vpIntroSlider == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a different root type throws ClassCastException.
      return new ActivityOnBoardingBinding((RelativeLayout) rootView, indicatorLayout, tvNext,
          tvSkip, vpIntroSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
