/*
 * Builds the launcher screen around one PDF viewer that loads the launcher's file and sends load
 * errors to the launcher's error listener. Launcher events are collected while the screen is
 * shown, and the top bar, floating button and content are drawn from the view model state.
 */
package app.pin

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.ui.theme.AppTheme
import com.symedor.pdfium.pdfviewer.PDFView
import com.symedor.pdfium.pdfviewer.scroll.DefaultScrollHandle
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

@Composable
fun LauncherScaffold(
  launcher: SignplySdkDniLauncher
) {
  // Each new state value recomposes this function, and the fresh state goes to the floating button
  // and the content.
  val state by launcher.viewModel.state.collectAsState()

  // Remembering the viewer means the document is built and loaded once per composition, not on
  // every recomposition.
  val pdfView = remember {
    PDFView(launcher, null).apply {
      setBackgroundColor(Color.LightGray.toArgb())
      fromUri(launcher.fileUri)
        .enableAnnotationRendering(true)
        .spacing(1)
        .scrollHandle(DefaultScrollHandle(this.context))
        .onError(SignplySdkDniErrorListener(launcher))
        .load()
    }
  }

  // Runs on every recomposition but stores the same remembered viewer each time.
  launcher.pdfView = pdfView

  // The constant key starts the collector once and cancels it when the screen leaves composition.
  LaunchedEffect(true) {
    EventCollector(launcher).collect()
  }

  AppTheme {
    Surface(
      modifier = Modifier.fillMaxSize(),
      color = MaterialTheme.colorScheme.background
    ) {
      Scaffold(
        topBar = { TopAppBarContentLambda(launcher)() },
        floatingActionButton = { ExtendedFabLambda(launcher, state)() },
        content = { LauncherContent(launcher, state, it) }
      )
    }
  }
}
