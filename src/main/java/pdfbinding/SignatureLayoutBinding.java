/*
 * Holds the signature pad panel's views; PdfLayoutBinding.inflate fills it from lookups in the
 * already inflated launcher layout, so this class inflates nothing and only stores references.
 */
package pdfbinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.symedor.signplysdk.presentation.view.SignatureView;

public final class SignatureLayoutBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    /**
     * All fields are final and set once in the constructor; none are checked for null.
     */
    public final ImageButton closeButton;
    public final Button clearButton;
    public final Button saveButton;
    public final TextView titleText;
    public final LinearLayout topPanel;
    public final FrameLayout overlayFrame;
    public final LinearLayout bottomPanel;
    public final ProgressBar progressBar;
    public final SignatureView signatureView;

    /**
     * inflate supplies rootView from require_signature_view_layout, topPanel from
     * cl_buttons_signature, bottomPanel from cl_view_signature and overlayFrame from
     * require_signature_view_frame_layout.
     */
    public SignatureLayoutBinding(
            ConstraintLayout rootView,
            LinearLayout topPanel,
            LinearLayout bottomPanel,
            ImageButton closeButton,
            Button clearButton,
            Button saveButton,
            ProgressBar progressBar,
            SignatureView signatureView,
            FrameLayout overlayFrame,
            TextView titleText) {

        this.rootView = rootView;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.closeButton = closeButton;
        this.clearButton = clearButton;
        this.saveButton = saveButton;
        this.progressBar = progressBar;
        this.signatureView = signatureView;
        this.overlayFrame = overlayFrame;
        this.titleText = titleText;
    }

    /** The whole signature pad panel. */
    public ConstraintLayout getContainer() {
        // Same object getRoot returns; either accessor may be used.
        return rootView;
    }

    /**
     * Required by ViewBinding; returns the panel root, not the whole screen.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
