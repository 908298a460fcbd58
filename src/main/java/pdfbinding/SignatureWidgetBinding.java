/*
 * Stores the signature widget's container and its four image buttons, filled by
 * PdfLayoutBinding.inflate from ids in the launcher layout.
 */
package pdfbinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the signature widget's views (layout signature_widget); getRoot returns rootView.
 */
public final class SignatureWidgetBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    /**
     * Close, ok and resize come from the created_signature_button_* ids in the launcher layout.
     */
    public final ImageButton closeButton;
    public final ImageButton okButton;
    public final ImageButton resizeButton;
    /**
     * An ImageButton too, found by created_signature_widget_view.
     */
    public final ImageButton widgetView;

    public SignatureWidgetBinding(
            ConstraintLayout rootView,
            ImageButton closeButton,
            ImageButton okButton,
            ImageButton resizeButton,
            ImageButton widgetView) {

        this.rootView = rootView;
        this.closeButton = closeButton;
        this.okButton = okButton;
        this.resizeButton = resizeButton;
        this.widgetView = widgetView;
    }

    /** The signature widget placed on the page (also its container while dragged and resized). */
    public ConstraintLayout getContainer() {
        return rootView;
    }

    /**
     * getContainer, getSignatureContainer, getSignatureWidget and getRoot all return rootView, so
     * changes through any one affect the same view.
     */
    public ConstraintLayout getSignatureContainer() {
        return rootView;
    }

    public ConstraintLayout getSignatureWidget() {
        return rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
