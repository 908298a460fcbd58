/*
 * Binds the fragment_psc_item_details layout, a ScrollView holding twenty-two required views, to
 * public final fields: eight Buttons, six ProgressBars, six TextViews, one LinearLayout and one
 * RecyclerView. inflate creates the tree and passes its root to bind, which fetches every view by
 * id in alphabetical order of id name. It stops at the first view that is absent and throws with
 * that id's resource name. Only a fully resolved set reaches the private constructor, so code
 * holding an instance can use any field without null checks.
 */
package com.symedor.signply.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.symedor.signply.R;

public final class FragmentPscItemDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonDownloadEvidences;

  @NonNull
  public final Button buttonResend;

  @NonNull
  public final Button buttonShowDates;

  @NonNull
  public final Button buttonShowError;

  @NonNull
  public final Button buttonShowEvents;

  @NonNull
  public final Button buttonShowEvidences;

  @NonNull
  public final Button buttonShowParticipants;

  @NonNull
  public final TextView documentsetActions;

  @NonNull
  public final TextView documentsetDocuments;

  @NonNull
  public final TextView documentsetGeneralDetails;

  @NonNull
  public final LinearLayout layoutLoadedInfo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarCancel;

  @NonNull
  public final ProgressBar progressBarDownloadEvidences;

  @NonNull
  public final ProgressBar progressBarResend;

  @NonNull
  public final ProgressBar progressBarShowEvents;

  @NonNull
  public final ProgressBar progressShowError;

  @NonNull
  public final RecyclerView recyclerViewDocuments;

  @NonNull
  public final TextView textDocumentSetId;

  @NonNull
  public final TextView textDocumentSetName;

  @NonNull
  public final TextView textStatus;

  /**
   * Twenty-three positional parameters with long runs of the same type: swapping two Buttons,
   * ProgressBars or TextViews here or in bind still compiles yet wires a field to the wrong view,
   * so the order in both places must match the field names.
   */
  private FragmentPscItemDetailsBinding(@NonNull ScrollView rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonDownloadEvidences, @NonNull Button buttonResend,
      @NonNull Button buttonShowDates, @NonNull Button buttonShowError,
      @NonNull Button buttonShowEvents, @NonNull Button buttonShowEvidences,
      @NonNull Button buttonShowParticipants, @NonNull TextView documentsetActions,
      @NonNull TextView documentsetDocuments, @NonNull TextView documentsetGeneralDetails,
      @NonNull LinearLayout layoutLoadedInfo, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressBarCancel, @NonNull ProgressBar progressBarDownloadEvidences,
      @NonNull ProgressBar progressBarResend, @NonNull ProgressBar progressBarShowEvents,
      @NonNull ProgressBar progressShowError, @NonNull RecyclerView recyclerViewDocuments,
      @NonNull TextView textDocumentSetId, @NonNull TextView textDocumentSetName,
      @NonNull TextView textStatus) {
    // Each field is assigned once from an argument bind has already null-checked; nothing is
    // validated again here, so the constructor relies on bind having done it.
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonDownloadEvidences = buttonDownloadEvidences;
    this.buttonResend = buttonResend;
    this.buttonShowDates = buttonShowDates;
    this.buttonShowError = buttonShowError;
    this.buttonShowEvents = buttonShowEvents;
    this.buttonShowEvidences = buttonShowEvidences;
    this.buttonShowParticipants = buttonShowParticipants;
    this.documentsetActions = documentsetActions;
    this.documentsetDocuments = documentsetDocuments;
    this.documentsetGeneralDetails = documentsetGeneralDetails;
    this.layoutLoadedInfo = layoutLoadedInfo;
    this.progressBar = progressBar;
    this.progressBarCancel = progressBarCancel;
    this.progressBarDownloadEvidences = progressBarDownloadEvidences;
    this.progressBarResend = progressBarResend;
    this.progressBarShowEvents = progressBarShowEvents;
    this.progressShowError = progressShowError;
    this.recyclerViewDocuments = recyclerViewDocuments;
    this.textDocumentSetId = textDocumentSetId;
    this.textDocumentSetName = textDocumentSetName;
    this.textStatus = textStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPscItemDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPscItemDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the root is added by addView below instead,
    // so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_psc_item_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPscItemDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code with id still
    // holding the id it was searching for; nothing after the break inside the block runs.
    missingId: {
      // Example: if button_show_error is absent, the four button lookups before it succeed, id is
      // R.id.button_show_error at the break, and the seventeen later lookups are skipped.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_download_evidences;
      Button buttonDownloadEvidences = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownloadEvidences == null) {
        break missingId;
      }

      id = R.id.button_resend;
      Button buttonResend = ViewBindings.findChildViewById(rootView, id);
      if (buttonResend == null) {
        break missingId;
      }

      id = R.id.button_show_dates;
      Button buttonShowDates = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowDates == null) {
        break missingId;
      }

      id = R.id.button_show_error;
      Button buttonShowError = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowError == null) {
        break missingId;
      }

      id = R.id.button_show_events;
      Button buttonShowEvents = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowEvents == null) {
        break missingId;
      }

      id = R.id.button_show_evidences;
      Button buttonShowEvidences = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowEvidences == null) {
        break missingId;
      }

      id = R.id.button_show_participants;
      Button buttonShowParticipants = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowParticipants == null) {
        break missingId;
      }

      // findChildViewById returns whatever view has the id, cast to the declared type, so a view
      // of an unrelated class under documentset_actions would throw ClassCastException here rather
      // than the missing-view error.
      id = R.id.documentset_actions;
      TextView documentsetActions = ViewBindings.findChildViewById(rootView, id);
      if (documentsetActions == null) {
        break missingId;
      }

      id = R.id.documentset_documents;
      TextView documentsetDocuments = ViewBindings.findChildViewById(rootView, id);
      if (documentsetDocuments == null) {
        break missingId;
      }

      id = R.id.documentset_general_details;
      TextView documentsetGeneralDetails = ViewBindings.findChildViewById(rootView, id);
      if (documentsetGeneralDetails == null) {
        break missingId;
      }

      id = R.id.layout_loaded_info;
      LinearLayout layoutLoadedInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoadedInfo == null) {
        break missingId;
      }

      // progress_bar sorts before the five progress_bar_ ids and progress_show_error after them,
      // which fixes the order the six ProgressBars are checked and which one is reported when
      // several are gone.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_cancel;
      ProgressBar progressBarCancel = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCancel == null) {
        break missingId;
      }

      id = R.id.progress_bar_download_evidences;
      ProgressBar progressBarDownloadEvidences = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDownloadEvidences == null) {
        break missingId;
      }

      id = R.id.progress_bar_resend;
      ProgressBar progressBarResend = ViewBindings.findChildViewById(rootView, id);
      if (progressBarResend == null) {
        break missingId;
      }

      id = R.id.progress_bar_show_events;
      ProgressBar progressBarShowEvents = ViewBindings.findChildViewById(rootView, id);
      if (progressBarShowEvents == null) {
        break missingId;
      }

      id = R.id.progress_show_error;
      ProgressBar progressShowError = ViewBindings.findChildViewById(rootView, id);
      if (progressShowError == null) {
        break missingId;
      }

      // Only presence and type are checked; no adapter or layout manager is attached by this
      // class.
      id = R.id.recycler_view_documents;
      RecyclerView recyclerViewDocuments = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDocuments == null) {
        break missingId;
      }

      // The three text_ lookups come last, so their absence is reported only when every earlier
      // view is present; e.g. a layout missing both button_resend and text_status reports
      // button_resend.
      id = R.id.text_document_set_id;
      TextView textDocumentSetId = ViewBindings.findChildViewById(rootView, id);
      if (textDocumentSetId == null) {
        break missingId;
      }

      id = R.id.text_document_set_name;
      TextView textDocumentSetName = ViewBindings.findChildViewById(rootView, id);
      if (textDocumentSetName == null) {
        break missingId;
      }

      // Last lookup; passing it means all twenty-two views were found.
      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // Argument order must follow the constructor exactly: eight Buttons, three TextViews, the
      // LinearLayout, six ProgressBars, the RecyclerView, then three TextViews.
      return new FragmentPscItemDetailsBinding((ScrollView) rootView, buttonCancel,
          buttonDownloadEvidences, buttonResend, buttonShowDates, buttonShowError, buttonShowEvents,
          buttonShowEvidences, buttonShowParticipants, documentsetActions, documentsetDocuments,
          documentsetGeneralDetails, layoutLoadedInfo, progressBar, progressBarCancel,
          progressBarDownloadEvidences, progressBarResend, progressBarShowEvents, progressShowError,
          recyclerViewDocuments, textDocumentSetId, textDocumentSetName, textStatus);
    }
    // Only reached through a break; getResourceName renders the id as package:type/name, so the
    // message ends with the view's full resource name rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, matching the @NonNull return of
    // bind and the inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
