/*
 * Stand-in for ESS.ESSAPI, the native signing engine of the old Java screens, which can't be had.
 * It keeps the engine's licence gate: every call that carries a licence checks it with the
 * project's own licence validator (biodata.LicenseValidator) and refuses, flagged as a licence
 * error, when it is empty or does not validate. Behind the gate signF hands the signing on to the
 * project's own PDF signing (app.pdfsign.PdfSigner), which signs the cached PDF in place and
 * returns the encoded biometric data; document encryption is not handed on and reports a failure
 * (code -2), as its callers expect, and never fakes a result. The empty-signature-field
 * lookup reads the PDF itself. OTP (SMS one-time password) signing is a service of the native
 * engine: it reports failure.
 */
package ESS;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import ESS.Util.ConfigurationSignatureESS;
import ESS.Util.CoordinatesESS;
import ESS.Util.ReturnESS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ESSAPI {

    static final int ERROR_LICENSE = -1;
    static final int ERROR_ENGINE = -2;

    /** null when the licence validates, else the refusal. */
    static ReturnESS checkLicense(Context context, String license) {
        if (license == null || license.trim().isEmpty()) {
            return new ReturnESS(ERROR_LICENSE, "No license", true);
        }
        try {
            if (new biodata.LicenseValidator().validateLicense(license, context.getPackageName()).getResult() == 1) {
                return null;
            }
        } catch (Throwable e) {
            // the validator runs on the security library: without it no licence can be verified
        }
        return new ReturnESS(ERROR_LICENSE, "Invalid license", true);
    }

    private static ReturnESS engineMissing() {
        return new ReturnESS(ERROR_ENGINE, "This service of the native engine is not available", false);
    }

    public static ReturnESS signF(Context context, ConfigurationSignatureESS config) {
        ReturnESS refused = checkLicense(context, config.getLicense());
        return refused != null ? refused : sign(context, config);
    }

    /**
     * What signF runs behind the licence check: signs config's PDF into a copy beside it with the
     * signature image (PNG, made JPEG), the biometric points and the P12, then puts the copy in its
     * place. Widget page 0 places the signature on every page.
     */
    static ReturnESS sign(Context context, ConfigurationSignatureESS config) {
        File pdf = new File(config.getPdf()), signed = new File(config.getPdf() + ".signed");
        try {
            byte[] image = null;
            if (config.getJpgB64() != null) {
                byte[] png = Base64.decode(config.getJpgB64(), Base64.DEFAULT);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                BitmapFactory.decodeByteArray(png, 0, png.length).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
                image = jpeg.toByteArray();
            }
            model.BiometricInfo bio = new model.BiometricInfo();
            if (config.getStrpuntosB64() != null) bio.setRawData(config.getStrpuntosB64());
            biodata.EssCertificate certificate = new biodata.EssCertificate(null, null,
                    config.getCertSignB64() == null ? null : Base64.decode(config.getCertSignB64(), Base64.DEFAULT), config.getCertSignPassword(),
                    config.getCertEncKeyB64() == null ? null : Base64.decode(config.getCertEncKeyB64(), Base64.DEFAULT));
            biodata.SignRequest request = new biodata.SignRequest(Uri.fromFile(pdf), Uri.fromFile(signed),
                    config.getReason() == null ? "" : config.getReason(), config.getLocation(), config.getContact(),
                    config.getAuthor() == null ? "" : config.getAuthor(), config.getPdfPassword(), image, model.ImageFormat.JPEG,
                    config.getWidgetHeight(), config.getWidgetWidth(), config.getWidgetX(), config.getWidgetY(),
                    Math.max(config.getWidgetPage() - 1, 0), config.isActivate_pdf_emptysig() ? config.getFieldname_pdf_emptysig() : null,
                    config.getWidgetPage() == 0, Collections.emptyList(), new biodata.EssBiometric(config.getStrpuntosB64() != null, bio),
                    new biodata.SignatureAdvanced(config.isTspActivate(), config.getTspURL(), config.getTspUser(), config.getTspPw(), false),
                    certificate, null, "", "");
            app.pdfsign.PdfSigner signer = new app.pdfsign.PdfSigner(context, request);
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, done) -> signer.sign(done));
            if (signed.length() == 0 || !signed.renameTo(pdf)) {
                return new ReturnESS(ERROR_ENGINE, "It was not possible to sign the document", false);
            }
            return new ReturnESS(0, bio.getCompressedData(), bio.getEncryptedData());
        } catch (Exception e) {
            return new ReturnESS(ERROR_ENGINE, e.getMessage(), false);
        } finally {
            signed.delete();
        }
    }

    public static ReturnESS encrypt(Context context, String license, String source, String destination, String key, boolean encrypt) {
        ReturnESS refused = checkLicense(context, license);
        return refused != null ? refused : engineMissing();
    }

    /**
     * Finds the empty signature field named fieldName in the PDF and returns its page and
     * rectangle. Only fields written as plain (uncompressed) objects can be read here.
     */
    public static ReturnESS getEmptySigParams(Context context, String license, String iniB64, String pdfPath, String fieldName) {
        ReturnESS refused = checkLicense(context, license);
        if (refused != null) return refused;
        try {
            String pdf = new String(Files.readAllBytes(new File(pdfPath).toPath()), StandardCharsets.ISO_8859_1);
            Matcher obj = Pattern.compile("(?s)<<(.*?/FT\\s*/Sig.*?)>>").matcher(pdf);
            while (obj.find()) {
                String dict = obj.group(1);
                Matcher t = Pattern.compile("/T\\s*\\(([^)]*)\\)").matcher(dict);
                Matcher r = Pattern.compile("/Rect\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]").matcher(dict);
                if (t.find() && t.group(1).equals(fieldName) && r.find()) {
                    float x1 = Float.parseFloat(r.group(1)), y1 = Float.parseFloat(r.group(2));
                    float x2 = Float.parseFloat(r.group(3)), y2 = Float.parseFloat(r.group(4));
                    return new ReturnESS(0, new CoordinatesESS(1, (int) Math.min(x1, x2), (int) Math.min(y1, y2),
                            (int) Math.abs(x2 - x1), (int) Math.abs(y2 - y1)));
                }
            }
            return new ReturnESS(ERROR_ENGINE, "Signature field not found: " + fieldName, false);
        } catch (Exception e) {
            return new ReturnESS(ERROR_ENGINE, e.getMessage(), false);
        }
    }

    /** The caller (OtpActivity) passes the licence first, then the ESS ini, the PDF, session, user, phone and text. */
    public static ReturnESS generateOTPF(Context context, String phoneNumber, String certificatePassword, String alias,
                                         String reason, String serial, String user, String pathP12) {
        ReturnESS refused = checkLicense(context, phoneNumber);
        return refused != null ? refused : engineMissing();
    }

    /** The caller passes the licence first, then the ESS ini, the PDF, session, user and the PIN. */
    public static ReturnESS validateOTPF(Context context, String docSource, String alias, String serial, String user,
                                         String pathP12, String otp) {
        ReturnESS refused = checkLicense(context, docSource);
        return refused != null ? refused : engineMissing();
    }
}
