/*
 * Binds the views of the fragment_local_documents layout to typed fields. Both inflate overloads
 * build the view tree and pass its root to bind, which looks up six required children by id and
 * calls the private constructor only when none is missing, so every instance holds non-null views
 * and a CoordinatorLayout root.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentLocalDocumentsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView documentsRecyclerView;

  @NonNull
  public final LinearLayout emptyListLayoutDocuments;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Arguments are positional and two are LinearLayouts, so bind must keep emptyListLayoutDocuments
   * before loadingLayout; swapping them still compiles but binds each field to the other view.
   */
  private FragmentLocalDocumentsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView documentsRecyclerView,
      @NonNull LinearLayout emptyListLayoutDocuments, @NonNull ExtendedFloatingActionButton fab,
      @NonNull LinearLayout loadingLayout, @NonNull TextView loadingText,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.documentsRecyclerView = documentsRecyclerView;
    this.emptyListLayoutDocuments = emptyListLayoutDocuments;
    this.fab = fab;
    this.loadingLayout = loadingLayout;
    this.loadingText = loadingText;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout parameters from, and the root
    // is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so attaching is done here by addView; a non-null
    // parent still shapes the root's layout parameters. Passing attachToParent true with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_local_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalDocumentsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup and the block is left at the first null, so id then names the
    // missing view; e.g. with the recycler view and empty-list layout found but fab absent, id
    // ends as R.id.fab and the three later lookups never run.
    missingId: {
      id = R.id.documentsRecyclerView;
      RecyclerView documentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (documentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.empty_list_layout_documents;
      LinearLayout emptyListLayoutDocuments = ViewBindings.findChildViewById(rootView, id);
      if (emptyListLayoutDocuments == null) {
        break missingId;
      }

      id = R.id.fab;
      ExtendedFloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws ClassCastException if the
      // inflated root is not a CoordinatorLayout.
      return new FragmentLocalDocumentsBinding((CoordinatorLayout) rootView, documentsRecyclerView,
          emptyListLayoutDocuments, fab, loadingLayout, loadingText, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
