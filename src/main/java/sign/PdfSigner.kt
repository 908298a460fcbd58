/*
 * Turns the SDK parameters and the on-screen signature widget into a SignConfig, then uses that
 * config to sign the PDF. buildParams has to run first. It fills a WidgetPlacement with page
 * coordinates and a 1-based page number, and it attaches the biometric data. signDocument reads
 * these back, converts the page to 0-based, adds the license, certificate, timestamp and text
 * settings, and passes one SignRequest to the signer. isWidgetOnPage and isOffsetVisible check
 * whether a rectangle, given in PDFView screen coordinates, lies within a single page.
 * resolveDisplayName picks a name for the document.
 */
package sign

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF
import android.location.Location
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.util.SizeF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.widget.ConstraintLayout
import model.BiometricInfo
import model.ImageFormat
import model.PdfPermission
import model.SignConfig
import model.WidgetPlacement
import model.WidgetText
import app.pdfsign.PdfSigner as DocumentSigner
import biodata.EssBiometric
import biodata.EssCertificate
import biodata.LicenseValidator
import biodata.SignRequest
import biodata.SignatureAdvanced
import biodata.SignatureCustomText
import com.symedor.pdfium.pdfviewer.PDFView
import com.symedor.signplysdk.R
import com.symedor.signplysdk.data.BiometricData
import com.symedor.signplysdk.data.CoordinatesESS
import com.symedor.signplysdk.data.RectFPage
import com.symedor.signplysdk.data.SignplySDKInvalidLicenseException
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.data.SignplySDKSignPDFException
import com.symedor.signplysdk.data.SignplySDKWidgetType
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import com.symedor.signplysdk.presentation.view.SignatureView
import license.LicenseTracker
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.EnumSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Holds no state: every function reads only the PDFView, views and parameters passed to it, so
 * calls don't affect one another.
 */
object PdfSigner {

