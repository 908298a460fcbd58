/*
 * Holds typed references to the row's status Chip, ImageView, three TextViews and LinearLayout
 * root. inflate creates the layout detached, attaches it only on request, and hands it to bind.
 * bind looks up the five children by id in order and throws as soon as one is absent, so any
 * returned binding has every field set.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.chip.Chip;

import com.symedor.signply.R;

/** Binding for item_document: one document row: icon, name, date, size and a status chip; the local, signed-and-pending and remote-request lists show it. */
public final class ItemDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chip chipStatus;

  @NonNull
  public final ImageView imageDocument;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textSize;

  /**
   * Only bind calls this constructor, and only once all five lookups have succeeded.
   */
  private ItemDocumentBinding(@NonNull LinearLayout rootView, @NonNull Chip chipStatus, @NonNull ImageView imageDocument, @NonNull TextView textDate, @NonNull TextView textName, @NonNull TextView textSize) {
    this.rootView = rootView;
    this.chipStatus = chipStatus;
    this.imageDocument = imageDocument;
    this.textDate = textDate;
    this.textName = textName;
    this.textSize = textSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so the returned view is the row, not the parent; the parent
    // still supplies the layout params.
    View root = inflater.inflate(R.layout.item_document, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.chip_status;
      // findChildViewById searches the root's children for the id and yields null when the id is
      // absent.
      Chip chipStatus = ViewBindings.findChildViewById(rootView, id);
      if (chipStatus == null) {
        break missingId;
      }

      id = R.id.image_document;
      ImageView imageDocument = ViewBindings.findChildViewById(rootView, id);
      if (imageDocument == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_size;
      TextView textSize = ViewBindings.findChildViewById(rootView, id);
      if (textSize == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise the cast throws ClassCastException.
      return new ItemDocumentBinding((LinearLayout) rootView, chipStatus, imageDocument, textDate, textName, textSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying the resource name marks a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
