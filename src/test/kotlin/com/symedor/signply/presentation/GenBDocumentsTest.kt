/*
 * Drives the AppCompat shell (MainActivity) through Robolectric against the in-process backend in
 * AppStart. It covers local PDFs, folder-based pending PDFs, server-pushed pending documents, the
 * linking preference screens and remote signing requests. Each test seeds state first: files,
 * MyPreferences values, backend records or an AuthState. It then starts the shell through
 * startShell, which marks onboarding done and replays the intent OnBoardingActivity sends. Signing
 * itself is never run: the test reads the SDK intent the shell starts and feeds back a result
 * through receiveResult. Backend replies arrive on other threads, so assertions on them go through
 * waitFor. The sign-in state is cleared after each test.
 */
package com.symedor.signply.presentation

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.billing.BillingFragment
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.presentation.onboarding.OnBoardingActivity
import com.symedor.signply.repository.user.AuthStateManager
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplypscsdk.model.PSCCreateItem
import com.symedor.signplypscsdk.model.PSCRecipient
import com.symedor.signplysdk.data.SignplySDKInvalidLicenseException
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The AppCompat shell's document screens: local, server pending and remote signing requests. */
@RunWith(RobolectricTestRunner::class)
class GenBDocumentsTest {

    /**
     * Used both to pick storage directories and to build MyPreferences, which the shell reads from
     * the same application context.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = MyPreferences(context)
    /**
     * A minimal one-page PDF (a catalog, a pages tree and one A4-sized page) so the shell accepts
     * the files as PDFs. Several tests compare received bytes against this exact text.
     */
    private val pdfText = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
        "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n" +
        "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n"

    /** The sign-in state is kept by a process-wide singleton: the next test starts signed out. */
    @After
    fun signOut() {
        AuthStateManager.getInstance(context).replace(AuthState())
    }

    /**
     * Creates missing parent directories first, so nested paths such as "Signply/pending" or
     * "out/order.pdf" can be written in one call. Returns the file.
     */
    private fun pdf(dir: File, name: String) = File(dir, name).apply { parentFile?.mkdirs(); writeText(pdfText) }

