/*
 * Wraps the inflated dialog_documentset_participants layout so callers reach its ConstraintLayout
 * root and its single RecyclerView through typed fields instead of repeated lookups. Both inflate
 * overloads end in bind, which resolves the required child and fails fast, naming the missing
 * resource, when it is absent.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class DialogDocumentsetParticipantsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView documentsetParticipantsRecyclerView;

  private DialogDocumentsetParticipantsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView documentsetParticipantsRecyclerView) {
    this.rootView = rootView;
    this.documentsetParticipantsRecyclerView = documentsetParticipantsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDocumentsetParticipantsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDocumentsetParticipantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached here even when attachToParent is true. Passing parent only lets the
    // inflater build layout params from it, and the explicit addView below does the attaching, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_documentset_participants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocumentsetParticipantsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one error path. id always holds the
    // identifier tried last, which is the missing one when the block is left by a break.
    missingId: {
      id = R.id.documentset_participants_recycler_view;
      RecyclerView documentsetParticipantsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (documentsetParticipantsRecyclerView == null) {
        break missingId;
      }

      return new DialogDocumentsetParticipantsBinding((ConstraintLayout) rootView,
          documentsetParticipantsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
