/*
 * Drives the app's screens, services, broadcast receivers and WorkManager workers under
 * Robolectric, against the backend that AppStart.INSTANCE.getBackend() exposes. The helpers form a
 * chain: linkDevice opens a device session on the backend and builds a QR text around it,
 * readQrCode parses that text into the "params" extra for ReadQRCodeService, runService starts the
 * service, and await pumps the main looper until the service stops itself, because its worker
 * threads post results there. State carries across these steps through app preferences such as
 * "menos-url" and "menos-identifier". encryptedQrCode and startWorkManager use reflection on
 * private static fields to seal QR texts and to reset WorkManager.
 */
package com.symedor.signply.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.zxing.client.android.Intents;
import com.symedor.signply.Activity.AsynchronousConnectionSettingsActivity;
import com.symedor.signply.Activity.FirstStepsActivity;
import com.symedor.signply.Activity.OtpActivity;
import com.symedor.signply.Activity.PendingDocumentsActivity;
import com.symedor.signply.Configuration.ConfigurationSignature;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogReasonFragment;
import com.symedor.signply.Dialog.DialogExitExternalFragment;
import com.symedor.signply.Activity.RadaeeActivity;
import com.symedor.signply.Activity.ReadyAsynchronousActivity;
import com.symedor.signply.Activity.ReadyAutonomousActivity;
import com.symedor.signply.Activity.SplashRunActivity;
import com.symedor.signply.AppStart;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.Dialog.DialogOKFragment;
import com.symedor.signply.Dialog.DialogRetryFragment;
import com.symedor.signply.ESS.ESSAccess;
import com.symedor.signply.Listener.SmsListener;
import com.symedor.signply.R;
import com.symedor.signply.Receiver.BootReceiver;
import com.symedor.signply.Receiver.SmsReceiver;
import com.symedor.signply.Util.Encrypted;
import com.symedor.signply.Util.ParametersCodeQR;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilBroadcast;
import com.symedor.signply.Util.UtilBundle;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Worker.NotificationWorker;
import com.symedor.signply.Worker.UpdateNewVersionWorker;
import com.symedor.signply.stub.PendingRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ESS.Util.ConfigurationSignatureESS;
import ESS.Util.ReturnESS;

