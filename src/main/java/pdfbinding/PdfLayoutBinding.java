/*
 * Hand-written view binding for the launcher screen: inflate parses the layout once, looks up each
 * child by id, groups the signature pad and widget views into their own bindings and keeps every
 * reference in final fields. inflate passes a null parent and does not attach, so the caller must
 * add getRoot() to a window or parent itself.
 */
package pdfbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.symedor.pdfium.pdfviewer.PDFView;
import com.symedor.signplysdk.R;

public final class PdfLayoutBinding implements ViewBinding {
    /**
     * Same object as getRoot(); inflate casts the layout root, so a root that is not a
     * RelativeLayout throws ClassCastException.
     */
    public final RelativeLayout rootView;

    public final PDFView pdfView;
    public final Toolbar toolbar;
    public final Button rejectDocumentButton;
    public final Button requireSignatureButton;

    /**
     * Both nested bindings wrap views from the same inflated tree as this binding.
     */
    public final SignatureWidgetBinding signatureWidget;
    public final SignatureLayoutBinding signatureLayout;

    /**
     * Parameter order differs from field order; inflate relies on this exact order.
     */
    public PdfLayoutBinding(
            RelativeLayout rootView,
            SignatureLayoutBinding signatureLayout,
            PDFView pdfView,
            Button rejectDocumentButton,
            Button requireSignatureButton,
            SignatureWidgetBinding signatureWidget,
            Toolbar toolbar) {

        this.rootView = rootView;
        this.signatureLayout = signatureLayout;
        this.pdfView = pdfView;
        this.rejectDocumentButton = rejectDocumentButton;
        this.requireSignatureButton = requireSignatureButton;
        this.signatureWidget = signatureWidget;
        this.toolbar = toolbar;
    }

    /**
     * Inflates R.layout.activity_signply_launcher: the viewer, the signature pad panel and the
     * signature widget.
     */
    public static PdfLayoutBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_signply_launcher, null, false);
        // findViewById returns null when an id is absent, and nothing here checks, so a field may
        // be null.
        SignatureLayoutBinding pad = new SignatureLayoutBinding(
                root.findViewById(R.id.require_signature_view_layout),
                root.findViewById(R.id.cl_buttons_signature),
                root.findViewById(R.id.cl_view_signature),
                root.findViewById(R.id.close_require_signature_view),
                root.findViewById(R.id.require_signature_button_reset),
                root.findViewById(R.id.require_signature_button_ok),
                root.findViewById(R.id.require_signature_progress_bar),
                root.findViewById(R.id.require_signature_view),
                root.findViewById(R.id.require_signature_view_frame_layout),
                root.findViewById(R.id.tv_title));
        SignatureWidgetBinding widget = new SignatureWidgetBinding(
                root.findViewById(R.id.created_signature_widget_layout),
                root.findViewById(R.id.created_signature_button_close),
                root.findViewById(R.id.created_signature_button_ok),
                root.findViewById(R.id.created_signature_button_resize),
                root.findViewById(R.id.created_signature_widget_view));
        // Each lookup's result is cast to the parameter type it lands in; a view of another type
        // throws ClassCastException.
        return new PdfLayoutBinding((RelativeLayout) root, pad, root.findViewById(R.id.pdfView),
                root.findViewById(R.id.reject_document_button), root.findViewById(R.id.require_signature_button),
                widget, root.findViewById(R.id.toolbar));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
