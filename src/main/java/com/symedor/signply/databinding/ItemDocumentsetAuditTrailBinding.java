/*
 * Binds the audit trail row: four TextViews inside a LinearLayout root. inflate produces the
 * detached row, adds it to the parent only when asked, and passes it to bind. bind resolves date,
 * document name, name and recipient name in that order and stops at the first that cannot be
 * found.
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

/** Binding for item_documentset_audit_trail: one event of a remote request's audit trail. */
public final class ItemDocumentsetAuditTrailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDocumentName;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textRecipientName;

  /**
   * Reachable only through bind, so every field here is known to be non-null.
   */
  private ItemDocumentsetAuditTrailBinding(@NonNull LinearLayout rootView, @NonNull TextView textDate, @NonNull TextView textDocumentName, @NonNull TextView textName, @NonNull TextView textRecipientName) {
    this.rootView = rootView;
    this.textDate = textDate;
    this.textDocumentName = textDocumentName;
    this.textName = textName;
    this.textRecipientName = textRecipientName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentsetAuditTrailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params while attach stays false, so the row itself comes
    // back.
    View root = inflater.inflate(R.layout.item_documentset_audit_trail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentsetAuditTrailBinding bind(@NonNull View rootView) {
    int id;
    // Breaking from this block skips the return and leaves id at the lookup that failed, e.g.
    // R.id.text_name when that view is absent.
    missingId: {
      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_document_name;
      TextView textDocumentName = ViewBindings.findChildViewById(rootView, id);
      if (textDocumentName == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_recipient_name;
      TextView textRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (textRecipientName == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout.
      return new ItemDocumentsetAuditTrailBinding((LinearLayout) rootView, textDate, textDocumentName, textName, textRecipientName);
    }
    // getResourceName turns the numeric id into a readable name for the message; it throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
