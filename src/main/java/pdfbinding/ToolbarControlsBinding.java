package pdfbinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the toolbar's views; getRoot returns rootView.
 */
public final class ToolbarControlsBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ImageButton zoomInButton;
    public final ImageButton zoomOutButton;
    public final ImageButton rotateButton;
    public final ImageButton searchButton;

    /**
     * All four buttons share one type, so swapped arguments compile silently. Keep this order.
     */
    public ToolbarControlsBinding(
            ConstraintLayout rootView,
            ImageButton zoomInButton,
            ImageButton zoomOutButton,
            ImageButton rotateButton,
            ImageButton searchButton) {

        this.rootView = rootView;
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.rotateButton = rotateButton;
        this.searchButton = searchButton;
    }

    /** The signature widget placed on the page (also its container while dragged and resized). */
    public ConstraintLayout getContainer() {
        return rootView;
    }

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