    /**
     * Builds the placement in one of three ways. Manual maps the widget's screen rectangle to page
     * points. Fixed copies the caller's values. Float puts the widget at the first match of a
     * search text. Only placement and biometric info are stored on the returned config.
     */
    fun buildParams(
        signplySDKParams: SignplySDKParams, pdfView: PDFView, myLocation: Location?,
        signatureView: SignatureView, signatureWidgetLayout: ConstraintLayout,
        signatureImageBytes: ByteArray?, widgetPadding: Int, context: SignplySDKLauncher
    ): SignConfig {
        val signConfig = SignConfig()
        val widgetPlacement = WidgetPlacement()
        val biometricInfo = BiometricInfo()
        val authorName = signplySDKParams.fileProperties.author
        val signingReason = signplySDKParams.fileProperties.reason
        val signingLocation = signplySDKParams.fileProperties.location
        val signingContact = signplySDKParams.fileProperties.contact
        val permissions: EnumSet<PdfPermission> = EnumSet.of(PdfPermission.EnableAll)
        val passwordToOpen = signplySDKParams.fileProperties.password

        // The guard leaves texts at its default when the caller's list is null or empty, rather
        // than setting an empty list.
        if (!signplySDKParams.widget.widgetCustomText.isNullOrEmpty()) {
            widgetPlacement.texts = signplySDKParams.widget.widgetCustomText?.map {
                val res = WidgetText()
                res.fontSize = it.fontSize
                res.text = it.text
                res
            }
        }
        // The image bytes are stored for every widget type. signDocument reads them both for the
        // request and for the optional .jpg copy.
        widgetPlacement.widgetImageData = signatureImageBytes
        // Positions widget
        if (signplySDKParams.widget.widgetType == SignplySDKWidgetType.Manual) {
            // Manual: convert the widget's on-screen rectangle to page coordinates
            val pdfFile = pdfView.pdfFile
            // Padding is removed from both sides, so only the inner signature area is mapped. For
            // example, a layout 300 wide with padding 10 gives w = 280 and startX = layout x + 10.
            val w = (signatureWidgetLayout.width - widgetPadding * 2).toFloat()
            val h = (signatureWidgetLayout.height - widgetPadding * 2).toFloat()
            val startX: Float = signatureWidgetLayout.x + widgetPadding
            val startY: Float = signatureWidgetLayout.y + widgetPadding
            // Subtracting the view's current offset moves the widget into scrolled document
            // coordinates. Screen y grows downward, so the bottom edge is top + h and
            // widgetTopRightY returns to the top. For example, yOffset -1000, startY 200 and h 100
            // give bottom 1300 and top 1200.
            val widgetBottomLeftX: Float = -pdfView.currentXOffset + startX
            val widgetBottomLeftY: Float = (-pdfView.currentYOffset + startY) + h
            val widgetBottomRightX: Float = (-pdfView.currentXOffset + startX) + w
            val widgetTopRightY: Float = widgetBottomLeftY - h
            // The page is chosen by the widget's bottom edge, so a widget straddling two pages is
            // assigned to the lower one.
            val pageIndex: Int =
                pdfFile.getPageAtOffset(widgetBottomLeftY, pdfView.zoom)
            val pageSize: SizeF = pdfFile.getScaledPageSize(pageIndex, pdfView.zoom)
            // These are the page's offsets in both axes at the current zoom, rounded. They let
            // mapDeviceCoordsToPage subtract where this page starts inside the document.
            val pageOffsetX: Int =
                pdfFile.getSecondaryPageOffset(pageIndex, pdfView.zoom).roundToInt()
            val pageOffsetY: Int =
                pdfFile.getPageOffset(pageIndex, pdfView.zoom).roundToInt()
            val pageRotation: Int = pdfFile.getPageRotation(pageIndex)
            val pageWidth: Float = pageSize.width
            val pageHeight: Float = pageSize.height
            // Both corners are first mapped with rotation argument 0. Width and height are later
            // taken as topRight minus bottomLeft, so a positive height needs the mapped top edge
            // to have the larger y.
            var bottomLeftCoord: PointF = pdfFile.mapDeviceCoordsToPage(
                pageIndex, pageOffsetX, pageOffsetY, pageWidth.roundToInt(), pageHeight.roundToInt(), 0,
                widgetBottomLeftX.roundToInt(),
                widgetBottomLeftY.roundToInt()
            )
            var topRightCoord: PointF = pdfFile.mapDeviceCoordsToPage(
                pageIndex, pageOffsetX, pageOffsetY, pageWidth.roundToInt(), pageHeight.roundToInt(), 0,
                widgetBottomRightX.roundToInt(), widgetTopRightY.roundToInt()
            )
            // Compute coordinates for each page rotation
            if (pageRotation == 1) {
                val pageSizePoint = pdfView.pdfFile.getPageSizePoint(pageIndex)
                bottomLeftCoord.set(
                    bottomLeftCoord.y,
                    pageSizePoint.height() - bottomLeftCoord.x
                )
                topRightCoord.set(
                    topRightCoord.y,
                    pageSizePoint.height() - topRightCoord.x
                )
            }
            // Rotation value 2 is not derived from the earlier result. Both corners are mapped
            // again with rotation argument 2.
            if (pageRotation == 2) {
                bottomLeftCoord = pdfFile.mapDeviceCoordsToPage(
                    pageIndex,
                    pageOffsetX,
                    pageOffsetY,
                    Math.round(pageWidth),
                    pageHeight.roundToInt(),
                    2,
                    widgetBottomLeftX.roundToInt(),
                    widgetBottomLeftY.roundToInt()
                )
                topRightCoord = pdfFile.mapDeviceCoordsToPage(
                    pageIndex,
                    pageOffsetX,
                    pageOffsetY,
                    pageWidth.roundToInt(),
                    pageHeight.roundToInt(),
                    2,
                    widgetBottomRightX.roundToInt(),
                    widgetTopRightY.roundToInt()
                )
            }
            // For rotation value 3, new x = page width − y and new y = old x. For example, (100,
            // 50) on a page 400 wide becomes (350, 100).
            if (pageRotation == 3) {
                val pageSizePoint = pdfView.pdfFile.getPageSizePoint(pageIndex)
                bottomLeftCoord.set(
                    pageSizePoint.width() - bottomLeftCoord.y,
                    bottomLeftCoord.x
                )
                topRightCoord.set(
                    pageSizePoint.width() - topRightCoord.y,
                    topRightCoord.x
                )
            }

            // Create CordsESS
            val width = (topRightCoord.x - bottomLeftCoord.x).roundToInt()
            val height = (topRightCoord.y - bottomLeftCoord.y).roundToInt()
            val coordinates = CoordinatesESS(
                bottomLeftCoord.x.roundToInt(),
                bottomLeftCoord.y.roundToInt(),
                width,
                height,
                pageIndex
            )
            widgetPlacement.x = coordinates.x
            widgetPlacement.y = coordinates.y
            widgetPlacement.width = coordinates.width
            widgetPlacement.height = coordinates.height
            // CoordinatesESS keeps the 0-based index from getPageAtOffset. The placement stores it
            // 1-based, and signDocument subtracts 1 again.
            widgetPlacement.page = coordinates.page + 1
        } else if (signplySDKParams.widget.widgetType == SignplySDKWidgetType.Fixed) {
            // Uses the caller's values directly. Missing x or y fall back to 0, and a missing page
            // falls back to 1, which is 1-based like the Manual branch.
            widgetPlacement.height = signplySDKParams.widget.widgetHeight
            widgetPlacement.width = signplySDKParams.widget.widgetWidth
            widgetPlacement.x = signplySDKParams.widget.widgetFixedX ?: 0
            widgetPlacement.y = signplySDKParams.widget.widgetFixedY ?: 0
            widgetPlacement.page = signplySDKParams.widget.widgetFixedPage ?: 1
        } else if (signplySDKParams.widget.widgetType == SignplySDKWidgetType.Float) {
            // Pages are searched in order and the loop stops at the first match. If there is no
            // search text or no page matches, rect stays null and the placement keeps its default
            // values.
            var rect: RectFPage? = null
            val widgetFloatText = signplySDKParams.widget.widgetFloatText
            if (widgetFloatText != null) {
                val pages = pdfView.pdfFile.pagesCount
                for (page in 0 until pages) {
                    // Each page gets its own search context, which is prepared, asked for one
                    // result, then stopped. Only the first hit on a page is considered.
                    val ctx = pdfView.pdfFile.newPageSearch(page, widgetFloatText, true, true)
                    ctx.prepareSearch()
                    val r: RectF? = ctx.searchNext()
                    ctx.stopSearch()
                    if (r != null) {
                        rect = RectFPage(r, page)
                        break
                    }
                }
            }
            if (rect != null) {
                widgetPlacement.width = signplySDKParams.widget.widgetWidth
                widgetPlacement.height = signplySDKParams.widget.widgetHeight
                // x is the match's left edge plus the optional gap. y is the match's bottom minus
                // the widget height, plus the gap. For example, bottom 700, height 100 and no gap
                // give y = 600.
                widgetPlacement.x = rect.rectF.left.roundToInt() + (signplySDKParams.widget.widgetFloatGapX ?: 0)
                widgetPlacement.y = (rect.rectF.bottom - widgetPlacement.height).roundToInt() + (signplySDKParams.widget.widgetFloatGapY ?: 0)
                widgetPlacement.page = rect.indexPage + 1
            }
        } else if (signplySDKParams.widget.widgetType == SignplySDKWidgetType.Field) {
            val fieldName = signplySDKParams.widget.widgetFieldFieldName
        }
        val signAllPages = signplySDKParams.widget.isSignOnAllPages
        signConfig.placement = widgetPlacement
        // TSP
        if (signplySDKParams.tsp.tspActivate) {
            val tspURL = signplySDKParams.tsp.tspURL
            val tspUser = signplySDKParams.tsp.tspUser
            val tspPassword = signplySDKParams.tsp.tspPassword
        }
        val enableLTV = signplySDKParams.certificate.ltv
        // The source document is opened from the path URI and handed to BiometricData.get along
        // with the signature view, location and app version name.
        val inputStream = context.contentResolver.openInputStream(Uri.parse(signplySDKParams.fileProperties.path))
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val biometricData = BiometricData.get(signatureView, myLocation, inputStream, versionName)
        // Whatever BiometricData.get returns is stored as the raw biometric data. signDocument
        // later wraps it in EssBiometric.
        biometricInfo.rawData = biometricData
        if (signplySDKParams.certificate.encKeyB64 != null) {
            val encKeyB64 = signplySDKParams.certificate.encKeyB64
        }
        signConfig.biometricInfo = biometricInfo
        return signConfig
    }
    /**
     * A name the caller supplies wins. Otherwise the content provider's DISPLAY_NAME from the
     * first row is used. A null cursor, or any exception (for example an empty cursor or a missing
     * column), falls through to the R.string.document resource.
     */
    fun resolveDisplayName(
        displayName: String?, uri: Uri, context: Context
    ): String {
        if (displayName != null) return displayName
        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                return cursor.getString(nameIndex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return context.getString(R.string.document)
    }

    /**
     * Uses the same screen-to-document offset as the Manual branch of buildParams, with the same
     * padding. Only vertical placement is checked.
     */
    fun isWidgetOnPage(
        signatureWidgetLayout: ConstraintLayout, pdfView: PDFView, widgetPadding: Int
    ): Boolean {
        val pdfFile = pdfView.pdfFile
        val h = (signatureWidgetLayout.height - widgetPadding * 2).toFloat()
        val screenCoordsY: Float = signatureWidgetLayout.y + widgetPadding
        val screenCoordsY_top: Float = -pdfView.currentYOffset + screenCoordsY
        val screenCoordsY_bottom: Float = (-pdfView.currentYOffset + screenCoordsY) + h
        // With a single page, yOffset is the bottom edge modulo the scaled page height. For
        // example, height 1000 and bottom 1250 give 250. The result is true only when that
        // remainder is at least h, so the top edge stays on the same page band.
        if (pdfView.pageCount == 1) {
            val pageSize = pdfFile.getScaledPageSize(pdfFile.getPageAtOffsetReal(screenCoordsY_bottom, pdfView.zoom), pdfView.zoom)
            val yOffset = (screenCoordsY_bottom - pageSize.height * (screenCoordsY_bottom / pageSize.height).toInt()).toInt()
            // This rejects a bottom edge more than h past the page end. For example, with height
            // 1000 and h 100, a bottom of 1150 is refused, while 1050 reaches the yOffset check,
            // gives 50 < 100, and also fails.
            if (screenCoordsY_bottom > pageSize.height + h) {
                return false
            }
            return yOffset >= h
        } else {
            // With several pages, both edges must resolve to the same page. A -1 from
            // getPageAtOffsetReal on either edge means that edge is not on a page.
            val pageIndex_top: Int = pdfFile.getPageAtOffsetReal(screenCoordsY_top, pdfView.zoom)
            val pageIndex_bottom: Int = pdfFile.getPageAtOffsetReal(screenCoordsY_bottom, pdfView.zoom)
            return if (pageIndex_top == -1 || pageIndex_bottom == -1) {
                false
            } else if (pageIndex_top != pageIndex_bottom) {
                false
            } else {
                true
            }
        }
    }

    /**
     * The same test as isWidgetOnPage for a Compose size and offset. No padding is removed, and
     * the height comes straight from the IntSize.
     */
    fun isOffsetVisible(
        size: IntSize, targetOffset: Offset, pdfView: PDFView
    ): Boolean {
        val pdfFile = pdfView.pdfFile
        val h = size.height.toFloat()
        val screenCoordsY = targetOffset.y
        val screenCoordsY_top = -pdfView.currentYOffset + screenCoordsY
        val screenCoordsY_bottom = (-pdfView.currentYOffset + screenCoordsY) + h
        if (pdfView.pageCount == 1) {
            val pageIndex = pdfFile.getPageAtOffsetReal(screenCoordsY_bottom, pdfView.zoom)
            val pageSize = pdfFile.getScaledPageSize(pageIndex, pdfView.zoom)
            val yOffset = (screenCoordsY_bottom - pageSize.height * (screenCoordsY_bottom / pageSize.height).toInt()).toInt()
            if (screenCoordsY_bottom > pageSize.height + h) {
                return false
            }
            return yOffset >= size.height
        } else {
            val pageIndex_top: Int = pdfFile.getPageAtOffsetReal(screenCoordsY_top, pdfView.zoom)
            val pageIndex_bottom: Int = pdfFile.getPageAtOffsetReal(screenCoordsY_bottom, pdfView.zoom)
            return if (pageIndex_top == -1 || pageIndex_bottom == -1) {
                false
            } else pageIndex_top == pageIndex_bottom
        }
    }

    /**
     * Steps run in this order: license check, output file choice, certificate selection, then
     * building the request. The sign call runs on the IO dispatcher, and the output length is
     * checked afterward. Signature logging and the optional image copy happen only after a
     * non-empty output.
     */
    suspend fun signDocument(
        param: SignplySDKParams, activity: SignplySDKLauncher, signConfig: SignConfig, certificates: Array<X509Certificate>?, privateKey: PrivateKey?
    ): Pair<Uri, Uri?> {
        var name: String
        var company: String
        val licenseValidator = LicenseValidator()
        val lambdaLicense = licenseValidator.validateLicense(param.license, activity.packageName)
        val mResult = lambdaLicense.result
        // Status 1 means the license is valid
        if (mResult != 1) {
            // Every status other than 1 throws, so name and company are always assigned before the
            // request is built.
            when (mResult) {
                2 -> throw SignplySDKInvalidLicenseException("Corrupted license")
                3 -> throw SignplySDKInvalidLicenseException("Expired license")
                5 -> throw SignplySDKInvalidLicenseException("Bad package name license")
                else -> throw SignplySDKInvalidLicenseException("Invalid license")
            }
        } else {
            name = lambdaLicense.user
            company = lambdaLicense.company
        }
        val saveOnPrivateStorage = param.commonProperties.saveOnPrivateStorage
        val originalOutputFileName = param.fileProperties.signedName
        // Output goes to the app's external files directory, or to internal filesDir when
        // saveOnPrivateStorage is set.
        var dir: File? = activity.getExternalFilesDir(null)
        if (saveOnPrivateStorage) {
            dir = activity.filesDir
        }
        // We search if the file name finishes with a number e.g: test(2).pdf
        var searchFileName = originalOutputFileName
        // A trailing "(1).pdf" through "(10).pdf" is removed so numbering restarts from the base
        // name. For example, "test(2).pdf" becomes "test.pdf".
        for (i in 1..10) {
            if (originalOutputFileName.lowercase().endsWith("($i).pdf")) {
                searchFileName = originalOutputFileName.replace("($i).pdf", ".pdf")
            }
        }
        var outputFile = File(dir, searchFileName)
        val rawFileName = outputFile.nameWithoutExtension
        var number = 1
        // If test.pdf exists, test(1).pdf, test(2).pdf and so on are tried, and the first free
        // name is used. The extension is always written as .pdf.
        while (outputFile.exists()) {
            outputFile = File(dir, "$rawFileName($number).pdf")
            number++
        }
        outputFile.delete()
        val signCertP12B64 = param.certificate.signCertP12B64
        val signCertPassword = param.certificate.signCertPassword

        var eCert: EssCertificate = EssCertificate()
        // A certificate chain with a private key takes priority. Next comes the base64 PKCS#12
        // bundle with its password. With neither, an empty EssCertificate is passed.
        if (certificates != null && certificates.isNotEmpty() && privateKey != null) {
            eCert = EssCertificate(userCertificate = certificates, userCertificatePrivateKey = privateKey)
        } else if(signCertP12B64 != null) {
            val certificateBytes = Base64.decode(signCertP12B64, Base64.DEFAULT)
            eCert = EssCertificate(signingCertificate = certificateBytes, signingCertificatePassword = signCertPassword)
        }
        // The biometric data is encrypted for the caller's certificate when it gives one.
        eCert.biometricDataEncryptionCertificate = param.certificate.encKeyB64?.let { Base64.decode(it, Base64.DEFAULT) }

        // Texts
        val texts = param.widget.widgetCustomText?.map {
            SignatureCustomText(it.text, it.fontSize.toDouble())
        } ?: listOf()

        val advanced = SignatureAdvanced(
            param.tsp.tspActivate,
            param.tsp.tspURL,
            param.tsp.tspUser,
            param.tsp.tspPassword,
            param.certificate.ltv)

        // Only the Field widget type names an existing empty signature field. All other types pass
        // null.
        val fieldName = if (param.widget.widgetType == SignplySDKWidgetType.Field) param.widget.widgetFieldFieldName else null
        val inputUri = Uri.parse(param.fileProperties.path)
        val outputUri = Uri.fromFile(outputFile)
        val documentPassword = param.fileProperties.password
        val imageData = signConfig.placement.widgetImageData
        val signatureImageType = ImageFormat.JPEG
        // The 1-based page from buildParams is turned back into an index. For example, page 1
        // becomes 0.
        val pageIndex = signConfig.placement.page - 1
        val widgetHeight = signConfig.placement.height
        val widgetWidth = signConfig.placement.width
        val widgetOffsetX = signConfig.placement.x
        val widgetOffsetY = signConfig.placement.y
        val signOnAllPages = param.widget.isSignOnAllPages
        val biometric = EssBiometric(bioData = signConfig.biometricInfo)
        // Author and reason default to empty strings, while contact and location are passed
        // through as they are.
        val authorName = param.fileProperties.author ?: ""
        val reason = param.fileProperties.reason ?: ""
        val contactInfo = param.fileProperties.contact
        val location = param.fileProperties.location

        val request: SignRequest = SignRequest(
            inputUri = inputUri, outputUri = outputUri, reason = reason, location = location,
            contactInfo =  contactInfo, authorName = authorName, documentPassword = documentPassword,
            signatureImage = imageData, signatureImageType = signatureImageType, widgetHeight = widgetHeight,
            widgetWidth = widgetWidth, widgetOffsetX = widgetOffsetX, widgetOffsetY = widgetOffsetY,
            widgetIndexPage = pageIndex, emptySignatureFieldName = fieldName, showOnAllPages = signOnAllPages,
            customText = texts, biometric = biometric, advanced = advanced, certificate = eCert,
            licenseUser = name, licenseCompany = company
        )

        val pdfSigner = DocumentSigner(activity, request)
        // The caller suspends until signing finishes on the IO dispatcher. Only then is the output
        // file inspected.
        withContext(Dispatchers.IO) {
            pdfSigner.sign()
        }
        // Signed doc
        if (outputFile.length() == 0L) {
            throw SignplySDKSignPDFException("It was not possible to sign the document")
        } else {
            // Signature Log
            LicenseTracker.track(param.license, activity, param.commonProperties.reference)
            // Signature image
            var signatureImageFile: Uri? = null
            if (param.commonProperties.saveSignatureImage) {
                // The image is saved next to the PDF with the same base name and a .jpg extension.
                val img =
                    File(outputFile.parentFile, outputFile.nameWithoutExtension + ".jpg")
                // Missing image data becomes an empty array. Without a positive width and height,
                // the bytes are written unchanged. Any Throwable from decoding, scaling or
                // compressing is caught and leaves the original bytes.
                var jpgImageBytes = signConfig.placement.widgetImageData ?: ByteArray(0)
                val outputImageWidth = param.commonProperties.signatureImageWidth
                val outputImageHeight = param.commonProperties.signatureImageHeight
                try {
                    var bitmap = BitmapFactory.decodeByteArray(
                        jpgImageBytes,
                        0,
                        jpgImageBytes.size
                    )
                    if (outputImageHeight > 0 && outputImageWidth > 0) {
                        bitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            outputImageWidth,
                            outputImageHeight,
                            true
                        )
                        val stream = ByteArrayOutputStream()
                        // The scaled bitmap is re-encoded as JPEG at quality 100 before it
                        // replaces the original bytes.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        val byteArray = stream.toByteArray()
                        if (byteArray != null) {
                            jpgImageBytes = byteArray
                        }
                    }
                } catch (thr: Throwable) {
                    thr.printStackTrace()
                }
                img.writeBytes(jpgImageBytes)
                signatureImageFile = Uri.fromFile(img)
            }
            // return values
            return Pair(Uri.fromFile(outputFile), signatureImageFile)
        }
    }
}
