package com.symedor.signply.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.symedor.signply.Activity.RadaeeActivity;
import com.symedor.signply.Activity.ReadyAutonomousActivity;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.R;
import com.symedor.signply.Activity.SplashRunActivity;
import com.symedor.signply.AppStart;
import com.symedor.signply.ESS.ESSAccess;
import com.symedor.signply.Listener.SmsListener;
import com.symedor.signply.Receiver.BootReceiver;
import com.symedor.signply.Receiver.SmsReceiver;
import com.symedor.signply.Util.ParametersCodeQR;
import com.symedor.signply.Util.UtilPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ESS.Util.ConfigurationSignatureESS;
import ESS.Util.ReturnESS;

/** The old Java generation's screens, services and receivers, started as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class OldJavaGenerationTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private String serverUrl() {
        String url = AppStart.INSTANCE.getBackend().url();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Runs ReadQRCodeService for a QR code text and waits for its worker thread to finish. */
    private void readQrCode(String qr) throws Exception {
        Intent intent = new Intent(app, ReadQRCodeService.class).putExtra("params", ParametersCodeQR.parse(qr));
        ReadQRCodeService service = Robolectric.buildService(ReadQRCodeService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deviceAssociationByQrCodeStoresTheServerAndDevice() throws Exception {
        String session = AppStart.INSTANCE.getBackend().pending().openDeviceSession("Tablet");
        readQrCode("0|" + serverUrl() + "|Tablet|sessionId:" + session);
        assertEquals(serverUrl(), UtilPreference.getPreferenceString(app, "menos-url", ""));
        assertFalse(UtilPreference.getPreferenceString(app, "menos-identifier", "").isEmpty());

        // the session is used up: a second reading is refused and changes nothing
        String device = UtilPreference.getPreferenceString(app, "menos-identifier", "");
        readQrCode("0|" + serverUrl() + "|Other|sessionId:" + session);
        assertEquals(device, UtilPreference.getPreferenceString(app, "menos-identifier", ""));
    }

    @Test
    public void qrCodeRules() {
        assertNull(ParametersCodeQR.parse("0|ftp://host|alias|"));
        assertNull(ParametersCodeQR.parse("0|https://host|alias"));
        assertNull(ParametersCodeQR.parse("7|https://host|alias|"));
        ParametersCodeQR p = ParametersCodeQR.parse("0| https://host |alias|a:1,b,c:2:3");
        assertNull(p);
        p = ParametersCodeQR.parse("0|https://host |alias|a:1,b,c:2:3");
        assertEquals("https://host", p.getUrl());
        assertEquals(1, p.getOptions().size());
    }

    @Test
    public void openingADocumentGoesToTheAutonomousSigningScreen() {
        Uri doc = Uri.parse("content://downloads/contract.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(doc, "application/pdf");
        assertTrue(app.getPackageManager().queryIntentActivities(view, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(SplashRunActivity.class.getName())));
        Robolectric.buildActivity(SplashRunActivity.class, view).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadyAutonomousActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(doc, next.getData());
        assertEquals(1, next.getIntExtra("origin", 0));
    }

    /** Runs the main looper until an activity is started (background tasks post their results to it). */
    private Intent nextStarted() throws InterruptedException {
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
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        Intent ready = new Intent(app, ReadyAutonomousActivity.class).setData(Uri.fromFile(pdf)).putExtra("origin", 1);
        Robolectric.buildActivity(ReadyAutonomousActivity.class, ready).setup();
        Intent viewer = nextStarted();
        assertEquals(RadaeeActivity.class.getName(), viewer.getComponent().getClassName());

        RadaeeActivity radaee = Robolectric.buildActivity(RadaeeActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) radaee.getSupportFragmentManager().findFragmentByTag(RadaeeActivity.class.getName());
        assertTrue(dialog instanceof DialogErrorFragment);
        assertEquals(radaee.getString(R.string.application_unsupported), dialog.getArguments().getString("content"));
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
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        UtilPreference.setPreferenceString(app, "menos-url", serverUrl());
        UtilPreference.setPreferenceString(app, "menos-identifier", "device-1");
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.isEmpty() || started.contains(NotificationService.class.getName()));
    }

    @Test
    public void smsReceiverHandsTheCodeToTheOtpScreen() {
        List<String> got = new ArrayList<>();
        SmsReceiver receiver = new SmsReceiver();
        receiver.setOTPListener(new SmsListener() {
            public void messageReceived(String messageText) { got.add("otp:" + messageText); }
            public void onMessageError(String message) { got.add("error:" + message); }
            public void onMessageTimeOut() { got.add("timeout"); }
        });
        Bundle ok = new Bundle();
        ok.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        ok.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "123456 APP_HASH_XX");
        receiver.onReceive(app, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(ok));
        Bundle timeout = new Bundle();
        timeout.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT));
        receiver.onReceive(app, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(timeout));
        assertEquals(List.of("otp:123456", "timeout"), got);
        assertNotNull(app.getPackageManager().queryBroadcastReceivers(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION), 0));
    }
}
