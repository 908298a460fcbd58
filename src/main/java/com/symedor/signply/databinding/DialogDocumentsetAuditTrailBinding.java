/*
 * Binds the dialog_documentset_audit_trail layout: inflate creates the views and bind fetches the
 * documentset_audit_trail_recycler_view RecyclerView from the ConstraintLayout root. The binding
 * holds both references, and a missing RecyclerView makes bind throw a NullPointerException naming
 * the ID instead.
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

public final class DialogDocumentsetAuditTrailBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView documentsetAuditTrailRecyclerView;

  private DialogDocumentsetAuditTrailBinding(ConstraintLayout rootView,
      RecyclerView documentsetAuditTrailRecyclerView) {
    this.rootView = rootView;
    this.documentsetAuditTrailRecyclerView = documentsetAuditTrailRecyclerView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogDocumentsetAuditTrailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogDocumentsetAuditTrailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding manually keeps one code path for both overloads; with
    // attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.dialog_documentset_audit_trail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogDocumentsetAuditTrailBinding bind(View rootView) {
    int id;
    missingId: {
      // Setting id before the lookup means the break leaves exactly this ID for getResourceName
      // below.
      id = R.id.documentset_audit_trail_recycler_view;
      RecyclerView documentsetAuditTrailRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (documentsetAuditTrailRecyclerView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the layout's root is another
      // type.
      return new DialogDocumentsetAuditTrailBinding((ConstraintLayout) rootView,
          documentsetAuditTrailRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
