/*
 * Shows one document as a card whose picture is the first page of its PDF file, with the title and
 * a more-options button underneath. A disposable effect keyed on the document renders page 0 into
 * a bitmap kept in remembered state, then clears a loading flag that the card reads to pick
 * between the bitmap and a PDF icon. The same effect closes the file descriptor and renderer when
 * the document changes or the card leaves composition. Taps on the picture and on the button go
 * straight to the caller's callbacks.
 */
package com.symedor.signply.presentation.home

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
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.Document
import java.io.File
import java.io.FileInputStream

@Composable
fun PdfThumbnail(document: Document, onDocumentClick: () -> Unit, onMoreClick: () -> Unit,) {
    // Remembered across recompositions; holds the rendered page, or null while loading or when any
    // step of opening or rendering fails.
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    // While true the box draws nothing, so neither the placeholder icon nor a half-ready bitmap is
    // shown before the effect has run.
    val loadingState = remember { mutableStateOf(true) }

    // Renders the first page of the document as its thumbnail
    val dispose: DisposableEffectScope.() -> DisposableEffectResult = {
        var fileDescriptor: ParcelFileDescriptor?
        var bitmap: Bitmap? = null
        try {
            val pfd = FileInputStream(File(document.path))
            // The stream is closed by use as soon as the descriptor is duplicated, so only the
            // duplicate stays open and it alone is handed to the renderer and closed in onDispose.
            fileDescriptor = pfd.use { ParcelFileDescriptor.dup(it.fd) }
        } catch (e: Exception) {
            // A missing or unreadable path ends here, which leaves the renderer, page and bitmap
            // null and makes the card fall back to the PDF icon.
            fileDescriptor = null
            e.printStackTrace()
        }
        val renderer =
            if (fileDescriptor != null) {
                try {
                    // The constructor throws for content it cannot parse as a PDF; that case is
                    // treated the same as having no file.
                    PdfRenderer(fileDescriptor)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        val page = renderer?.openPage(0)
        if (page != null) {
            // The bitmap takes the page size one pixel per point, so an A4 page of 595 by 842
            // gives 595 × 842 × 4 bytes of ARGB_8888, about 2 MB per thumbnail.
            bitmap =
                Bitmap.createBitmap(
                    page.width,
                    page.height,
                    Bitmap.Config.ARGB_8888
                )
            // With no clip and no transform the whole page is scaled to fill the bitmap.
            page.render(
                bitmap,
                null,
                null,
                PdfRenderer
                    .Page
                    .RENDER_MODE_FOR_DISPLAY
            )
            // The renderer keeps at most one page open, so the page is closed before the renderer
            // itself is closed on dispose.
            page.close()
        }
        bitmapState.value = bitmap
        loadingState.value = false
        onDispose {
            // Each close has its own try so that a failure closing the descriptor still lets the
            // renderer be closed.
            try {
                fileDescriptor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                renderer?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // Keying on the document disposes the old descriptor and renderer and renders again whenever a
    // different document is passed in.
    DisposableEffect(document, effect = dispose)
    val imageBitmap = bitmapState.value?.asImageBitmap()

    Column(modifier = Modifier.padding(vertical = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Card(modifier = Modifier.padding(horizontal = 4.dp).then(Modifier), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)) {
            Box(
                modifier = Modifier.height(170.dp).fillMaxWidth()
                    .clickable {
                        onDocumentClick()
                    }
                    .then(
                        Modifier
                    )
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                // Once loading is done a null bitmap means rendering failed, so the 48 dp vector
                // icon is drawn in its place.
                if (!loadingState.value) {
                    if (imageBitmap != null) {
                        Image(
                            bitmap = imageBitmap,
                            contentDescription = "PDF Thumbnail"
                        )

                    } else {
                        Image(
                            imageVector = Icons.Default.PictureAsPdf,
                            modifier = Modifier.size(48.dp),
                            contentDescription = "PDF Thumbnail"
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier.padding(top = 4.dp).then(Modifier).offset(x = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives the title all the row width left beside the 24 dp button, and
            // longer titles are cut after two lines with an ellipsis.
            Text(
                modifier = Modifier
                    .weight(weight = 1.0f, fill = true)
                    .then(Modifier)
                    .padding(end = 4.dp),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                text = document.title
            )
            IconButton(
                onClick = {
                    onMoreClick()
                },
                modifier = Modifier.then(Modifier).width(24.dp),
                content = {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        modifier = Modifier,
                        contentDescription = stringResource(
                            id = R.string.delete
                        )
                    )
                }
            )
        }

    }
}
