/*
 * View binding for the launcher layout. inflate builds the view tree without a parent and looks up
 * the document viewer, the two buttons and the widget view once. It keeps these in final fields
 * for the caller. The caller must attach getRoot() to its own window, because nothing here
 * attaches it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import androidx.viewbinding.ViewBinding;
import com.symedor.pdfium.pdfviewer.PDFView;
import com.symedor.signplysdk.R;

/**
 * View binding of R.layout.activity_signply_psc_launcher: the document, the signer's widget and
 * the add-participant and send buttons.
 */
public final class ActivitySignplyPscLauncherBinding implements ViewBinding {
    private final View rootView;
    public final PDFView pdfView;
    public final Button createPscButton;
    public final Button sendPscButton;
    public final ViewBinding pscCreateWidgetSignatureView1;

    private ActivitySignplyPscLauncherBinding(View rootView) {
        this.rootView = rootView;
        this.pdfView = rootView.findViewById(R.id.pdfView);
        this.createPscButton = rootView.findViewById(R.id.create_psc_button);
        this.sendPscButton = rootView.findViewById(R.id.send_psc_button);
        View widget = rootView.findViewById(R.id.psc_create_widget_signature_view_1);
        // The widget view is wrapped as a lambda ViewBinding whose getRoot returns the view that
        // was found. That view is null if the layout lacks the id.
        this.pscCreateWidgetSignatureView1 = () -> widget;
    }

    public static ActivitySignplyPscLauncherBinding inflate(LayoutInflater inflater) {
        return new ActivitySignplyPscLauncherBinding(inflater.inflate(R.layout.activity_signply_psc_launcher, null, false));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
