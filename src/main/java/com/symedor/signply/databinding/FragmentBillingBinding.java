/*
 * Binds the fragment_billing layout, rooted in a ScrollView, to sixteen typed view references.
 * These are four buttons, one image button, two Material card views, one linear layout, two
 * progress bars and six text views. The inflate overloads produce the view and hand it to bind,
 * which resolves every child in field order. bind returns a fully populated binding, or throws a
 * NullPointerException naming the first missing id, so partially bound instances never reach
 * callers.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Every public field is final and non-null once construction finishes, because the private
 * constructor is called only from the success path of bind.
 */
public final class FragmentBillingBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot. It is the same view passed to bind, narrowed to ScrollView
   * by a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonManageSubscriptions;

  @NonNull
  public final Button buttonPrice;

  @NonNull
  public final Button contactUs;

  @NonNull
  public final ImageButton imageButtonClose;

  /**
   * This field and layoutSubscribed use the Material components MaterialCardView type. If the view
   * found under that id is of another type, assigning the lookup result throws ClassCastException.
   */
  @NonNull
  public final MaterialCardView layoutPro;

  @NonNull
  public final MaterialCardView layoutSubscribed;

  @NonNull
  public final LinearLayout layoutWarningSignaturesMax;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarRedeemCode;

  @NonNull
  public final Button redeemCodeButton;

  @NonNull
  public final TextView signaturesMonthMax;

  @NonNull
  public final TextView signaturesThisMonth;

  @NonNull
  public final TextView textPeriod;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final TextView textProduct;

  @NonNull
  public final TextView textWarningSignaturesMax;

  /**
   * Parameter order is alphabetical by field name and must match the argument order at the end of
   * bind. Both lists contain all sixteen child views after the root, so adding or removing a view
   * means editing both.
   */
  private FragmentBillingBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonManageSubscriptions, @NonNull Button buttonPrice,
      @NonNull Button contactUs, @NonNull ImageButton imageButtonClose,
      @NonNull MaterialCardView layoutPro, @NonNull MaterialCardView layoutSubscribed,
      @NonNull LinearLayout layoutWarningSignaturesMax, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressBarRedeemCode, @NonNull Button redeemCodeButton,
      @NonNull TextView signaturesMonthMax, @NonNull TextView signaturesThisMonth,
      @NonNull TextView textPeriod, @NonNull TextView textPrice, @NonNull TextView textProduct,
      @NonNull TextView textWarningSignaturesMax) {
    this.rootView = rootView;
    this.buttonManageSubscriptions = buttonManageSubscriptions;
    this.buttonPrice = buttonPrice;
    this.contactUs = contactUs;
    this.imageButtonClose = imageButtonClose;
    this.layoutPro = layoutPro;
    this.layoutSubscribed = layoutSubscribed;
    this.layoutWarningSignaturesMax = layoutWarningSignaturesMax;
    this.progressBar = progressBar;
    this.progressBarRedeemCode = progressBarRedeemCode;
    this.redeemCodeButton = redeemCodeButton;
    this.signaturesMonthMax = signaturesMonthMax;
    this.signaturesThisMonth = signaturesThisMonth;
    this.textPeriod = textPeriod;
    this.textPrice = textPrice;
    this.textProduct = textProduct;
    this.textWarningSignaturesMax = textWarningSignaturesMax;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBillingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false. The returned root is detached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. Parent only guides layout params, and the addView below
    // attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBillingBinding bind(@NonNull View rootView) {
    int id;
    // Every step assigns id before searching, so a break leaves id pointing at the view that was
    // not found. The single error path after the block depends on that order.
    missingId: {
      id = R.id.button_manage_subscriptions;
      Button buttonManageSubscriptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonManageSubscriptions == null) {
        break missingId;
      }

      id = R.id.button_price;
      Button buttonPrice = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrice == null) {
        break missingId;
      }

      id = R.id.contact_us;
      Button contactUs = ViewBindings.findChildViewById(rootView, id);
      if (contactUs == null) {
        break missingId;
      }

      id = R.id.image_button_close;
      ImageButton imageButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonClose == null) {
        break missingId;
      }

      id = R.id.layout_pro;
      MaterialCardView layoutPro = ViewBindings.findChildViewById(rootView, id);
      if (layoutPro == null) {
        break missingId;
      }

      id = R.id.layout_subscribed;
      MaterialCardView layoutSubscribed = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubscribed == null) {
        break missingId;
      }

      // The warning container is declared as LinearLayout, unlike the two MaterialCardView
      // sections checked just before. The layout must use a LinearLayout, or a subclass, for this
      // id.
      id = R.id.layout_warning_signatures_max;
      LinearLayout layoutWarningSignaturesMax = ViewBindings.findChildViewById(rootView, id);
      if (layoutWarningSignaturesMax == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_redeem_code;
      ProgressBar progressBarRedeemCode = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRedeemCode == null) {
        break missingId;
      }

      id = R.id.redeem_code_button;
      Button redeemCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (redeemCodeButton == null) {
        break missingId;
      }

      id = R.id.signatures_month_max;
      TextView signaturesMonthMax = ViewBindings.findChildViewById(rootView, id);
      if (signaturesMonthMax == null) {
        break missingId;
      }

      id = R.id.signatures_this_month;
      TextView signaturesThisMonth = ViewBindings.findChildViewById(rootView, id);
      if (signaturesThisMonth == null) {
        break missingId;
      }

      id = R.id.text_period;
      TextView textPeriod = ViewBindings.findChildViewById(rootView, id);
      if (textPeriod == null) {
        break missingId;
      }

      id = R.id.text_price;
      TextView textPrice = ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = R.id.text_product;
      TextView textProduct = ViewBindings.findChildViewById(rootView, id);
      if (textProduct == null) {
        break missingId;
      }

      id = R.id.text_warning_signatures_max;
      TextView textWarningSignaturesMax = ViewBindings.findChildViewById(rootView, id);
      if (textWarningSignaturesMax == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups returned non-null views. The cast throws
      // ClassCastException if the layout's root is not a ScrollView.
      return new FragmentBillingBinding((ScrollView) rootView, buttonManageSubscriptions,
          buttonPrice, contactUs, imageButtonClose, layoutPro, layoutSubscribed,
          layoutWarningSignaturesMax, progressBar, progressBarRedeemCode, redeemCodeButton,
          signaturesMonthMax, signaturesThisMonth, textPeriod, textPrice, textProduct,
          textWarningSignaturesMax);
    }
    // For example, if text_period is missing, the lookups up to signatures_this_month succeed, id
    // holds R.id.text_period, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
