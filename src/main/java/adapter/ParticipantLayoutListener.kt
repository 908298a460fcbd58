package adapter

import android.view.ViewTreeObserver
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher

/**
 * Runs once after the next layout of the document view, when the signer's widget has just been
 * shown: it centres the widget over the view and sets up its drag, close and resize handlers.
 */
class ParticipantLayoutListener(private val activity: SignplySDKPSCLauncher) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val pdfView = activity.findViewById<android.view.View>(com.symedor.signplysdk.R.id.pdfView)
        pdfView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val widget = activity.findViewById<android.view.View>(com.symedor.signplysdk.R.id.psc_create_widget_signature_view_1)
        widget.x = (pdfView.measuredWidth / 2 - widget.width / 2).toFloat()
        widget.y = (pdfView.measuredHeight / 2 - widget.height / 2).toFloat()
        activity.setupWidgetListeners()
        activity.setupWidgetDragListener()
    }
}
