/*
 * Gives typed access to the four text views of one participant row and to the LinearLayout at its
 * root. inflate builds the row from its layout, optionally adds it to the parent, and always hands
 * it to bind. bind looks each child up by id in a fixed order: email, name, role, status. It
 * returns a binding only when all four are found; otherwise it throws, naming the first id that is
 * missing.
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

/** Binding for item_documentset_detail_participant: one participant of a remote request: name, email, role and status. */
public final class ItemDocumentsetDetailParticipantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textRole;

  @NonNull
  public final TextView textStatus;

  private ItemDocumentsetDetailParticipantBinding(@NonNull LinearLayout rootView, @NonNull TextView textEmail, @NonNull TextView textName, @NonNull TextView textRole, @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.textEmail = textEmail;
    this.textName = textName;
    this.textRole = textRole;
    this.textStatus = textStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentsetDetailParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent shape the root's layout params, and the
    // call returns the row itself rather than the parent, which is the view bind needs. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_documentset_detail_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentsetDetailParticipantBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the id of
    // the view that was not found.
    int id;
    missingId: {
      id = R.id.text_email;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_role;
      TextView textRole = ViewBindings.findChildViewById(rootView, id);
      if (textRole == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new ItemDocumentsetDetailParticipantBinding((LinearLayout) rootView, textEmail, textName, textRole, textStatus);
    }
    // getResourceName turns the numeric id into its package:type/name text for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