    /** Runs the main looper until [done] holds; the backend answers on other threads. */
    private fun waitFor(done: () -> Boolean) {
        // Unlike FragmentHost.waitFor, this checks the condition before idling the looper, so a
        // condition that already holds returns at once. It allows a budget of 60 seconds, polling
        // every 20 ms.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Onboarding done: the onboarding screen hands over to the shell, started by the intent it sends. */
    private fun startShell(): MainActivity {
        // Evaluated only for its effect of setting up the backend before the shell first talks to
        // it.
        AppStart.backend
        AppStart.forgetFileProviderRoots()
        // Without this flag OnBoardingActivity would not start the shell, and nextStartedActivity
        // below would be null.
        prefs.setOnBoardingLaunched()
        val onBoarding = Robolectric.buildActivity(OnBoardingActivity::class.java).create().get()
        var shell: MainActivity? = null
        // The intent is the one OnBoardingActivity started during create(), so the shell starts
        // with whatever extras onboarding sets.
        ActivityScenario.launch<MainActivity>(shadowOf(onBoarding).nextStartedActivity).onActivity { shell = it }
        // Idling lets the shell's posted work run, such as menu creation and the first list loads,
        // before callers query its views.
        shadowOf(Looper.getMainLooper()).idle()
        return shell!!
    }

    /**
     * A RecyclerView off screen has no view holders. Measuring and laying it out at 1080x1920
     * creates the rows, so findViewHolderForAdapterPosition returns one for the given position
     * instead of null.
     */
    private fun row(list: RecyclerView, position: Int = 0): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theShellListsAndSearchesTheDevicesPdfsAndATapOpensTheSigningScreen() {
        pdf(context.getExternalFilesDir(null)!!, "lease contract.pdf")
        pdf(context.getExternalFilesDir(null)!!, "invoice.pdf")
        // The text file shares the folder with the two PDFs, so the count of 2 awaited below shows
        // that only PDFs are listed.
        File(context.getExternalFilesDir(null), "notes.txt").writeText("not a PDF")
        val shell = startShell()
        assertEquals(context.getString(R.string.local_documents), shell.title)
        val list = shell.findViewById<RecyclerView>(R.id.documentsRecyclerView)
        waitFor { list.adapter!!.itemCount == 2 }
        (shadowOf(shell).optionsMenu.findItem(R.id.action_search).actionView as SearchView).setQuery("LEASE", false)
        waitFor { list.adapter!!.itemCount == 1 }
        val row = row(list)
        // The row shows the name without the ".pdf" extension.
        assertEquals("lease contract", row.findViewById<TextView>(R.id.text_name).text)

        row.performClick()
        val sdk = shadowOf(shell).nextStartedActivity
        assertEquals(SignplySDKLauncher::class.java.name, sdk.component?.className)
        // The shell passes the file to the SDK as a serialized SignplySDKParams under this extra
        // key. The space in the name appears percent-encoded as %20 in its path.
        val params = sdk.getSerializableExtra("signplySDKParams") as SignplySDKParams
        assertTrue(params.fileProperties.path.endsWith("lease%20contract.pdf"))
    }

    @Test
    fun theMonthlyLimitOpensTheBillingDialogUnlessSubscribed() {
        pdf(context.getExternalFilesDir(null)!!, "invoice.pdf")
        // After 149 recorded face-to-face signatures a tap still opens the SDK, as the first click
        // checks. The single increase at 263 brings the count to 150, and from then on the tap
        // shows the billing dialog instead.
        repeat(149) { prefs.increaseFaceToFaceAcumSignatures() }
        val shell = startShell()
        val list = shell.findViewById<RecyclerView>(R.id.documentsRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }

        row(list).performClick()
        assertEquals(SignplySDKLauncher::class.java.name, shadowOf(shell).nextStartedActivity.component?.className)

        prefs.increaseFaceToFaceAcumSignatures()
        row(list).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shell.supportFragmentManager.findFragmentByTag("billing_dialog") is BillingFragment)
        // nextStartedActivity is consumed on read, so null here means the limited tap started
        // nothing, not a leftover intent from the first tap.
        assertNull(shadowOf(shell).nextStartedActivity)

        // A subscribed user bypasses the monthly count, so the same 150 signatures no longer block
        // the SDK.
        prefs.updateUserSubscription(true)
        row(list).performClick()
        assertEquals(SignplySDKLauncher::class.java.name, shadowOf(shell).nextStartedActivity.component?.className)
    }

