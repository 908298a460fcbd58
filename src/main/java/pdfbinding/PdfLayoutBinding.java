package pdfbinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.symedor.pdfium.pdfviewer.PDFView;

/**
 * Holds the views of one inflated layout; getRoot returns rootView.
 */
public final class PdfLayoutBinding implements ViewBinding {
    public final RelativeLayout rootView;

    public final PDFView pdfView;
    public final Toolbar toolbar;
    public final Button prevButton;
    public final Button nextButton;

    public final SignatureLayoutBinding signatureLayout;
    public final ToolbarControlsBinding toolbarControls;

    /**
     * Parameter order differs from field order. Callers must follow the parameter order because
     * the two Buttons swap without a compile error.
     */
    public PdfLayoutBinding(
            RelativeLayout rootView,
            ToolbarControlsBinding toolbarControls,
            PDFView pdfView,
            Button prevButton,
            Button nextButton,
            SignatureLayoutBinding signatureLayout,
            Toolbar toolbar) {

        this.rootView = rootView;
        this.toolbarControls = toolbarControls;
        this.pdfView = pdfView;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.signatureLayout = signatureLayout;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
