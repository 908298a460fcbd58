/*
 * Binds the dialog_credit_packages layout: inflate builds the views and bind finds the
 * credit_packages_recycler_view RecyclerView under the ConstraintLayout root. If that view is
 * missing, bind throws a NullPointerException carrying its resource name rather than returning a
 * binding with a null list.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class DialogCreditPackagesBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView creditPackagesRecyclerView;

  private DialogCreditPackagesBinding(ConstraintLayout rootView,
      RecyclerView creditPackagesRecyclerView) {
    this.rootView = rootView;
    this.creditPackagesRecyclerView = creditPackagesRecyclerView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogCreditPackagesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogCreditPackagesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the view is added by hand afterwards when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_credit_packages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogCreditPackagesBinding bind(View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so that breaking out leaves the failed ID ready for the
      // message.
      id = R.id.credit_packages_recycler_view;
      RecyclerView creditPackagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (creditPackagesRecyclerView == null) {
        break missingId;
      }

      return new DialogCreditPackagesBinding((ConstraintLayout) rootView,
          creditPackagesRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