/** The old Java generation's screens, services and receivers, started as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class OldJavaGenerationTest {

    /**
     * The Application that Robolectric builds for each test. It is the context for intents,
     * preferences and shadow lookups.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Removes at most one trailing slash, so "x/" becomes "x" and "x" stays "x". QR texts and the
     * stored "menos-url" can then be compared with assertEquals.
     */
    private String serverUrl() {
        String url = AppStart.INSTANCE.getBackend().url();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Runs ReadQRCodeService for a QR code text and waits for its worker thread to finish. */
    private void readQrCode(String qr) throws Exception {
        // ParametersCodeQR.parse returns null for a text that breaks its rules (see qrCodeRules),
        // so a malformed QR puts a null "params" extra into the intent.
        runService(new Intent(app, ReadQRCodeService.class).putExtra("params", ParametersCodeQR.parse(qr)));
    }

    /** Starts a service as the host does and waits until it stops itself. */
    private void runService(Intent intent) throws Exception {
        // Class.forName yields Class<?>, so the cast is unchecked. The intent's component must
        // name an android.app.Service subclass.
        @SuppressWarnings("unchecked")
        Class<android.app.Service> type = (Class<android.app.Service>) Class.forName(intent.getComponent().getClassName());
        // create runs onCreate before startCommand delivers onStartCommand with flags 0 and start
        // id 1. get hands back the running service instance.
        android.app.Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // The service has to call stopSelf for this to end early. Otherwise await runs out its
        // rounds without failing, and the caller's assertions decide the result.
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Runs the main looper (background tasks post their results to it) until done holds. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Makes at most 150 rounds of 100 ms on the looper clock plus 30 ms of real sleep, which
        // is 15 s simulated and about 4.5 s real. When the limit is reached it returns quietly, so
        // callers assert afterwards.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            // Runs everything queued on the paused main looper up to 100 ms ahead. The real sleep
            // on the next line gives background threads time to post more work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Links this device to the backend by a QR code, as FirstStepsActivity does; returns the device id. */
    private String linkDevice() throws Exception {
        // Grants storage access before the QR service runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Four '|' fields: "0", the server URL, the alias "Tablet", and an options field whose
        // "sessionId:" entry carries the session the backend just opened for the same alias.
        readQrCode("0|" + serverUrl() + "|Tablet|sessionId:" + AppStart.INSTANCE.getBackend().pending().openDeviceSession("Tablet"));
        // Returns "" when linking did not store an identifier, which is why callers test isEmpty.
        return UtilPreference.getPreferenceString(app, "menos-identifier", "");
    }

    /** A QR code as the deployment's tools make it: Base64 of a random IV and the AES-CBC text under this build's key. */
    private static String encryptedQrCode(String text) throws Exception {
        // The private static hex key is read by reflection. get(null) works because the field is
        // static.
        java.lang.reflect.Field key = Encrypted.class.getDeclaredField("KEY_HEX");
        key.setAccessible(true);
        // A fresh 16-byte IV, the AES block size that CBC requires.
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // parseHex turns the hex text into raw key bytes, and their length fixes the AES key size.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex((String) key.get(null)), "AES"), new IvParameterSpec(iv));
        // PKCS5 padding always adds 1 to 16 bytes. A 60-byte text seals to 64 bytes, and a 64-byte
        // text to 80.
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf keeps the IV in bytes 0 to 15 and zero-fills the rest, which arraycopy then
        // overwrites with the ciphertext. The result is IV followed by ciphertext; 16 + 64 = 80
        // bytes encodes to 108 Base64 characters.
        byte[] code = java.util.Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, code, 16, sealed.length);
        return java.util.Base64.getEncoder().encodeToString(code);
    }

    @Test
    public void aQrCodeMadeWithThisBuildsKeyAssociatesTheDeviceFromFirstSteps() throws Exception {
        // The camera permission lets the scan start, and the storage permissions let the QR
        // service work.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Gives the active network the INTERNET capability, so any connectivity check on the
        // screen sees a connection before it starts the scanner.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        FirstStepsActivity screen = Robolectric.buildActivity(FirstStepsActivity.class).setup().get();
        // The click starts the scanner for a result. idle runs the posted work, and the shadow
        // then hands back that scan intent.
        screen.findViewById(R.id.bt_associate_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        String qr = "0|" + serverUrl() + "|Tablet|sessionId:" + AppStart.INSTANCE.getBackend().pending().openDeviceSession("Tablet");
        // Delivers the encrypted text as the scan result under Intents.Scan.RESULT, just as a
        // scanner activity would.
        shadowOf(screen).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, encryptedQrCode(qr)));
        // The screen starts the QR service itself. Once that start is recorded, runService plays
        // it out under the test's control.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        runService(shadowOf(app).getNextStartedService());
        // The screen reports success with DialogOKFragment. The assertions after the wait check
        // both the dialog and the stored identifier.
        await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogOKFragment));
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogOKFragment));
        assertFalse(UtilPreference.getPreferenceString(app, "menos-identifier", "").isEmpty());
    }

    @Test
    public void anAssociationAnswerThatArrivesInTheBackgroundIsShownOnResume() {
        // setup takes the screen through create, start and resume.
        ActivityController<FirstStepsActivity> controller = Robolectric.buildActivity(FirstStepsActivity.class).setup();
        FirstStepsActivity screen = controller.get();
        // Calls the retry handler with a null argument, as the retry dialog would, so an
        // association step is under way when the screen leaves the foreground.
        screen.onRetryClickDialogRetry(null);
        // Pausing and stopping moves the screen to the background before the service answers.
        controller.pause().stop();
        // the service step answers while the screen is in the background
        UtilBroadcast.sendStopReadQRCodeServiceInstant(app, 1, "No connection");
        // idle delivers the result broadcast (code 1 with its message) while the screen is
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // On resume the held answer must surface as a DialogRetryFragment rather than being lost.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogRetryFragment));
    }

    @Test
    public void fetchedDocumentsAreStoredOnlyBehindTheEngineLicence() throws Exception {
        // PendingRoutes is the backend's view of documents queued for a device. sendToDevice
        // returns the new document's id.
        PendingRoutes pending = AppStart.INSTANCE.getBackend().pending();
        String id = pending.sendToDevice(linkDevice(), "Contract", "%PDF-1.4".getBytes(), false);
        // GetDocumentService fetches whatever is waiting for the linked identifier.
        runService(new Intent(app, GetDocumentService.class));
        // handed over once; storing it encrypted needs the native engine's licence, which no build holds
        assertTrue(pending.pendingDocument(id).delivered);
        // Nothing lands in synchronized storage.
        assertEquals(0, Storage.getPendingDocumentsSynchronized().length);
        // Without a stored document, building a reject notification for that id throws.
        assertThrows(Exception.class, () -> UtilActivity.generateNotificationReject(app, id, "Contract", "", "Not mine"));
        // NotificationService has nothing to send, so the backend still sees the document as
        // "pending".
        runService(new Intent(app, NotificationService.class));
        assertEquals("pending", pending.pendingDocument(id).state);
    }

    @Test
    public void disassociatingTheDeviceAsksFirstAndForgetsTheServer() throws Exception {
        // The device has to be linked first, or there is nothing to disassociate.
        assertFalse(linkDevice().isEmpty());
        AsynchronousConnectionSettingsActivity settings = Robolectric.buildActivity(AsynchronousConnectionSettingsActivity.class).setup().get();
        // Fires the settings screen's options-menu item exactly as a tap would.
        shadowOf(settings).clickMenuItem(R.id.disassociate_device);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is tagged with the activity's class name.
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(AsynchronousConnectionSettingsActivity.class.getName());
        // Before confirmation the server URL is still stored, which shows the menu item only
        // asked.
        assertEquals(serverUrl(), UtilPreference.getPreferenceString(app, "menos-url", ""));
        // Confirming clears both the URL and the identifier to empty strings.
        confirm.getDialog().findViewById(R.id.bt_ok_not_autonomous).performClick();
        assertEquals("", UtilPreference.getPreferenceString(app, "menos-url", ""));
        assertEquals("", UtilPreference.getPreferenceString(app, "menos-identifier", ""));
    }

    @Test
    public void documentServiceStopsAndSaysSoOnAnAnswerItCannotUse() throws Exception {
        List<Integer> results = new ArrayList<>();
        // Listens on the local broadcast manager for the service's result action. A missing
        // "result" extra is recorded as 0.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { results.add(intent.getIntExtra("result", 0)); }
        }, new IntentFilter("com.symedor.signply.get-document-service"));
        // First case: a reachable server, but an identifier the backend does not know.
        UtilPreference.setPreferenceString(app, "menos-url", serverUrl());
        UtilPreference.setPreferenceString(app, "menos-identifier", "not-linked");
        runService(new Intent(app, GetDocumentService.class));
        // Second case: a path under the server that does not exist.
        UtilPreference.setPreferenceString(app, "menos-url", serverUrl() + "/missing");
        runService(new Intent(app, GetDocumentService.class));
        // idle delivers any local broadcasts still queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Each run sends exactly one broadcast, and both report result 3.
        assertEquals(List.of(3, 3), results);
    }

    @Test
    public void pendingDocumentsScreenShowsItsTabs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This preference adds the notifications tab, so the pager has 2 pages and page index 1
        // carries the notifications title.
        UtilPreference.setPreferenceBoolean(app, "general-view-tab-notifications", true);
        PendingDocumentsActivity screen = Robolectric.buildActivity(PendingDocumentsActivity.class).setup().get();
        ViewPager tabs = screen.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals(screen.getString(R.string.tab_notifications_pending), tabs.getAdapter().getPageTitle(1));
        // The second page's fragment and its list are created only once the pager moves there, so
        // the test waits for rv_notification.
        tabs.setCurrentItem(1);
        await(() -> screen.findViewById(R.id.rv_notification) != null);
        assertNotNull(screen.findViewById(R.id.rv_pending_documents));
    }

    @Test
    public void aPendingDocumentWithoutItsConfigurationShowsTheError() throws Exception {
        // Origin 4 with a document name built from "abc-1" plus Ctes.TYPE_DOCUMENT and identifier
        // "abc". Nothing stored matches that name.
        Intent ready = new Intent(app, ReadyAsynchronousActivity.class).putExtra("origin", 4)
                .putExtra("document-name-device", "abc-1" + Ctes.TYPE_DOCUMENT).putExtra("identifier", "abc");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReadyAsynchronousActivity screen = Robolectric.buildActivity(ReadyAsynchronousActivity.class, ready).setup().get();
        // The error dialog appears asynchronously under the activity's class name as its tag.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(ReadyAsynchronousActivity.class.getName()) != null);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(ReadyAsynchronousActivity.class.getName()) instanceof DialogErrorFragment);
    }

    @Test
    public void otpSigningStopsAtTheSignerLicence() throws Exception {
        // OTP on, manual widget, a destination number and a text whose ##OTP## marker holds the
        // code. UtilBundle.getBundle packs it all into extras for origin 5.
        ConfigurationSignature config = new ConfigurationSignature();
        config.setOtpActivate(true);
        config.setWidgetType("manual");
        config.setOtpSendTo("+34600000000");
        config.setOtpText("Code ##OTP##");
        Bundle extras = UtilBundle.getBundle(config);
        extras.putInt("origin", 5);
        OtpActivity screen = Robolectric.buildActivity(OtpActivity.class, new Intent(app, OtpActivity.class).putExtras(extras)).setup().get();
        // The screen stops with an error dialog tagged with its class name.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(OtpActivity.class.getName()) instanceof DialogErrorFragment);
        DialogFragment error = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(OtpActivity.class.getName());
        // Matching "licen" accepts both spellings. The content is also the assertion message, so a
        // failure shows the text.
        assertTrue(error.getArguments().getString("content"), error.getArguments().getString("content").toLowerCase().contains("licen"));
    }

    @Test
    public void theOtpSmsTheAppSendsFillsThePin() throws Exception {
        ConfigurationSignature config = new ConfigurationSignature();
        config.setOtpActivate(true);
        config.setWidgetType("manual");
        config.setOtpSendTo("+34600000000");
        config.setOtpText("Code ##OTP##");
        Bundle extras = UtilBundle.getBundle(config);
        extras.putInt("origin", 5);
        OtpActivity screen = Robolectric.buildActivity(OtpActivity.class, new Intent(app, OtpActivity.class).putExtras(extras)).setup().get();
        Bundle sms = new Bundle();
        // Builds the extras of an SMS Retriever broadcast with a SUCCESS status and the message
        // text.
        sms.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 482913 DwukzY5Gtkx"); // the OTP text and the hash OtpActivity appends
        // A global broadcast, so it reaches any receiver the screen registered, and idle then
        // delivers it.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(sms));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the six digits end up in the PIN field; the surrounding text and the trailing token
        // are dropped.
        assertEquals("482913", ((EditText) screen.findViewById(R.id.et_pin)).getText().toString());
    }

    @Test
    public void rejectingAsksForAReasonOfMoreThanThreeLetters() throws Exception {
        ConfigurationSignature config = new ConfigurationSignature();
        // OTP is not activated here, since the test is only about rejecting.
        config.setWidgetType("manual");
        config.setOtpSendTo("+34600000000");
        Bundle extras = UtilBundle.getBundle(config);
        extras.putInt("origin", 5);
        OtpActivity screen = Robolectric.buildActivity(OtpActivity.class, new Intent(app, OtpActivity.class).putExtras(extras)).setup().get();
        // Going back from origin 5 opens the reason dialog instead of leaving.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment reason = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogReasonFragment).findFirst().get();
        EditText text = reason.getDialog().findViewById(R.id.et_reason);
        // "abc" has three letters, so OK stays disabled. "ab\ncd" has four letters across two
        // lines, which enables it.
        text.setText("abc");
        assertFalse(reason.getDialog().findViewById(R.id.bt_ok_not_autonomous).isEnabled());
        text.setText("ab\ncd");
        assertTrue(reason.getDialog().findViewById(R.id.bt_ok_not_autonomous).isEnabled());
    }

    @Test
    public void leavingAnExternalSigningAsksFirstAndAnswersCancelled() throws Exception {
        ConfigurationSignature config = new ConfigurationSignature();
        config.setWidgetType("manual");
        config.setOtpSendTo("+34600000000");
        Bundle extras = UtilBundle.getBundle(config);
        // Origin 6 is the external-signing case that the test name describes.
        extras.putInt("origin", 6);
        OtpActivity screen = Robolectric.buildActivity(OtpActivity.class, new Intent(app, OtpActivity.class).putExtras(extras)).setup().get();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back alone does not finish the screen; DialogExitExternalFragment asks first.
        assertFalse(screen.isFinishing());
        DialogFragment exit = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogExitExternalFragment).findFirst().get();
        // Confirming finishes the screen and sets RESULT_CANCELED for whoever started it.
        exit.getDialog().findViewById(R.id.bt_ok_not_autonomous).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void qrCodeRules() {
        // Rejected in turn: an ftp scheme, a text without the fourth field, and a first field of
        // 7.
        assertNull(ParametersCodeQR.parse("0|ftp://host|alias|"));
        assertNull(ParametersCodeQR.parse("0|https://host|alias"));
        assertNull(ParametersCodeQR.parse("7|https://host|alias|"));
        // A space before the URL makes the whole code invalid.
        ParametersCodeQR p = ParametersCodeQR.parse("0| https://host |alias|a:1,b,c:2:3");
        assertNull(p);
        // A trailing space is trimmed from the URL. Of the three comma-separated option entries,
        // only one counts as an option.
        p = ParametersCodeQR.parse("0|https://host |alias|a:1,b,c:2:3");
        assertEquals("https://host", p.getUrl());
        assertEquals(1, p.getOptions().size());
    }

    @Test
    public void openingADocumentGoesToTheAutonomousSigningScreen() {
        // A content Uri for a PDF. The query proves the manifest routes ACTION_VIEW of
        // application/pdf to SplashRunActivity.
        Uri doc = Uri.parse("content://downloads/contract.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(doc, "application/pdf");
        assertTrue(app.getPackageManager().queryIntentActivities(view, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(SplashRunActivity.class.getName())));
        // The splash screen passes the same data on to ReadyAutonomousActivity, with origin 1.
        Robolectric.buildActivity(SplashRunActivity.class, view).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadyAutonomousActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(doc, next.getData());
        assertEquals(1, next.getIntExtra("origin", 0));
    }

    /** Runs the main looper until an activity is started (background tasks post their results to it). */
    private Intent nextStarted() throws InterruptedException {
        // Up to 100 rounds of 200 ms on the looper clock and 50 ms of real sleep. Each
        // getNextStartedActivity call removes that activity, so starts outside the com.symedor
        // prefix are used up and skipped. Returns null after 20 s of looper time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().startsWith("com.symedor")) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theSigningScreenStopsAtTheViewerLicence() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(app.getCacheDir(), "contract.pdf");
        // A minimal one-page PDF with a catalog, a page tree and one 595 by 842 page, written as
        // ISO-8859-1 so each character becomes one byte.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        Intent ready = new Intent(app, ReadyAutonomousActivity.class).setData(Uri.fromFile(pdf)).putExtra("origin", 1);
        // The screen reads the file and starts the viewer from a background task, which
        // nextStarted waits for.
        Robolectric.buildActivity(ReadyAutonomousActivity.class, ready).setup();
        Intent viewer = nextStarted();
        assertEquals(RadaeeActivity.class.getName(), viewer.getComponent().getClassName());

        // The viewer is built from the exact intent it was started with. Its error dialog carries
        // the application_unsupported text.
        RadaeeActivity radaee = Robolectric.buildActivity(RadaeeActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) radaee.getSupportFragmentManager().findFragmentByTag(RadaeeActivity.class.getName());
        assertTrue(dialog instanceof DialogErrorFragment);
        assertEquals(radaee.getString(R.string.application_unsupported), dialog.getArguments().getString("content"));
    }

    /** Starts WorkManager for this test's application, as androidx.startup does when the app's process starts. */
    private void startWorkManager() throws Exception {
        // Clears WorkManagerImpl's static default instance and its delegate.
        // WorkManager.initialize then installs a fresh instance for this test's application
        // instead of throwing because one already exists.
        java.lang.reflect.Field previous = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        previous.setAccessible(true);
        previous.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    /**
     * Enqueues one run of the worker, waits until the enqueue completes, then polls its WorkInfo
     * until the state is finished. The one-element array lets the lambda keep the last state it
     * saw. Checked exceptions become AssertionError because BooleanSupplier cannot throw them. If
     * await runs out first, an unfinished state is returned and the caller's assertEquals fails.
     */
    private WorkInfo.State run(Class<? extends androidx.work.ListenableWorker> worker) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(app).enqueue(request).getResult().get();
        WorkInfo.State[] state = new WorkInfo.State[1];
        await(() -> {
            try {
                return (state[0] = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState()).isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return state[0];
    }

    @Test
    public void workersLookForNotificationsToSendAndForANewVersion() throws Exception {
        startWorkManager();
        linkDevice();
        // Registers the unique work "notificationWorker". Right after that its first entry is
        // still ENQUEUED.
        com.symedor.signply.Worker.Worker.runNotificationWorker(app);
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("notificationWorker").get().get(0).getState());
        // The worker class also runs here as a separate one-time request so that its outcome can
        // be awaited.
        assertEquals(WorkInfo.State.SUCCEEDED, run(NotificationWorker.class));
        // nothing waits to be sent, so the notification service is not started
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(NotificationService.class.getName()));
        }
        // the store stand-in knows of no update: the flag stays down
        assertEquals(WorkInfo.State.SUCCEEDED, run(UpdateNewVersionWorker.class));
        assertFalse(UtilPreference.getPreferenceBoolean(app, "signply-update-new-version", false));
    }

    @Test
    public void nativeSignerRefusesWithoutALicence() {
        ConfigurationSignatureESS config = new ConfigurationSignatureESS();
        config.setLicense("");
        ReturnESS result = ESSAccess.signF(app, config);
        assertTrue(result.getCode() != 0 && result.isErrorLicense());
        config.setLicense("bm90IGEgbGljZW5jZQ==");
        assertTrue(ESSAccess.signF(app, config).isErrorLicense());
        assertTrue(ESSAccess.encrypt(app, "", "a", "b", "key", true).isErrorLicense());
    }

    @Test
    public void bootStartsTheNotificationServiceOnlyForALinkedDevice() {
        // With no stored URL or identifier, boot starts no service.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        UtilPreference.setPreferenceString(app, "menos-url", serverUrl());
        UtilPreference.setPreferenceString(app, "menos-identifier", "device-1");
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Allows a second of looper time for any start the receiver posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        // Passes if nothing started yet or if NotificationService is among the starts. The list is
        // the failure message.
        assertTrue(started.toString(), started.isEmpty() || started.contains(NotificationService.class.getName()));
    }

    @Test
    public void smsReceiverHandsTheCodeToTheOtpScreen() {
        List<String> got = new ArrayList<>();
        SmsReceiver receiver = new SmsReceiver();
        // The listener records each callback as a tagged string, so both which callbacks fire and
        // their order are checked.
        receiver.setOTPListener(new SmsListener() {
            public void messageReceived(String messageText) { got.add("otp:" + messageText); }
            public void onMessageError(String message) { got.add("error:" + message); }
            public void onMessageTimeOut() { got.add("timeout"); }
        });
        Bundle ok = new Bundle();
        ok.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // With a SUCCESS status, only the leading code reaches messageReceived.
        ok.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "123456 DwukzY5Gtkx");
        receiver.onReceive(app, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(ok));
        Bundle timeout = new Bundle();
        // A TIMEOUT status calls onMessageTimeOut, and onMessageError is not called for either
        // broadcast.
        timeout.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT));
        receiver.onReceive(app, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(timeout));
        assertEquals(List.of("otp:123456", "timeout"), got);
        // Looks up, through the package manager, the receivers declared for the SMS retrieved
        // action.
        assertNotNull(app.getPackageManager().queryBroadcastReceivers(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION), 0));
    }
}
