/*
 * Binds the fragment_pending_documents layout's three required children and its CoordinatorLayout
 * root to final fields. inflate builds the tree and delegates to bind, which checks each child in
 * turn and either returns a complete instance or throws, naming the first absent id.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class FragmentPendingDocumentsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout emptyListLayoutPendingDocuments;

  @NonNull
  public final RecyclerView pendingDocumentsRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshPendingLayout;

  private FragmentPendingDocumentsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyListLayoutPendingDocuments,
      @NonNull RecyclerView pendingDocumentsRecyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshPendingLayout) {
    this.rootView = rootView;
    this.emptyListLayoutPendingDocuments = emptyListLayoutPendingDocuments;
    this.pendingDocumentsRecyclerView = pendingDocumentsRecyclerView;
    this.swipeRefreshPendingLayout = swipeRefreshPendingLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPendingDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root comes back detached, and callers add it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPendingDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so the same path serves both flags; passing true with a null
    // parent fails with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_pending_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPendingDocumentsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id at the missing view; if only
    // swipeRefreshPendingLayout is absent, the first two lookups pass and the message names
    // R.id.swipeRefreshPendingLayout.
    missingId: {
      id = R.id.empty_list_layout_pending_documents;
      LinearLayout emptyListLayoutPendingDocuments = ViewBindings.findChildViewById(rootView, id);
      if (emptyListLayoutPendingDocuments == null) {
        break missingId;
      }

      id = R.id.pendingDocumentsRecyclerView;
      RecyclerView pendingDocumentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pendingDocumentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshPendingLayout;
      SwipeRefreshLayout swipeRefreshPendingLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshPendingLayout == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a CoordinatorLayout and throws ClassCastException
      // otherwise.
      return new FragmentPendingDocumentsBinding((CoordinatorLayout) rootView,
          emptyListLayoutPendingDocuments, pendingDocumentsRecyclerView, swipeRefreshPendingLayout);
    }
    // getResourceName turns the numeric id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
