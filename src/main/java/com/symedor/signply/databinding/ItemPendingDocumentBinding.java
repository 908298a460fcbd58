/*
 * Gives typed access to the date, description and name text views of one pending-document row and
 * to its LinearLayout root. inflate creates the row without attaching it, adds it to the parent
 * only on request, then delegates to bind. bind resolves the three children in the order date,
 * description, name. The first one it cannot find stops the lookup with an exception that carries
 * that id's resource name.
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

/** Binding for item_pending_document: one pending document row of the server's list: name, description and date. */
public final class ItemPendingDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textName;

  private ItemPendingDocumentBinding(@NonNull LinearLayout rootView, @NonNull TextView textDate, @NonNull TextView textDescription, @NonNull TextView textName) {
    this.rootView = rootView;
    this.textDate = textDate;
    this.textDescription = textDescription;
    this.textName = textName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPendingDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the inflated row, not the parent, comes back to be bound. The parent
    // still supplies layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_pending_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPendingDocumentBinding bind(@NonNull View rootView) {
    // Declared before the block so the id of the failed lookup survives the break.
    int id;
    missingId: {
      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // Only a LinearLayout root passes this cast.
      return new ItemPendingDocumentBinding((LinearLayout) rootView, textDate, textDescription, textName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
