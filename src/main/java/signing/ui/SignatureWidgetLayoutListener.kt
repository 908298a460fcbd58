package signing.ui

import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.symedor.signplysdk.presentation.SignplySDKLauncher

import displayunits.SignatureDragListener

import kotlin.math.roundToInt

/**
 * A listener that handles the initial layout of the signature widget on the PDF view.
 *
 * This listener is attached to the PDF view's ViewTreeObserver and is executed
 * as soon as the view's layout is complete. It is responsible for:
 * 1. Centering the signature widget both horizontally and vertically.
 * 2. Resizing the widget if it is too large for the visible PDF area.
 * 3. Initializing the drag-and-drop functionality for the widget.
 *
 * @property launcher The SignplySDKLauncher instance that manages the SDK's UI.
 */
class SignatureWidgetLayoutListener(
    private val launcher: SignplySDKLauncher
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Runs after a layout pass, when measured sizes are set. Before that they read as zero, and
     * the centering would place the widget at a negative offset.
     */
    override fun onGlobalLayout() {
        // Remove the listener to ensure this logic is only run once
        launcher.binding.pdfView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Centers the signature container horizontally and vertically inside the PDF view.
        launcher.binding.signatureWidget.signatureContainer.x =
            (launcher.binding.pdfView.measuredWidth / 2 - launcher.binding.signatureWidget.signatureContainer.width / 2).toFloat()
        // For a 1000 x 1600 view and a 400 x 200 container, x = 500 - 200 = 300 and y = 800 - 100
        // = 700. Integer division drops odd halves.
        launcher.binding.signatureWidget.signatureContainer.y =
            (launcher.binding.pdfView.measuredHeight / 2 - launcher.binding.signatureWidget.signatureContainer.height / 2).toFloat()

        // Checks whether the signature container fits inside the PDF view with a 50 px margin.
        // If it does not, the widget is shrunk to the view width minus the margin and its
        // height is derived from the view width and the manual widget ratio.
        if (launcher.binding.signatureWidget.signatureContainer.measuredWidth > launcher.binding.pdfView.measuredWidth - 50 || launcher.binding
                .signatureWidget.signatureContainer.measuredHeight > launcher.binding.pdfView.measuredHeight - 50) {

            launcher.binding.signatureWidget.signatureWidget.layoutParams.width =
                launcher.binding.pdfView.measuredWidth - 50

            // With a 1000 px view and a ratio of 2.5, the width becomes 950 and the height becomes
            // 1000 / 2.5 = 400.
            launcher.binding.signatureWidget.signatureWidget.layoutParams.height =
                (launcher.binding.pdfView.measuredWidth.toFloat() / launcher.signplySDKParams.widget.widgetManualRatio).roundToInt()
            // Setting layoutParams fields alone does not re-measure the view; the new size applies
            // only on the next layout pass.
            launcher.binding.signatureWidget.signatureWidget.requestLayout()
        }

        // Sets up the drag-and-drop functionality for the signature widget.
        val viewWidth = launcher.binding.pdfView.measuredWidth
        val viewHeight = launcher.binding.pdfView.measuredHeight
        launcher.widgetPadding =
            (launcher.binding.signatureWidget.signatureWidget.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // The width, height and padding are passed by value, so the drag listener keeps these
        // values even if the view is resized later.
        launcher.binding.signatureWidget.signatureWidget
            .setOnTouchListener(SignatureDragListener(viewWidth, viewHeight, launcher.widgetPadding))
        launcher.setupTouchResize()
    }
}
