/*
 * Connects the fragment_account layout to thirteen typed view references under a LinearLayout
 * root: two container layouts, four buttons, four text views and three progress bars. Callers
 * inflate the layout, or pass an existing view to bind, and then use the fields directly. bind
 * performs every lookup once, up front, so a missing view surfaces at bind time as a
 * NullPointerException naming the missing id, rather than later when a field is used.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

/**
 * Instances do not change once built: every field is final and assigned once in the private
 * constructor. Only bind calls that constructor, and only after every lookup has succeeded, so
 * none of the public fields is null.
 */
public final class FragmentAccountBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout authorizedLayout;

  @NonNull
  public final Button buyCreditsButton;

  @NonNull
  public final ProgressBar creditPackagesProgressBar;

  @NonNull
  public final ProgressBar creditsProgressBar;

  @NonNull
  public final TextView creditsText;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ProgressBar loginProgressBar;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final Button showCreditPackagesButton;

  @NonNull
  public final LinearLayout unauthorizedLayout;

  /**
   * Parameters follow the alphabetical order of the field names, and bind passes its locals in
   * that same order. Adding a view means updating the field list, this parameter list and the call
   * at the end of bind together.
   */
  private FragmentAccountBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout authorizedLayout, @NonNull Button buyCreditsButton,
      @NonNull ProgressBar creditPackagesProgressBar, @NonNull ProgressBar creditsProgressBar,
      @NonNull TextView creditsText, @NonNull TextView emailText, @NonNull Button loginButton,
      @NonNull ProgressBar loginProgressBar, @NonNull TextView loginText,
      @NonNull Button logoutButton, @NonNull TextView nameText,
      @NonNull Button showCreditPackagesButton, @NonNull LinearLayout unauthorizedLayout) {
    this.rootView = rootView;
    this.authorizedLayout = authorizedLayout;
    this.buyCreditsButton = buyCreditsButton;
    this.creditPackagesProgressBar = creditPackagesProgressBar;
    this.creditsProgressBar = creditsProgressBar;
    this.creditsText = creditsText;
    this.emailText = emailText;
    this.loginButton = loginButton;
    this.loginProgressBar = loginProgressBar;
    this.loginText = loginText;
    this.logoutButton = logoutButton;
    this.nameText = nameText;
    this.showCreditPackagesButton = showCreditPackagesButton;
    this.unauthorizedLayout = unauthorizedLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Use this form when no parent is known. The result is detached, and its root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. Attaching is
    // left to the explicit addView, which requires a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id and then breaks out of this block on null. After a break, id
    // names exactly the view that was missing.
    missingId: {
      id = R.id.authorized_layout;
      LinearLayout authorizedLayout = ViewBindings.findChildViewById(rootView, id);
      if (authorizedLayout == null) {
        break missingId;
      }

      id = R.id.buy_credits_button;
      Button buyCreditsButton = ViewBindings.findChildViewById(rootView, id);
      if (buyCreditsButton == null) {
        break missingId;
      }

      id = R.id.credit_packages_progress_bar;
      ProgressBar creditPackagesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (creditPackagesProgressBar == null) {
        break missingId;
      }

      id = R.id.credits_progress_bar;
      ProgressBar creditsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (creditsProgressBar == null) {
        break missingId;
      }

      id = R.id.credits_text;
      TextView creditsText = ViewBindings.findChildViewById(rootView, id);
      if (creditsText == null) {
        break missingId;
      }

      id = R.id.email_text;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_progress_bar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      id = R.id.login_text;
      TextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.logout_button;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.show_credit_packages_button;
      Button showCreditPackagesButton = ViewBindings.findChildViewById(rootView, id);
      if (showCreditPackagesButton == null) {
        break missingId;
      }

      id = R.id.unauthorized_layout;
      LinearLayout unauthorizedLayout = ViewBindings.findChildViewById(rootView, id);
      if (unauthorizedLayout == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null. The cast throws
      // ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentAccountBinding((LinearLayout) rootView, authorizedLayout, buyCreditsButton,
          creditPackagesProgressBar, creditsProgressBar, creditsText, emailText, loginButton,
          loginProgressBar, loginText, logoutButton, nameText, showCreditPackagesButton,
          unauthorizedLayout);
    }
    // For example, if the layout lacks login_button, the lookups through email_text succeed, id
    // then holds R.id.login_button, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
