/*
 * Hosts a PDF view and, when the state asks for it, a draggable signature box laid over it. Layout
 * callbacks report the PDF area's size and the box's size and position as events. Drag gestures
 * report only raw deltas, so the state holder owns every offset and size, and this code draws what
 * it is given. The box's corner buttons confirm the signature with the PDF view and context,
 * dismiss the request, or act as a resize handle.
 */
package app.pin

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.symedor.pdfium.pdfviewer.PDFView
import kotlin.Unit
import kotlin.math.roundToInt

@Composable
fun SignplySdkDniLauncherScreen(
    pdfView: PDFView,
    state: SignplySdkDniState,
    paddingValues: PaddingValues,
    onEvent: (ViewEvent) -> Unit
) {
    val context = LocalContext.current
    // The outer box reports its size after padding on every layout pass, so the state sees the
    // area the PDF actually occupies.
    Box(
        Modifier.fillMaxSize().padding(paddingValues).onGloballyPositioned { onEvent(SignplySdkDniEvent.UpdatePdfAreaSize(it.size)) },
        contentAlignment = Alignment.Center
    ) {
        // The factory hands back the caller's PDFView instance as it is, and update does nothing,
        // so recomposition never reconfigures the view.
        AndroidView(
            factory = { pdfView },
            modifier = Modifier.fillMaxSize(),
            update = {}
        )
        if (state.showSignatureBox) {
            val density = LocalDensity.current
            // The box starts centered and is then shifted by the state's offset, rounded to whole
            // pixels (12.6 becomes 13). Its size is kept in pixels in state and converted to dp
            // here, so 300 px at density 2.0 becomes 150 dp. After each layout the box reports its
            // size and its position in the outer box through UpdateBoxPosition.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(
                        width = with(density) { state.signatureBoxSize.width.toDp() },
                        height = with(density) { state.signatureBoxSize.height.toDp() }
                    )
                    .offset { IntOffset(state.offsetX.roundToInt(), state.offsetY.roundToInt()) }
                    .background(Color.LightGray.copy(alpha = 0.9f))
                    .pointerInput(Unit) {
                        // Consuming each change keeps the drag from also reaching the PDF view
                        // below. Only the delta of each event is sent, so the box moves only as
                        // far as the state adds those deltas to offsetX and offsetY.
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            onEvent(SignplySdkDniEvent.UpdateBoxOffset(dragAmount))
                        }
                    }
                    .onGloballyPositioned { coords ->
                        onEvent(
                            SignplySdkDniEvent.UpdateBoxPosition(boxSize = coords.size, positionInParent = coords.positionInParent())
                        )
                    }, contentAlignment = Alignment.TopStart
            ) {
                Text(
                    "Arrastra y/o reescala a la posición", modifier = Modifier.align(Alignment.Center).padding(4.dp), color = Color.Black,
                    fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 18.sp
                )
                // Each 28 dp corner button is pushed 14 dp, half its size, outward from its
                // corner, so its center sits on the box's corner. This one sends the PDF view and
                // context along with the sign request.
                IconButton(
                    onClick = {
                        onEvent(SignClickEvent(pdfView, context))
                    },
                    modifier = Modifier.offset(x = 14.dp, y = (-14).dp).align(Alignment.TopEnd).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary).size(28.dp)
                ) { Icon(Icons.Default.Check, contentDescription = "Firmar") }
                // Sends DismissPinRequest only; hiding the box is left to the state.
                IconButton(
                    onClick = {
                        onEvent(SignplySdkDniEvent.DismissPinRequest)
                    },
                    modifier = Modifier.offset(x = (-14).dp, y = (-14).dp).align(Alignment.TopStart).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary).size(28.dp),
                ) { Icon(Icons.Default.Close, contentDescription = "Close") }
                // onClick is empty, so this button only serves as a drag handle. Its deltas go to
                // UpdateBoxSize, not UpdateBoxOffset.
                IconButton(
                    onClick = { },
                    modifier = Modifier.offset(x = 14.dp, y = 14.dp).align(Alignment.BottomEnd).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary).size(28.dp).pointerInput(Unit) {
                            // Deltas are consumed and sent raw as separate x and y values. A drag
                            // of 10 px right and 10 px down sends x = 10 and y = 10 for the state
                            // to apply to the box size.
                            detectDragGestures { change, dragAmount ->
                                change.consume()
                                onEvent(
                                    SignplySdkDniEvent.UpdateBoxSize(x = dragAmount.x, y = dragAmount.y)
                                )
                            }
                        },
                ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Move") }
            }
        }
    }
}
