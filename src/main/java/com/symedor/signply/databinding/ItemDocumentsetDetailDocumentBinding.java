/*
 * Binds the remote request document row: two Buttons, a ProgressBar and a TextView under a
 * LinearLayout root. inflate creates the row detached, attaches it when requested, and calls bind.
 * bind finds the download button, show button, progress bar and name in that order, and throws on
 * the first view not present.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

/** Binding for item_documentset_detail_document: one document of a remote request: its name, download and show buttons and a spinner. */
public final class ItemDocumentsetDetailDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDownload;

  @NonNull
  public final Button buttonShowDocument;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textName;

  /**
   * Private constructor; bind passes views in only after confirming each one exists.
   */
  private ItemDocumentsetDetailDocumentBinding(@NonNull LinearLayout rootView, @NonNull Button buttonDownload, @NonNull Button buttonShowDocument, @NonNull ProgressBar progressBar, @NonNull TextView textName) {
    this.rootView = rootView;
    this.buttonDownload = buttonDownload;
    this.buttonShowDocument = buttonShowDocument;
    this.progressBar = progressBar;
    this.textName = textName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentsetDetailDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated view is the row because attach is false; attaching it afterwards keeps the
    // returned root the same.
    View root = inflater.inflate(R.layout.item_documentset_detail_document, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentsetDetailDocumentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out here with id already set, so the message below names the right
    // view.
    missingId: {
      id = R.id.button_download;
      Button buttonDownload = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownload == null) {
        break missingId;
      }

      id = R.id.button_show_document;
      Button buttonShowDocument = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowDocument == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // A missing progress bar is treated like any other missing view; no field is optional.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a LinearLayout.
      return new ItemDocumentsetDetailDocumentBinding((LinearLayout) rootView, buttonDownload, buttonShowDocument, progressBar, textName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the missing view's resource name rather than its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