    @Test
    fun aConfiguredFolderListsItsPendingPdfsAndASignedOneMovesToTheSignedFolder() {
        // Adds a shadow external storage directory and grants MANAGE_EXTERNAL_STORAGE, so the
        // custom folders below the storage root can be read and written.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage")
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val root = Environment.getExternalStorageDirectory()
        // Relative folder paths saved in the preferences are resolved against the storage root.
        // The PDF is therefore placed under root/Signply/pending to be listed.
        val pending = pdf(File(root, "Signply/pending"), "order.pdf")
        prefs.saveCustomDocumentsFolderActivate(true)
        prefs.saveCustomPendingDocumentsRelativeFolderPath("Signply/pending")
        prefs.saveCustomSignedDocumentsRelativeFolderPath("Signply/signed")
        val shell = startShell()
        val list = shell.findViewById<RecyclerView>(R.id.documentsRecyclerViewSP)
        waitFor { list.adapter!!.itemCount == 1 }

        row(list).performClick()
        val sdk = shadowOf(shell).nextStartedActivity
        assertEquals(SignplySDKLauncher::class.java.name, sdk.component?.className)
        // Feeds back the SDK's result as the signed file's Uri. A successful result makes the
        // shell move the document to the signed folder, delete the pending one and switch to the
        // second tab.
        shadowOf(shell).receiveResult(sdk, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf(context.cacheDir, "out/order.pdf"))))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(File(root, "Signply/signed/order.pdf").exists())
        assertTrue(!pending.exists())
        assertEquals(1, shell.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
        // The list is polled until its single row is the signed "order", since the reload after
        // the move is asynchronous.
        waitFor { list.adapter!!.itemCount == 1 && row(list).findViewById<TextView>(R.id.text_name).text == "order" }
        // A signed folder document counts toward the monthly face-to-face total, which started at
        // 0 here.
        assertEquals(1, prefs.getFaceToFaceAcumSignaturesThisMonth())
    }

    @Test
    fun aSignedPendingPdfReplacesASignedCopyOfTheSameName() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage")
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val root = Environment.getExternalStorageDirectory()
        pdf(File(root, "Signply/pending"), "order.pdf")
        // A different, earlier file already exists at the target name. It must be replaced by the
        // signed output, not kept or renamed alongside it.
        val earlier = File(root, "Signply/signed/order.pdf").apply { parentFile?.mkdirs(); writeText("earlier") }
        prefs.saveCustomDocumentsFolderActivate(true)
        prefs.saveCustomPendingDocumentsRelativeFolderPath("Signply/pending")
        prefs.saveCustomSignedDocumentsRelativeFolderPath("Signply/signed")
        val shell = startShell()
        val list = shell.findViewById<RecyclerView>(R.id.documentsRecyclerViewSP)
        waitFor { list.adapter!!.itemCount == 1 }

        row(list).performClick()
        val sdk = shadowOf(shell).nextStartedActivity
        shadowOf(shell).receiveResult(sdk, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf(context.cacheDir, "out/order.pdf"))))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(pdfText, earlier.readText())
    }

    /** Links this device to the pending documents service as the QR code's session would. */
    private fun linkDevice(url: String, session: String): String {
        // The POST body carries the session id that openDeviceSession returned, as the QR code
        // would. The server answers with JSON whose idDevice is the linked device's id.
        val connection = URL("$url/menos/device/new").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use {
            it.write("""{"idReceiver":"tablet","alias":"Front desk","options":{"sessionId":"$session"}}""".toByteArray())
        }
        return JSONObject(connection.inputStream.bufferedReader().readText()).getString("idDevice")
    }

    /** A device linked with one document waiting on the server; the shell lists it. */
    private fun shellWithPendingDocument(name: String): Triple<MainActivity, RecyclerView, String> {
        val server = AppStart.backend.pending()
        // The trailing slash is trimmed so the concatenated paths in linkDevice do not get a
        // double slash.
        val url = AppStart.backend.url().trimEnd('/')
        val device = linkDevice(url, server.openDeviceSession("Front desk"))
        val id = server.sendToDevice(device, name, pdfText.toByteArray(), false)
        // The saved URL, device id and alias are what the shell reads to fetch this device's
        // pending documents. Without them the pending list stays empty.
        prefs.saveSignFromAppDeviceURL(url)
        prefs.saveSignFromAppDeviceUUID(device)
        prefs.saveSignFromAppDeviceAlias("Front desk")
        val shell = startShell()
        val list = shell.findViewById<RecyclerView>(R.id.pendingDocumentsRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        // Returns the server's id for the document, so tests can read its state and reason after
        // acting on it.
        return Triple(shell, list, id)
    }

    @Test
    fun pendingDocumentsComeFromTheServerAndASignedOneIsSentBack() {
        val (shell, list, id) = shellWithPendingDocument("delivery note.pdf")
        val server = AppStart.backend.pending()
        assertEquals(context.getString(R.string.pending_documents), shell.title)
        val row = row(list)
        assertEquals("delivery note", row.findViewById<TextView>(R.id.text_name).text)

        row.performClick()
        val sdk = shadowOf(shell).nextStartedActivity
        // Only documents from the server are opened with a reject option, since rejecting has to
        // be reported back to the server.
        assertTrue((sdk.getSerializableExtra("signplySDKParams") as SignplySDKParams).extra.showReject)
        val signed = pdf(context.cacheDir, "signed/delivery note.pdf")
        shadowOf(shell).receiveResult(sdk, Activity.RESULT_OK, Intent().setData(Uri.fromFile(signed)))
        // Sending back the signed file happens on another thread. The server record turns to
        // "signed" and holds the uploaded bytes, compared below with the PDF text.
        waitFor { server.pendingDocument(id).state == "signed" }
        assertEquals(pdfText, String(server.pendingDocument(id).signed))
    }

    @Test
    fun aPendingDocumentTheSdkFailsToSignReachesTheServerWithTheSdksReason() {
        val (shell, list, id) = shellWithPendingDocument("loan.pdf")
        row(list).performClick()
        val sdk = shadowOf(shell).nextStartedActivity
        // RESULT_FIRST_USER with a throwable extra is how a failed signing comes back. The
        // exception's message is what the server stores as the reason.
        shadowOf(shell).receiveResult(sdk, Activity.RESULT_FIRST_USER,
            Intent().putExtra("signplySDKThrowable", SignplySDKInvalidLicenseException("Invalid license")))
        waitFor { AppStart.backend.pending().pendingDocument(id).state == "error" }
        assertEquals("Invalid license", AppStart.backend.pending().pendingDocument(id).reason)
    }

    @Test
    fun aPendingDocumentRejectedWithAReasonReachesTheServerWhileTheScreenStaysOpen() {
        val (shell, list, id) = shellWithPendingDocument("consent form.pdf")
        row(list).performClick()
        val sdk = shadowOf(shell).nextStartedActivity
        // A result code of -2 with a reject_reason extra reports a rejection. The reason text
        // reaches the server unchanged.
        shadowOf(shell).receiveResult(sdk, -2, Intent().putExtra("reject_reason", "Falta la firma del tutor"))
        waitFor { AppStart.backend.pending().pendingDocument(id).state == "rejected" }
        assertEquals("Falta la firma del tutor", AppStart.backend.pending().pendingDocument(id).reason)
    }

    @Test
    fun aSwipedPendingDocumentIsDeletedOnTheServer() {
        val (_, list, id) = shellWithPendingDocument("old quote.pdf")
        // The y coordinate lies 20 px inside the first row, so all touch events hit that row.
        val y = row(list).top + 20f
        // A leftward swipe over 150 ms: down at x=1000, moves to 900 and then 100, up at 100. That
        // is 900 px of travel, far beyond the swipe threshold at the 1080-px width used by row().
        for ((t, action, x) in listOf(Triple(0L, MotionEvent.ACTION_DOWN, 1000f), Triple(50L, MotionEvent.ACTION_MOVE, 900f),
                Triple(100L, MotionEvent.ACTION_MOVE, 100f), Triple(150L, MotionEvent.ACTION_UP, 100f))) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0))
        }
        // Advances the looper clock 2 seconds so the swipe's animation and any delayed removal
        // finish before the count is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        waitFor { list.adapter!!.itemCount == 0 }
        assertEquals("Eliminado desde app", AppStart.backend.pending().pendingDocument(id).reason)
    }

    /** The preference screen the shell shows, its list laid out. */
    private fun preferences(shell: MainActivity): PreferenceFragmentCompat {
        shadowOf(Looper.getMainLooper()).idle()
        // The nav host fragment with id "fragment" holds the current destination as its primary
        // navigation fragment. Every screen reached here is a PreferenceFragmentCompat.
        val screen = shell.supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.primaryNavigationFragment
        // Preference rows are views in a RecyclerView, so the list is laid out through row()
        // before callers look up buttons inside it.
        return (screen as PreferenceFragmentCompat).also { row(it.listView) }
    }

    @Test
    fun firstStepsLeadToTheLinkingAppAndUnlinkingEndsTheDevicesPendingDocuments() {
        val (shell, _, id) = shellWithPendingDocument("leaflet.pdf")
        val nav = shell.findNavController(R.id.fragment)
        nav.navigate(R.id.firmarOnlineFirstStepsPreferenceFragment)
        preferences(shell).listView.findViewById<View>(R.id.firmaronline_first_steps_button).performClick()
        assertEquals(R.id.associateDeviceFirmarOnlinePreferenceFragment, nav.currentDestination!!.id)
        preferences(shell).listView.findViewById<View>(R.id.firmaronline_associate_device_button).performClick()
        // The associate button opens a "market:" scheme intent, which points to the linking app in
        // the store.
        assertEquals("market", shadowOf(shell).nextStartedActivity.data!!.scheme)

        nav.navigate(R.id.FirmarOnlinePreferenceFragment)
        // The same preference links or unlinks depending on the saved device. Since a device was
        // linked above, its title must read disassociate.
        val link = preferences(shell).findPreference<Preference>("preference-firmaronline-device-(dis)associate")!!
        assertEquals(context.getString(R.string.disassociate_device), link.title)
        link.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { AppStart.backend.pending().pendingDocument(id).state == "deleted" }
        assertEquals("Dispositivo desasociado", AppStart.backend.pending().pendingDocument(id).reason)
        assertFalse(prefs.isDeviceAssociatedWithSignFromApp)
    }

    @Test
    fun theFirmarOnlineScreensShowAWordOnEachButtonAndAnImage() {
        val shell = startShell()
        shell.findNavController(R.id.fragment).navigate(R.id.firmarOnlineFirstStepsPreferenceFragment)
        val firstSteps = preferences(shell).listView
        assertTrue(firstSteps.findViewById<Button>(R.id.firmaronline_first_steps_button).text.isNotBlank())
        assertTrue(firstSteps.findViewById<ImageView>(R.id.firmaronline_first_steps_image).drawable.intrinsicWidth > 0)
        firstSteps.findViewById<View>(R.id.firmaronline_first_steps_button).performClick()
        val associate = preferences(shell).listView
        assertTrue(associate.findViewById<Button>(R.id.firmaronline_associate_device_button).text.isNotBlank())
        assertTrue(associate.findViewById<Button>(R.id.firmaronline_more_info_button).text.isNotBlank())
    }

    /** Signs [account] in with credits and creates a remote request for Luis through the SDK's screen. */
    private fun createRemoteRequest(account: String): Pair<MainActivity, RecyclerView> {
        AppStart.backend.accounts().addCreditPackage(account, "P10", "Ten requests", 10, 30)
        val endpoint = Uri.parse(AppStart.backend.url())
        // The token request goes to the backend URL, used as both authorization and token
        // endpoint. The callback stores the response in AuthStateManager, which makes the shell
        // treat the account as signed in until the @After reset.
        AuthorizationService(context).performTokenRequest(TokenRequest(AuthorizationServiceConfiguration(endpoint, endpoint), account)) { r, e ->
            AuthStateManager.getInstance(context).updateAfterTokenResponse(r, e)
        }
        prefs.saveUserFullname("Pat Doe")
        prefs.saveUserEmail(account)
        val file = pdf(context.cacheDir, "offer.pdf")

        val shell = startShell()
        // Navigating with a file Uri makes the remote screen start the PSC SDK at once. Sender
        // name and email come from the preferences saved just above.
        shell.findNavController(R.id.fragment).navigate(R.id.RemoteFragment, bundleOf("uri" to Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        val sdk = shadowOf(shell).nextStartedActivity
        assertEquals(SignplySDKPSCLauncher::class.java.name, sdk.component?.className)
        assertEquals("Pat Doe", sdk.getStringExtra("senderName"))

        // Stands in for what the SDK returns: one recipient with id "r1" and no documents or
        // widgets. The other tests refer to this recipient by that id when marking it signed on
        // the backend.
        val item = PSCCreateItem(account, "Pat Doe", "Offer 2027",
            recipients = mutableListOf(PSCRecipient("r1", "Luis Gómez", "luis@example.com", actionType = 30, widgets = mutableListOf())),
            documents = mutableListOf())
        shadowOf(shell).receiveResult(sdk, Activity.RESULT_OK, Intent().putExtra("pscCreateItem", item))
        val list = shell.findViewById<RecyclerView>(R.id.pscItemsRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        return shell to list
    }

    /** Lists the account's requests again (the server moved them on) and opens the only one. */
    private fun reopenRemoteRequest(shell: MainActivity) {
        shell.findNavController(R.id.fragment).navigate(R.id.RemoteFragment)
        shadowOf(Looper.getMainLooper()).idle()
        val list = shell.findViewById<RecyclerView>(R.id.pscItemsRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        row(list).performClick()
        waitFor { shell.findViewById<View>(R.id.layout_loaded_info)?.visibility == View.VISIBLE }
    }

    @Test
    fun aRemoteRequestCreatedThroughTheSdkIsListedAndItsDetailShown() {
        val (shell, list) = createRemoteRequest("pat@example.com")
        assertEquals("Offer 2027", row(list).findViewById<TextView>(R.id.text_name).text)
        // The date text must end with the current time in the device's time format, showing the
        // request was listed with its creation time from this run.
        assertTrue(row(list).findViewById<TextView>(R.id.text_date).text.endsWith(android.text.format.DateFormat.getTimeFormat(context).format(java.util.Date())))

        row(list).performClick()
        waitFor { shell.findViewById<View>(R.id.layout_loaded_info)?.visibility == View.VISIBLE }
        assertTrue(shell.findViewById<TextView>(R.id.text_document_set_name).text.contains("Offer 2027"))
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.button_cancel).visibility)
        shell.findViewById<View>(R.id.button_show_participants).performClick()
        // The participants dialog lists one entry, the single recipient given in the created item.
        val participants = (ShadowDialog.getLatestDialog() as AlertDialog)
            .findViewById<RecyclerView>(R.id.documentset_participants_recycler_view)
        assertEquals(1, participants.adapter!!.itemCount)

        shell.findViewById<View>(R.id.button_cancel).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the cancel is confirmed the server call completes asynchronously. Once the detail
        // reloads, the resend button is hidden and the status reads cancelled.
        waitFor { shell.findViewById<View>(R.id.button_resend).visibility == View.GONE }
        assertTrue(shell.findViewById<TextView>(R.id.text_status).text.contains(context.getString(R.string.cancelled)))
    }

    @Test
    fun theParticipantsDialogShowsEachParticipantsEMailRoleAndStatus() {
        val (shell, _) = createRemoteRequest("ivo@example.com")
        // setIds returns the request ids of the account, and single() also asserts there is
        // exactly one. The recipient is then marked signed on the server before the detail is
        // reloaded.
        AppStart.backend.psc().recipientSigned(AppStart.backend.psc().setIds("ivo@example.com").single(), "r1")
        reopenRemoteRequest(shell)
        shell.findViewById<View>(R.id.button_show_participants).performClick()
        val participant = row((ShadowDialog.getLatestDialog() as AlertDialog).findViewById(R.id.documentset_participants_recycler_view))
        assertTrue(participant.findViewById<TextView>(R.id.text_email).text.endsWith("luis@example.com"))
        assertTrue(participant.findViewById<TextView>(R.id.text_role).text.endsWith(context.getString(R.string.biometric_signature)))
        assertTrue(participant.findViewById<TextView>(R.id.text_status).text.endsWith(context.getString(R.string.signed)))
    }

    @Test
    fun aRemoteRequestIsResentToWhoHasNotSigned() {
        val (shell, list) = createRemoteRequest("ana@example.com")
        row(list).performClick()
        waitFor { shell.findViewById<View>(R.id.layout_loaded_info)?.visibility == View.VISIBLE }
        shell.findViewById<View>(R.id.button_resend).performClick()
        // The confirmation is only a toast, so its text is the one visible sign that the resend
        // succeeded.
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.documentset_resended) }
    }

    @Test
    fun aFailedRemoteRequestShowsItsErrorInfo() {
        val (shell, _) = createRemoteRequest("eva@example.com")
        // The failure message is set on the server and must appear verbatim in the dialog opened
        // by the error button.
        AppStart.backend.psc().failed(AppStart.backend.psc().setIds("eva@example.com").single(), "The timestamp server did not answer")
        reopenRemoteRequest(shell)
        shell.findViewById<View>(R.id.button_show_error).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "The timestamp server did not answer" }
    }

    @Test
    fun aCompletedRemoteRequestsEvidencesAreDownloadedThenShown() {
        val (shell, _) = createRemoteRequest("max@example.com")
        val id = AppStart.backend.psc().setIds("max@example.com").single()
        AppStart.backend.psc().recipientSigned(id, "r1")
        reopenRemoteRequest(shell)
        shell.findViewById<View>(R.id.button_download_evidences).performClick()
        // The show button only becomes visible after the download finishes. The file is stored
        // under the external files directory at PSC/<request id>/evidences.pdf.
        waitFor { shell.findViewById<View>(R.id.button_show_evidences).visibility == View.VISIBLE }
        assertTrue(File(context.getExternalFilesDir(null), "PSC/$id/evidences.pdf").readText().startsWith("%PDF"))
        shell.findViewById<View>(R.id.button_show_evidences).performClick()
        // Showing evidences opens the same signing SDK screen, passing the downloaded file's path
        // in SignplySDKParams.
        val params = shadowOf(shell).nextStartedActivity.getSerializableExtra("signplySDKParams") as SignplySDKParams
        assertTrue(params.fileProperties.path.endsWith("PSC/$id/evidences.pdf"))
    }
}
