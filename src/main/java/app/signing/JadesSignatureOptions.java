/*
 * Holds the settings for a JAdES signature and exposes some of them as string key/value pairs.
 * getConfig and setConfig test the key against a fixed list of names and otherwise defer to
 * SignatureConfig, while isConfigProperty reports whether either layer recognises a key. Scalar
 * settings are plain public fields. The signature data, signer attributes and signer commitments
 * are final library objects that are written to JSON and filled from JSON through AdesJsonHelper
 * rather than replaced. copyFrom duplicates another instance field by field and then lets the base
 * class copy its own state.
 */
package app.signing;

import obnorix.PKI.TElJAdESSigData;
import obnorix.PKI.TElJAdESSignerAttrs;
import obnorix.PKI.TElJAdESSignerCommitments;

public final class JadesSignatureOptions extends SignatureConfig
{
    @Override
    public final Copyable newInstance()
    {
        return new JadesSignatureOptions();
    }

    @Override
    public final String getConfig(String configKey)
    {
        // result is set in exactly one branch: string settings come back as stored, DataBase64 as
        // the literal "True" or "False", and the two signer objects as JSON text produced by
        // AdesJsonHelper.
        String result;
        // Keys are tried in order and the first match decides; a key not listed here is answered
        // by SignatureConfig.
        if (ValueUtils.equalsIgnoreCaseNullable(configKey, "KeyId"))
            result = keyId;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "CertURL"))
            result = certUrl;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "CertThumbprint"))
        {
            // The thumbprint bytes are returned as hex text.
            byte[] bytes = certThumbprint;
            // A null array passes length 0, so the length expression cannot throw before toHex is
            // reached.
            result = ValueUtils.toHex(bytes, bytes != null ? bytes.length : 0);
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "ThumbprintHashAlgorithm"))
            result = thumbprintHashAlgorithm;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "DataBase64"))
            result = dataBase64 ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "ProtectedHeader"))
            result = protectedHeader;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "UnprotectedHeader"))
            result = unprotectedHeader;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "SignerAttrs"))
            result = AdesJsonHelper.toJson(signerAttrs);
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "SignerCommitments"))
            result = AdesJsonHelper.toJson(signerCommitments);
        else
            result = super.getConfig(configKey);
        return result;
    }

    @Override
    public final void setConfig(String configKey, String value)
    {
        // Uses the same nine keys as getConfig. Values are stored as given except the thumbprint
        // (hex-decoded), the hash algorithm (passed through CodecUtils.checkHashAlgorithm) and
        // DataBase64 (parsed with a default of false). SignerAttrs and SignerCommitments are
        // filled in place from JSON because their fields are final.
        if (ValueUtils.equalsIgnoreCaseNullable(configKey, "KeyId"))
            keyId = value;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "CertURL"))
            certUrl = value;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "CertThumbprint"))
        {
            try {
                // Any Throwable from decoding is turned into a formatted error that quotes the
                // rejected value; certThumbprint keeps its old value because the assignment never
                // completes.
                certThumbprint = ValueUtils.hexToBytes(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Byte Array value [%s]", new Object[]{value});
            }
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "ThumbprintHashAlgorithm"))
            thumbprintHashAlgorithm = CodecUtils.checkHashAlgorithm(value);
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "DataBase64"))
            dataBase64 = TypeConverter.parseBooleanOrDefault(value, false);
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "ProtectedHeader"))
            protectedHeader = value;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "UnprotectedHeader"))
            unprotectedHeader = value;
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "SignerAttrs"))
            AdesJsonHelper.fromJson(signerAttrs, value);
        else if (ValueUtils.equalsIgnoreCaseNullable(configKey, "SignerCommitments"))
           AdesJsonHelper.fromJson(signerCommitments, value);
        else
            super.setConfig(configKey, value);
    }

    @Override
    public final boolean isConfigProperty(String propertyName)
    {
        // The base class is asked first and the chain stops at the first match; the names tested
        // here are the nine keys that getConfig and setConfig handle.
        return super.isConfigProperty(propertyName)
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "KeyId")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "CertURL")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "CertThumbprint")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "ThumbprintHashAlgorithm")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "DataBase64")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "SignerAttrs")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "SignerCommitments")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "ProtectedHeader")
            || ValueUtils.equalsIgnoreCaseNullable(propertyName, "UnprotectedHeader");
    }

    @Override
    public final void copyFrom(Copyable source)
    {
        // Any source that is not a JadesSignatureOptions, null included, leaves src null and ends
        // in throwInvalidObjectType without changing this object.
        JadesSignatureOptions src = source instanceof JadesSignatureOptions ? (JadesSignatureOptions)source : null;
        if (src != null)
        {
            // sigFormat, sigType, sigVersion, sigId and format are copied here even though no
            // config key exposes them.
            sigFormat = src.sigFormat;
            sigType = src.sigType;
            sigVersion = src.sigVersion;
            sigId = src.sigId;
            format = src.format;
            dataBase64 = src.dataBase64;
            // The three final library objects cannot be re-pointed, so each one is copied by
            // writing the source's object to JSON and loading that JSON into this instance's own
            // object.
            AdesJsonHelper.fromJson(sigData, AdesJsonHelper.toJson(src.sigData));
            AdesJsonHelper.fromJson(signerAttrs, AdesJsonHelper.toJson(src.signerAttrs));
            AdesJsonHelper.fromJson(signerCommitments, AdesJsonHelper.toJson(src.signerCommitments));
            keyId = src.keyId;
            certUrl = src.certUrl;
            certThumbprint = src.certThumbprint;
            thumbprintHashAlgorithm = src.thumbprintHashAlgorithm;
            protectedHeader = src.protectedHeader;
            unprotectedHeader = src.unprotectedHeader;
            // Runs after the JAdES fields are set and passes the original source, so
            // SignatureConfig copies its own part.
            super.copyFrom(source);
        }
        else
            ValueUtils.throwInvalidObjectType();
    }

    public int sigFormat;
    public int sigType;
    public int sigVersion;
    public String sigId;
    public String format;
    public boolean dataBase64;
    /**
     * These three objects are created once in the constructor and never reassigned; setConfig and
     * copyFrom change their contents, not the reference.
     */
    public final TElJAdESSigData sigData;
    public final TElJAdESSignerAttrs signerAttrs;
    public final TElJAdESSignerCommitments signerCommitments;
    public String keyId;
    public String certUrl;
    public byte[] certThumbprint;
    public String thumbprintHashAlgorithm;
    public String protectedHeader;
    public String unprotectedHeader;

    public JadesSignatureOptions()
    {
        sigFormat = 0;
        // Defaults use empty strings and an empty thumbprint rather than null, so the string keys
        // read back as empty text on a fresh instance.
        sigType = 2;
        sigVersion = 1;
        sigId = "";
        format = "jose+json";
        dataBase64 = true;
        sigData = new TElJAdESSigData();
        signerAttrs = new TElJAdESSignerAttrs();
        signerCommitments = new TElJAdESSignerCommitments();
        keyId = "";
        certUrl = "";
        certThumbprint = ValueUtils.emptyBytes();
        thumbprintHashAlgorithm = "";
        protectedHeader = "";
        unprotectedHeader = "";
    }
}
