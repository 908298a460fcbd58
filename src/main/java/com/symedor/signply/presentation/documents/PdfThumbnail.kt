/*
 * Renders a document's PDF file as a card thumbnail with the title and a menu button below it. A
 * DisposableEffect opens the file, draws the first page into a bitmap and stores it in remembered
 * state, which the card reads on recomposition. Any failure to open or parse the file leaves the
 * bitmap null, so a generic PDF icon is shown instead. The descriptor and renderer stay open until
 * the effect is disposed.
 */
package com.symedor.signply.presentation.documents

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.domain.model.Document
import java.io.File
import java.io.FileInputStream

@Composable
fun PdfThumbnail(
    document: Document,
    onDocumentClick: () -> Unit,
    onMoreClick: () -> Unit
) {
    // Holds the rendered first page, or null when opening or parsing failed.
    val pdfBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Keeps the card empty until the first render attempt finishes, so the fallback icon does not
    // flash before the thumbnail.
    val loading = remember { mutableStateOf(true) }

    // Keyed on document, so a new document disposes the old descriptor and renderer before the
    // file is opened and rendered again.
    DisposableEffect(document) {
        val parcelFileDescriptor: ParcelFileDescriptor? = try {
            // The descriptor is duplicated because use closes the stream on exit; the duplicate
            // stays valid on its own and is closed in onDispose.
            FileInputStream(File(document.path)).use { stream ->
                ParcelFileDescriptor.dup(stream.fd)
            }
        } catch (e: Exception) {
            e.printStackTrace(); null
        }
        // A file that is not a valid PDF makes the constructor throw, which is turned into null so
        // the icon fallback is used.
        val pdfRenderer: PdfRenderer? = parcelFileDescriptor?.let {
            try {
                PdfRenderer(it)
            } catch (e: Exception) {
                null
            }
        }
        // The first page is rendered as the thumbnail.
        val pdfPage = pdfRenderer?.openPage(0)
        // The page size is in points, so an A4 page of 595 by 842 gives a 595 by 842 ARGB_8888
        // bitmap of about 2 MB.
        val bitmap = pdfPage?.let { page ->
            Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).apply {
                // With no clip and no transform, the whole page is scaled to fill the bitmap.
                page.render(
                    this,
                    null,
                    null,
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                )
            }.also {
                // The page is closed right after rendering because the renderer allows only one
                // open page at a time.
                page.close()
            }
        }
        // Setting state here triggers a recomposition that shows either the bitmap or the fallback
        // icon.
        pdfBitmap.value = bitmap
        loading.value = false
        onDispose {
            try {
                parcelFileDescriptor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                pdfRenderer?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // The wrapper is rebuilt on each recomposition from whatever bitmap is currently held.
    val imageBitmap = pdfBitmap.value?.asImageBitmap()

    Column(modifier = Modifier.padding(vertical = 12.dp)) {
        Card(
            modifier = Modifier.padding(horizontal = 4.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // Tapping anywhere in the fixed 170 dp area opens the document.
            Box(
                modifier = Modifier
                    .height(170.dp)
                    .fillMaxWidth()
                    .clickable { onDocumentClick() }
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                if (!loading.value) {
                    if (imageBitmap != null) {
                        Image(
                            bitmap = imageBitmap,
                            contentDescription = "PDF Thumbnail"
                        )
                    } else {
                        Image(
                            imageVector = Icons.Default.PictureAsPdf,
                            contentDescription = "PDF Thumbnail",
                            modifier = Modifier.size(48.dp)
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .offset(x = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Weight 1f lets the title take the row width left after the menu button, and the
            // title is also clickable.
            Text(
                text = document.title,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 4.dp)
                    .clickable { onDocumentClick() },
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // Only this button reports a menu request through onMoreClick.
            IconButton(
                onClick = onMoreClick,
                modifier = Modifier.width(24.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "More Options"
                )
            }
        }
    }
}
