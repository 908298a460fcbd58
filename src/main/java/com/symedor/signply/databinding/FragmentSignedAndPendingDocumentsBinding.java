/*
 * Binds the fragment_signed_and_pending_documents layout, a CoordinatorLayout root holding a
 * RecyclerView, an empty-list LinearLayout, a SwipeRefreshLayout and a TabLayout, to final fields.
 * Both inflate overloads end in bind, which resolves the four children by id and returns an
 * instance only when all are present, else throws naming the first missing id.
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
import com.google.android.material.tabs.TabLayout;

public final class FragmentSignedAndPendingDocumentsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView documentsRecyclerViewSP;

  /**
   * Looked up with R.id.empty_list_layout_documents, the same id FragmentLocalDocumentsBinding
   * uses; each binding searches only beneath its own root, so the shared id does not mix the two.
   */
  @NonNull
  public final LinearLayout emptyListLayoutDocuments;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayoutSP;

  @NonNull
  public final TabLayout tabLayout;

  private FragmentSignedAndPendingDocumentsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView documentsRecyclerViewSP,
      @NonNull LinearLayout emptyListLayoutDocuments,
      @NonNull SwipeRefreshLayout swipeRefreshLayoutSP, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.documentsRecyclerViewSP = documentsRecyclerViewSP;
    this.emptyListLayoutDocuments = emptyListLayoutDocuments;
    this.swipeRefreshLayoutSP = swipeRefreshLayoutSP;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignedAndPendingDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root inflated without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignedAndPendingDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than the inflater; attachToParent true needs a non-null
    // parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_signed_and_pending_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignedAndPendingDocumentsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup; e.g. if tab_layout alone is missing, three lookups succeed
    // and the break leaves id as R.id.tab_layout for the message.
    missingId: {
      id = R.id.documentsRecyclerViewSP;
      RecyclerView documentsRecyclerViewSP = ViewBindings.findChildViewById(rootView, id);
      if (documentsRecyclerViewSP == null) {
        break missingId;
      }

      id = R.id.empty_list_layout_documents;
      LinearLayout emptyListLayoutDocuments = ViewBindings.findChildViewById(rootView, id);
      if (emptyListLayoutDocuments == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayoutSP;
      SwipeRefreshLayout swipeRefreshLayoutSP = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayoutSP == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only with all four views found; the cast fails with ClassCastException if the root
      // is another view type.
      return new FragmentSignedAndPendingDocumentsBinding((CoordinatorLayout) rootView,
          documentsRecyclerViewSP, emptyListLayoutDocuments, swipeRefreshLayoutSP, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
