/*
 * Binds the fragment_psc_items layout, a CoordinatorLayout root with an extended floating action
 * button, an empty-list LinearLayout, a RecyclerView and a SwipeRefreshLayout, to final fields.
 * inflate creates the tree and passes the root to bind, which checks the four children in id-name
 * order. It constructs the binding only when all exist, and otherwise throws with the missing id's
 * name.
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentPscItemsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton createPSCButton;

  @NonNull
  public final LinearLayout emptyListLayoutPscItems;

  @NonNull
  public final RecyclerView pscItemsRecyclerView;

  /**
   * Same field name as in FragmentLocalDocumentsBinding, but it is bound from
   * R.id.swipe_refresh_layout, not R.id.swipeRefreshLayout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentPscItemsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton createPSCButton,
      @NonNull LinearLayout emptyListLayoutPscItems, @NonNull RecyclerView pscItemsRecyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.createPSCButton = createPSCButton;
    this.emptyListLayoutPscItems = emptyListLayoutPscItems;
    this.pscItemsRecyclerView = pscItemsRecyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPscItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPscItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does it when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_psc_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPscItemsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so the break leaves id on the first missing view;
    // with only pscItemsRecyclerView absent, the button and empty-list layout pass and id ends as
    // R.id.pscItemsRecyclerView.
    missingId: {
      id = R.id.create_PSC_button;
      ExtendedFloatingActionButton createPSCButton = ViewBindings.findChildViewById(rootView, id);
      if (createPSCButton == null) {
        break missingId;
      }

      id = R.id.empty_list_layout_psc_items;
      LinearLayout emptyListLayoutPscItems = ViewBindings.findChildViewById(rootView, id);
      if (emptyListLayoutPscItems == null) {
        break missingId;
      }

      id = R.id.pscItemsRecyclerView;
      RecyclerView pscItemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pscItemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a CoordinatorLayout.
      return new FragmentPscItemsBinding((CoordinatorLayout) rootView, createPSCButton,
          emptyListLayoutPscItems, pscItemsRecyclerView, swipeRefreshLayout);
    }
    // getResourceName turns the integer id back into its resource name so the error names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
