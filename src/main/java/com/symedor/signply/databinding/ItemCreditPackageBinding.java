/*
 * Holds typed references to the four TextViews of the credit package row and its LinearLayout
 * root. inflate builds the layout without attaching it, optionally adds it to the parent, then
 * delegates to bind. bind looks each view up by id in a fixed order and fails fast on the first
 * one missing.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

/** Binding for item_credit_package: one credit package of the account screen's list. */
public final class ItemCreditPackageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textCredits;

  @NonNull
  public final TextView textExpirationDate;

  @NonNull
  public final TextView textIsValid;

  @NonNull
  public final TextView textName;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ItemCreditPackageBinding(@NonNull LinearLayout rootView, @NonNull TextView textCredits, @NonNull TextView textExpirationDate, @NonNull TextView textIsValid, @NonNull TextView textName) {
    this.rootView = rootView;
    this.textCredits = textCredits;
    this.textExpirationDate = textExpirationDate;
    this.textIsValid = textIsValid;
    this.textName = textName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreditPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the row itself rather than the parent, which bind
    // needs as its root; attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.item_credit_package, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this line throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreditPackageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup break out with id still holding the missing view's
    // id.
    missingId: {
      id = R.id.text_credits;
      TextView textCredits = ViewBindings.findChildViewById(rootView, id);
      if (textCredits == null) {
        break missingId;
      }

      id = R.id.text_expiration_date;
      TextView textExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textExpirationDate == null) {
        break missingId;
      }

      id = R.id.text_is_valid;
      TextView textIsValid = ViewBindings.findChildViewById(rootView, id);
      if (textIsValid == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type throws ClassCastException.
      return new ItemCreditPackageBinding((LinearLayout) rootView, textCredits, textExpirationDate, textIsValid, textName);
    }
    // The id is turned into its resource name, such as package:id/text_name, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
