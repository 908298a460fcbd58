package app.signing;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCertValidator;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PDF.AdES.SBPAdES;
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PDF.AdES.TSBPAdESExtensionIdentifierMode;
import obnorix.PDF.AdES.TSBPAdESSignatureSizeEstimationStrategy;
import obnorix.PDF.AdES.TSBPAdESSignatureType;
import obnorix.PDF.AdES.TSBPDFBeforeSignEvent;
import obnorix.PDF.AdES.TSBPDFCertValidatorFinishedEvent;
import obnorix.PDF.AdES.TSBPDFCertValidatorPreparedEvent;
import obnorix.PDF.AdES.TSBPDFRemoteSignEvent;
import obnorix.PDF.SBPDF;
import obnorix.PDF.TElOTFFileInfo;
import obnorix.PDF.TElOTFSubset;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFFileAttachment;
import obnorix.PDF.TElPDFImage;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSecurityHandler;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TElPDFSignatureWidgetText;
import obnorix.PDF.TSBPDFColorSpaceType;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;
import obnorix.PDF.TSBPDFImageType;
import obnorix.PDF.TSBPDFPrepareSignatureWidgetEvent;
import obnorix.PDF.TSBPDFStandardType1Font;
import obnorix.PDF.TSBPDFWidgetPositionAnchor;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBSigPolicyQualifierType;
import app.crypto.support.EventSender;

/**
 * Every event object built in this class is given this instance as its target, so the library's
 * before-sign, validator-prepared, validator-finished, remote-sign and widget-preparation events
 * all arrive in the callback methods near the end of the class and work on its shared fields.
 */
public final class PDFSigner extends PdfSignatureProcessor
    implements TSBPDFBeforeSignEvent.Callback,
               TSBPDFCertValidatorFinishedEvent.Callback,
               TSBPDFCertValidatorPreparedEvent.Callback,
               TSBPDFRemoteSignEvent.Callback,
               TSBPDFPrepareSignatureWidgetEvent.Callback {

    /**
     * When true, collectRevocationInfo copies the already gathered certificates, CRLs and OCSP
     * responses into the handler's custom revocation info; the flag also steers the auto-collect
     * choice in signDocument, signAndSave and updateTimestamp.
     */
    public boolean includeRevocationInfo;
    public boolean deepValidation;
    /**
     * Passed to the handler as its auto-collect switch only where the signing methods do not
     * override it; level 2 types 2, 3, 6 and 7 always switch collection off, and brazilPolicy RB
     * and RT names switch it off again in applyValidatorHandlers.
     */
    public boolean autoCollectRevocationInfo;
    public boolean includeRevocationInfoToAdbeAttribute;
    /**
     * Exposed through getProperty and setProperty as an integer: basic is 0, smart 1, smart with
     * trial timestamp 2 and predefined size 3; initState starts it at smart.
     */
    public TSBPAdESSignatureSizeEstimationStrategy signatureSizeEstimationStrategy;
    /**
     * Handed unchanged to every handler through setPredefinedSignatureSize; initState sets 0.
     */
    public int predefinedSignatureSize;
    /**
     * Applied to every new signature entry through setExtraSpace, document timestamps from
     * addTimestampSignature included.
     */
    public int extraSpace;
    public boolean ignoreTimestampFailure;
    /**
     * Index into the document's empty signature fields, or -1 to add a new field; signDocument and
     * signAndSave replace it with the first empty field whose full name equals emptyFullFieldName
     * and keep the previous value when none matches.
     */
    public int emptySignatureFieldIndex;
    public String emptyFullFieldName;
    public String commitments;
    /**
     * -1 means no fixed transparent colour; setProperty resets the X/Y pair to -1 whenever a
     * colour is set, so colour and position are not both active.
     */
    public int transparentColor;
    /**
     * Pixel position pair for picking the transparent colour; setProperty keeps X and Y either
     * both -1 or both zero or above.
     */
    public int transparentColorX;
    public int transparentColorY;
    /**
     * Never negative: setProperty clamps negative or unparsable input to 0.
     */
    public int transparentColorDelta;
    /**
     * Only the value 2 has an effect in this class: it turns on hex encoding for every signature
     * added here.
     */
    public int textObjEncoding;
    public boolean collectRevInfoForTimestamps;
    /**
     * Bit set with two options, 1 and 2, whose names getProperty and setProperty translate;
     * initState starts it at 1, and applyOutputIntents and the TimestampOnly update hand it to the
     * document.
     */
    public int assemblyOptions;
    /**
     * Bit set: 1 is SuppressEmptyAuthorName and 2 is AddAnnotationForInvisibleSignature; passed as
     * is to setOptions of each new signature.
     */
    public int signatureOptions;
    /**
     * Bit set of the SBPAdES po constants; initState enables CompressDSS, UseSigningCertificateV2
     * and IncludeAllRevInfoToDSS.
     */
    public int padesOptions;
    public TSBPAdESExtensionIdentifierMode extensionIdentifierMode;
    public boolean useLegacyVisualStyle;
    public boolean autoRotateSignature;
    /**
     * Holds the visibility the library proposed for the widget being prepared; the prepare-widget
     * callback writes it before notifying listeners and reads it back afterwards.
     */
    public boolean lastSignatureWidget;
    /**
     * Only TimestampOnly, compared case-insensitively, changes the path taken by updateSignature;
     * initState sets default.
     */
    public String updateKind;
    /**
     * Bit set: 1 adds the GTS_PDFA1 output intent and 2 adds GTS_PDFX, both in applyOutputIntents.
     */
    public int addOutputIntents;
    /**
     * Holds page selection, anchor, background position and font hint for the widget; its
     * signature is the settings' signature object, so widget properties set through it also appear
     * in c.signature.
     */
    public SignatureWidget placement;
    /**
     * Created once in initState with this class's timestamp callbacks, then reconfigured with a
     * URL and hash names before each use.
     */
    public TimestampClient tspClient;
    /**
     * Cache from resolved font file name to its loaded TElOTFFileInfo, filled by getFontInfo and
     * dropped by initState.
     */
    public TElStringList fontFileInfos;
    /**
     * Directories searched for font files; built from the platform font directories on first read
     * or search, or set directly through setProperty.
     */
    public TElStringList fontPaths;
    /**
     * Name-value list from installed font name to font file, built lazily from the system TrueType
     * fonts.
     */
    public TElStringList systemFontNames;
    /**
     * Non-null while a signature added by signDocument is pending, which makes a second
     * signDocument fail until endEdit, or the type 4 and 5 path inside signDocument, clears it.
     */
    public TElPDFAdvancedPublicKeySecurityHandler securityHandler;

    /**
     * Only an owner implementing SigningListener is stored as eventSink here. The object fields
     * are nulled before initState because initState checks the caches before dropping them and
     * then builds a new placement and timestamp client.
     */
    public PDFSigner(Object owner, Object config) {
        super(owner, config);
        if (owner instanceof SigningListener) {
            this.eventSink = (SigningListener) owner;
        }
        // Prefix for the keys passed to fireKey; for example the before-sign document event
        // becomes PDFSigner.BeforeSign.PDFDocument.
        this.eventPrefix = "PDFSigner";
        this.placement = null;
        this.tspClient = null;
        this.fontFileInfos = null;
        this.fontPaths = null;
        this.systemFontNames = null;
        this.securityHandler = null;
        // initState casts signatureConfig to PdfSignatureSettings, so the superclass constructor
        // must already have set it to that type.
        this.initState();
    }

    /**
     * Resets the superclass state first, then reruns initState, which builds a new placement and
     * timestamp client, drops the font caches and restores every default field value.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        this.initState();
    }

    /**
     * Returns a property as text: booleans as True or False, integers in decimal, doubles through
     * Double.toString and bit sets as comma-joined option names. The three revocation-info aliases
     * are tested first and answered in the final else branch; names not matched here go to the
     * superclass.
     */
    @Override
    public final String getProperty(String name) {
        // Cast once because the custom text, custom attribute and text-shaping branches read
        // PDF-specific settings.
        PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
        if (!ValueUtils.equalsIgnoreCaseNullable(name, "IncludeKnownRevocationInfoToSignature")
            && !ValueUtils.equalsIgnoreCaseNullable(name, "IncludeKnownRevInfoToSignature")
            && !ValueUtils.equalsIgnoreCaseNullable(name, "IncludeRevocationInfo")) {
            if (ValueUtils.equalsIgnoreCaseNullable(name, "DeepValidation")) {
                return this.deepValidation ? "True" : "False";
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoCollectRevocationInfo")) {
                return this.autoCollectRevocationInfo ? "True" : "False";
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "IncludeRevocationInfoToAdbeAttribute")) {
                return this.includeRevocationInfoToAdbeAttribute ? "True" : "False";
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SignatureSizeEstimationStrategy")) {
                // null and basic both give 0, and so does any strategy outside the four known
                // ones. Example: psesSmartAndTrialTimestamp is not basic and not smart, so it
                // reaches the final else and returns 2.
                int val = 0;
                if (this.signatureSizeEstimationStrategy != null && this.signatureSizeEstimationStrategy != TSBPAdESSignatureSizeEstimationStrategy.psesBasic) {
                    if (this.signatureSizeEstimationStrategy == TSBPAdESSignatureSizeEstimationStrategy.psesSmart) {
                        val = 1;
                    } else if (this.signatureSizeEstimationStrategy != TSBPAdESSignatureSizeEstimationStrategy.psesSmartAndTrialTimestamp) {
                        if (this.signatureSizeEstimationStrategy == TSBPAdESSignatureSizeEstimationStrategy.psesPredefinedSize) {
                            val = 3;
                        }
                    } else {
                        val = 2;
                    }
                }

                return Long.toString((long) val);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PredefinedSignatureSize")) {
                return Long.toString((long) this.predefinedSignatureSize);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtraSpace")) {
                return Long.toString((long) this.extraSpace);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "IgnoreTimestampFailure")) {
                return this.ignoreTimestampFailure ? "True" : "False";
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EmptyFullFieldName")) {
                return this.emptyFullFieldName;
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Commitments")) {
                return this.commitments;
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CustomTextCount")) {
                return Long.toString((long) c.signature.getWidgetProps().getCustomText().getCount());
            } else if (SBStrUtils.stringStartsWith(name, "CustomText", true)) {
                // Removes the CustomText prefix; parseIndexedProperty then splits the rest into
                // the entry index and the sub-property name, and is given the current entry count.
                name = SBStrUtils.stringRemove(name, 1, 10);
                TSBString propName = new TSBString();
                TSBInteger idx = new TSBInteger();
                ObnoRixHelper.parseIndexedProperty(propName, idx, name, c.signature.getWidgetProps().getCustomText().getCount());
                // An empty sub-property name or Text returns the entry's text; FontX and FontY are
                // short forms of FontSizeX and FontSizeY, ResourceName of FontResourceName and
                // Data of CustomData; any other name raises error 1048580.
                if (!ValueUtils.isNullOrEmpty(propName.value) && !ValueUtils.equalsIgnoreCaseNullable(propName.value, "Text")) {
                    double val;
                    if (!ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontSizeX") && !ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontX")) {
                        if (!ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontSizeY") && !ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontY")) {
                            if (ValueUtils.equalsIgnoreCaseNullable(propName.value, "X")) {
                                val = c.signature.getWidgetProps().getCustomText().getTextData(idx.value).getX();
                                return Double.toString(val);
                            } else if (ValueUtils.equalsIgnoreCaseNullable(propName.value, "Y")) {
                                val = c.signature.getWidgetProps().getCustomText().getTextData(idx.value).getY();
                                return Double.toString(val);
                            } else if (!ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontResourceName") && !ValueUtils.equalsIgnoreCaseNullable(propName.value, "ResourceName")) {
                                if (!ValueUtils.equalsIgnoreCaseNullable(propName.value, "CustomData") && !ValueUtils.equalsIgnoreCaseNullable(propName.value, "Data")) {
                                    ValueUtils.throwHexError(1048580, "Invalid property name");
                                    return null;
                                } else {
                                    return c.signature.getWidgetProps().getCustomText().getTextData(idx.value).getCustomData();
                                }
                            } else {
                                return c.signature.getWidgetProps().getCustomText().getTextData(idx.value).getFontResourceName();
                            }
                        } else {
                            val = c.signature.getWidgetProps().getCustomText().getTextData(idx.value).getFontSizeY();
                            return Double.toString(val);
                        }
                    } else {
                        val = c.signature.getWidgetProps().getCustomText().getTextData(idx.value).getFontSizeX();
                        return Double.toString(val);
                    }
                } else {
                    return c.signature.getWidgetProps().getCustomText().getTextData(idx.value).getText();
                }
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColor")) {
                return Long.toString((long) this.transparentColor);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColorX")) {
                return Long.toString((long) this.transparentColorX);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColorY")) {
                return Long.toString((long) this.transparentColorY);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColorDelta")) {
                return Long.toString((long) this.transparentColorDelta);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TitleFontSize")) {
                // These widget values are read through placement.signature, which initState binds
                // to the same settings signature the other branches reach through c.signature.
                double fontSize = this.placement.signature.getWidgetProps().getTitleFontSize();
                return Double.toString(fontSize);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SectionTextFontSize")) {
                double fontSize = this.placement.signature.getWidgetProps().getSectionTextFontSize();
                return Double.toString(fontSize);
            } else {
                TElPDFImage background;
                if (ValueUtils.equalsIgnoreCaseNullable(name, "SectionTitleFontSize")) {
                    double fontSize = this.placement.signature.getWidgetProps().getSectionTitleFontSize();
                    return Double.toString(fontSize);
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DateFontSize")) {
                    double fontSize = this.placement.signature.getWidgetProps().getTimestampFontSize();
                    return Double.toString(fontSize);
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundImageColorSpace")) {
                    // Only RGB, Gray and CMYK have names here; any other colour space reads back
                    // as an empty string.
                    TSBPDFColorSpaceType colorSpaceType = this.placement.signature.getWidgetProps().getBackground().getColorSpaceType();
                    if (colorSpaceType == TSBPDFColorSpaceType.pcstRGB) {
                        return "RGB";
                    } else if (colorSpaceType == TSBPDFColorSpaceType.pcstGray) {
                        return "Gray";
                    } else if (colorSpaceType == TSBPDFColorSpaceType.pcstCMYK) {
                        return "CMYK";
                    }
                    return "";
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundImageBitsPerComponent")) {
                    background = this.placement.signature.getWidgetProps().getBackground();
                    return Long.toString((long) background.getBitsPerComponent());
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundImageInterpolate")) {
                    background = this.placement.signature.getWidgetProps().getBackground();
                    return background.getInterpolate() ? "True" : "False";
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundMaskImageColorSpace")) {
                    // Same naming as the background image, read from the background's mask image.
                    TSBPDFColorSpaceType colorSpaceType = this.placement.signature.getWidgetProps().getBackground().getMaskImage().getColorSpaceType();
                    if (colorSpaceType == TSBPDFColorSpaceType.pcstRGB) {
                        return "RGB";
                    } else if (colorSpaceType == TSBPDFColorSpaceType.pcstGray) {
                        return "Gray";
                    } else if (colorSpaceType == TSBPDFColorSpaceType.pcstCMYK) {
                        return "CMYK";
                    }
                    return "";
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundMaskImageBitsPerComponent")) {
                    background = this.placement.signature.getWidgetProps().getBackground().getMaskImage();
                    return Long.toString((long) background.getBitsPerComponent());
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundMaskImageInterpolate")) {
                    background = this.placement.signature.getWidgetProps().getBackground().getMaskImage();
                    return background.getInterpolate() ? "True" : "False";
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TextObjEncoding")) {
                    return Long.toString((long) this.textObjEncoding);
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "FontPaths")) {
                    // Reading FontPaths builds the list from the platform font directories if it
                    // does not exist yet, so this read also fixes the list getFontInfo will search
                    // later.
                    if (this.fontPaths == null) {
                        this.fontPaths = new TElStringList();
                        PdfUtils.collectFontDirectories(this.fontPaths);
                    }

                    return this.fontPaths.getText();
                } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CollectRevInfoForTimestamps")) {
                    return this.collectRevInfoForTimestamps ? "True" : "False";
                } else {
                    if (ValueUtils.equalsIgnoreCaseNullable(name, "AssemblyOptions")) {
                        // Bits are named in fixed order and joined by commas; for example
                        // assemblyOptions 2 gives AdjustTimesToUTC, 3 gives both names with a
                        // comma, and 0 gives an empty string, which setProperty accepts back as no
                        // options.
                        String val = "";
                        if ((this.assemblyOptions & 1) > 0) {
                            val = "AcrobatFriendlyAcroForm";
                        }

                        if ((this.assemblyOptions & 2) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "AdjustTimesToUTC";
                        }

                        return val;
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SignatureOptions")) {
                        String val = "";
                        if ((this.signatureOptions & 1) > 0) {
                            val = "SuppressEmptyAuthorName";
                        }

                        if ((this.signatureOptions & 2) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "AddAnnotationForInvisibleSignature";
                        }

                        return val;
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PAdESOptions")) {
                        String val = "";
                        // Same comma-joining in the order of the tests; the initState default
                        // reads back as
                        // UseSigningCertificateV2,IncludeAllRevInfoToDSS,CompressDSS.
                        if ((SBPAdES.poUseSigningCertificateV2 & this.padesOptions) > 0) {
                            val = "UseSigningCertificateV2";
                        }

                        if ((SBPAdES.poIncludeAllRevInfoToDSS & this.padesOptions) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "IncludeAllRevInfoToDSS";
                        }

                        if ((SBPAdES.poCreateVRIDictionaries & this.padesOptions) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "CreateVRIDictionaries";
                        }

                        if ((SBPAdES.poUseUndefBEREncoding & this.padesOptions) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "UseUndefBEREncoding";
                        }

                        if ((SBPAdES.poTolerateMissingSigningCertificate & this.padesOptions) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "TolerateMissingSigningCertificate";
                        }

                        if ((SBPAdES.poCompressDSS & this.padesOptions) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "CompressDSS";
                        }

                        if ((SBPAdES.poCreatePBADCompatibleSignature & this.padesOptions) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "CreatePBADCompatibleSignature";
                        }

                        if ((SBPAdES.poEnforcePDFACompliance & this.padesOptions) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "EnforcePDFACompliance";
                        }

                        return val;
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtensionIdentifierMode")) {
                        // peimNoExtensionIdentifier and any other unnamed mode read back as none,
                        // which setProperty maps back to peimNoExtensionIdentifier.
                        return this.extensionIdentifierMode == TSBPAdESExtensionIdentifierMode.peimESIC
                            ? "ESIC" : (this.extensionIdentifierMode == TSBPAdESExtensionIdentifierMode.peimADBE
                            ? "ADBE" : (this.extensionIdentifierMode
                            == TSBPAdESExtensionIdentifierMode.peimADBEIfNotPresent
                            ? "ADBEIfNotPresent" : (this.extensionIdentifierMode
                            == TSBPAdESExtensionIdentifierMode.peimBoth ? "Both" : "none")));
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseLegacyVisualStyle")) {
                        return this.useLegacyVisualStyle ? "True" : "False";
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoRotateSignature")) {
                        return this.autoRotateSignature ? "True" : "False";
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundPosition")) {
                        // BackgroundPosition text is produced by the placement object itself,
                        // which also parses it in setProperty.
                        return this.placement.getBackgroundPositionString();
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "LastSignatureWidget")) {
                        return this.lastSignatureWidget ? "True" : "False";
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UpdateKind")) {
                        return this.updateKind;
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Locked")) {
                        return this.placement.signature.getWidgetProps().getLocked() ? "True" : "False";
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "LockedContents")) {
                        return this.placement.signature.getWidgetProps().getLockedContents() ? "True" : "False";
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddOutputIntents")) {
                        String val = "";
                        // Bit 1 is GTS_PDFA1.sRGB and bit 2 is GTS_PDFX.sRGB, in that order;
                        // setProperty accepts the same names.
                        if ((this.addOutputIntents & 1) > 0) {
                            val = "GTS_PDFA1.sRGB";
                        }

                        if ((this.addOutputIntents & 2) > 0) {
                            if (!ValueUtils.isNullOrEmpty(val)) {
                                val = val + ",";
                            }

                            val = val + "GTS_PDFX.sRGB";
                        }

                        return val;
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "NewCustomSignedAttributes")) {
                        // Returned as the raw text stored by setProperty; it is parsed into
                        // attributes only at signing time by addAttributes.
                        return c.customSignedAttributes;
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "NewCustomUnsignedAttributes")) {
                        return c.customUnsignedAttributes;
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoReverseRTLText")) {
                        return c.signature.getWidgetProps().getAutoReverseRTLText() ? "True" : "False";
                    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoReshapeArabicSymbols")) {
                        return c.signature.getWidgetProps().getAutoReshapeArabicSymbols() ? "True" : "False";
                    } else {
                        // Names not matched above are left to the superclass.
                        return super.getProperty(name);
                    }
                }
            }
        } else {
            // Reached for any of the three revocation-info aliases, which share this one flag.
            return this.includeRevocationInfo ? "True" : "False";
        }
    }

    /**
     * Parses value for the named property and stores it in a field or in the settings' widget
     * properties; names compare case-insensitively. Integer properties reject unparsable text with
     * Invalid Int32 value, the custom text, count and transparency setters fall back to a default
     * instead, and option lists throw on an unknown token before the field is assigned.
     */
    @Override
    public final void setProperty(String name, String value) {
        PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
        if (ValueUtils.equalsIgnoreCaseNullable(name, "IncludeKnownRevocationInfoToSignature")
            || ValueUtils.equalsIgnoreCaseNullable(name, "IncludeKnownRevInfoToSignature")
            || ValueUtils.equalsIgnoreCaseNullable(name, "IncludeRevocationInfo")) {
            this.includeRevocationInfo = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DeepValidation")) {
            this.deepValidation = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoCollectRevocationInfo")) {
            this.autoCollectRevocationInfo = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "IncludeRevocationInfoToAdbeAttribute")) {
            this.includeRevocationInfoToAdbeAttribute = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SignatureSizeEstimationStrategy")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                // throwFormatted raises the error; the return after it keeps parsed definitely
                // assigned for the code below.
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }

            // The long is truncated to int before matching; only 0 to 3 select a strategy, and any
            // other value ends in the Unsupported signature size estimation strategy error with
            // the field unchanged.
            int i = (int) parsed;
            TSBPAdESSignatureSizeEstimationStrategy pes;
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i == 0) {
                                pes = TSBPAdESSignatureSizeEstimationStrategy.psesBasic;
                            } else if (i == 1) {
                                pes = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
                            } else if (i == 2) {
                                pes = TSBPAdESSignatureSizeEstimationStrategy.psesSmartAndTrialTimestamp;
                            } else {
                                if (i != 3) {
                                    ValueUtils.throwHexError(1048580, "Unsupported signature size estimation strategy");
                                    return;
                                }

                                pes = TSBPAdESSignatureSizeEstimationStrategy.psesPredefinedSize;
                            }
                        } else {
                            pes = TSBPAdESSignatureSizeEstimationStrategy.psesPredefinedSize;
                        }
                    } else {
                        pes = TSBPAdESSignatureSizeEstimationStrategy.psesSmartAndTrialTimestamp;
                    }
                } else {
                    pes = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
                }
            } else {
                pes = TSBPAdESSignatureSizeEstimationStrategy.psesBasic;
            }

            this.signatureSizeEstimationStrategy = pes;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PredefinedSignatureSize")) {
            try {
                // The cast keeps only the low 32 bits of the parsed long; no range check is made.
                this.predefinedSignatureSize = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtraSpace")) {
            try {
                this.extraSpace = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "IgnoreTimestampFailure")) {
            this.ignoreTimestampFailure = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EmptyFullFieldName")) {
            // Stored as given; signDocument and signAndSave compare it case-sensitively with each
            // empty field's full name.
            this.emptyFullFieldName = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Commitments")) {
            this.commitments = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CustomTextCount")) {
            // An unparsable count becomes 0, which deletes every custom text entry.
            int cnt = 0;
            try {
                cnt = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
            }

            // Appends empty entries at position 1,1 with font size 7, or deletes from the end,
            // until the count matches; for example going from 2 to 4 appends two entries, and
            // going from 4 to 1 deletes entries 3, 2 and 1.
            while (cnt > c.signature.getWidgetProps().getCustomText().getCount()) {
                c.signature.getWidgetProps().getCustomText().add("", 1.0, 1.0, 7.0);
            }

            while (cnt < c.signature.getWidgetProps().getCustomText().getCount()) {
                c.signature.getWidgetProps().getCustomText().delete(c.signature.getWidgetProps().getCustomText().getCount() - 1);
            }
        } else if (SBStrUtils.stringStartsWith(name, "CustomText", true)) {
            // Same prefix removal and index parsing as in getProperty; entries are created through
            // CustomTextCount before their sub-properties are set.
            name = SBStrUtils.stringRemove(name, 1, 10);
            TSBString propName = new TSBString();
            TSBInteger idx = new TSBInteger();
            ObnoRixHelper.parseIndexedProperty(propName, idx, name, c.signature.getWidgetProps().getCustomText().getCount());
            if (!ValueUtils.isNullOrEmpty(propName.value) && !ValueUtils.equalsIgnoreCaseNullable(propName.value, "Text")) {
                // An unparsable number leaves val at 0.0 and that value is still written, so bad
                // input sets the coordinate or font size to zero instead of failing.
                double val = 0.0;
                if (ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontSizeX") || ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontX")) {
                    TElPDFSignatureWidgetText textData = c.signature.getWidgetProps().getCustomText().getTextData(idx.value);
                    try {
                        val = Double.parseDouble(value);
                    } catch (Throwable e) {
                    }

                    textData.setFontSizeX(val);
                } else if (ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontSizeY") || ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontY")) {
                    TElPDFSignatureWidgetText textData = c.signature.getWidgetProps().getCustomText().getTextData(idx.value);
                    try {
                        val = Double.parseDouble(value);
                    } catch (Throwable e) {
                    }

                    textData.setFontSizeY(val);
                } else if (ValueUtils.equalsIgnoreCaseNullable(propName.value, "X")) {
                    TElPDFSignatureWidgetText textData = c.signature.getWidgetProps().getCustomText().getTextData(idx.value);
                    try {
                        val = Double.parseDouble(value);
                    } catch (Throwable e) {
                    }

                    textData.setX(val);
                } else if (ValueUtils.equalsIgnoreCaseNullable(propName.value, "Y")) {
                    TElPDFSignatureWidgetText textData = c.signature.getWidgetProps().getCustomText().getTextData(idx.value);
                    try {
                        val = Double.parseDouble(value);
                    } catch (Throwable e) {
                    }

                    textData.setY(val);
                } else if (ValueUtils.equalsIgnoreCaseNullable(propName.value, "FontResourceName")
                    || ValueUtils.equalsIgnoreCaseNullable(propName.value, "ResourceName")) {
                    c.signature.getWidgetProps().getCustomText().getTextData(idx.value).setFontResourceName(value);
                } else if (!ValueUtils.equalsIgnoreCaseNullable(propName.value, "CustomData")
                    && !ValueUtils.equalsIgnoreCaseNullable(propName.value, "Data")) {
                    ValueUtils.throwHexError(1048580, "Invalid property name");
                } else {
                    c.signature.getWidgetProps().getCustomText().getTextData(idx.value).setCustomData(value);
                }
            } else {
                c.signature.getWidgetProps().getCustomText().getTextData(idx.value).setText(value);
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColor")) {
            // Unparsable input falls back to -1, which clears the fixed colour.
            int val = -1;
            try {
                val = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
            }

            this.transparentColor = val;
            if (val != -1) {
                // a fixed colour replaces picking the colour at a position
                this.transparentColorX = -1;
                this.transparentColorY = -1;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColorX")) {
            int val = -1;
            try {
                val = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
            }

            // A non-negative X pulls Y to 0 if Y was unset; for example X=12 with Y=-1 gives
            // (12,0). A negative or unparsable X clears both coordinates.
            this.transparentColorX = val;
            if (val > -1) {
                if (this.transparentColorY == -1) {
                    this.transparentColorY = 0;
                }

                return;
            }

            this.transparentColorX = -1;
            this.transparentColorY = -1;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColorY")) {
            int val = -1;
            try {
                val = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
            }

            // Mirror of TransparentColorX: a non-negative Y sets X to 0 if X was unset, and a
            // negative or unparsable Y clears both.
            this.transparentColorY = val;
            if (val > -1) {
                if (this.transparentColorX == -1) {
                    this.transparentColorX = 0;
                }

                return;
            }

            this.transparentColorX = -1;
            this.transparentColorY = -1;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TransparentColorDelta")) {
            int val = 0;
            try {
                val = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
            }

            this.transparentColorDelta = val;
            // Negative deltas are clamped to 0; unparsable input also ends at 0 through the
            // default above.
            if (val < 0) {
                this.transparentColorDelta = 0;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TitleFontSize")) {
            // Unlike the custom text setters, these font sizes go straight through
            // Double.parseDouble, so bad input throws NumberFormatException to the caller.
            this.placement.signature.getWidgetProps().setTitleFontSize(Double.parseDouble(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SectionTextFontSize")) {
            this.placement.signature.getWidgetProps().setSectionTextFontSize(Double.parseDouble(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SectionTitleFontSize")) {
            this.placement.signature.getWidgetProps().setSectionTitleFontSize(Double.parseDouble(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DateFontSize")) {
            this.placement.signature.getWidgetProps().setTimestampFontSize(Double.parseDouble(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundImageColorSpace")) {
            TElPDFImage background = this.placement.signature.getWidgetProps().getBackground();
            // The colour space name is converted by PdfUtils.parseColorSpaceType; getProperty
            // returns RGB, Gray or CMYK for the known spaces.
            background.setColorSpaceType(PdfUtils.parseColorSpaceType(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundImageBitsPerComponent")) {
            TElPDFImage background = this.placement.signature.getWidgetProps().getBackground();
            long bits;
            try {
                bits = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }

            background.setBitsPerComponent((int) bits);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundImageInterpolate")) {
            this.placement.signature.getWidgetProps().getBackground().setInterpolate(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundMaskImageColorSpace")) {
            TElPDFImage maskImage = this.placement.signature.getWidgetProps().getBackground().getMaskImage();
            maskImage.setColorSpaceType(PdfUtils.parseColorSpaceType(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundMaskImageBitsPerComponent")) {
            TElPDFImage background = this.placement.signature.getWidgetProps().getBackground().getMaskImage();
            long bits;
            try {
                bits = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }

            background.setBitsPerComponent((int) bits);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundMaskImageInterpolate")) {
            this.placement.signature.getWidgetProps().getBackground().getMaskImage().setInterpolate(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TextObjEncoding")) {
            long encoding;
            try {
                encoding = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }

            this.textObjEncoding = (int) encoding;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "FontPaths")) {
            // Creating the list here means getFontInfo and getProperty no longer fill it from the
            // platform directories, because they only do so while fontPaths is null.
            if (this.fontPaths == null) {
                this.fontPaths = new TElStringList();
            }

            this.fontPaths.setText(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "CollectRevInfoForTimestamps")) {
            this.collectRevInfoForTimestamps = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AssemblyOptions")) {
            // The value is trimmed and lowercased, then split on commas with each token trimmed,
            // and tokens match case-insensitively. Example: ' AdjustTimesToUTC ,
            // AcrobatFriendlyAcroForm ' yields flags 3. Empty input or none yields 0, and an
            // unknown token throws before the assignment below, keeping the old flags.
            String opt = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
            int flags = 0;
            if (!ValueUtils.isNullOrEmpty(opt) && !SBStrUtils.stringEquals(opt, "none", true)) {
                String opt2;
                // Each pass cuts the text before the first comma into opt and keeps the rest in
                // opt2 for the next pass; a token without a comma leaves opt2 empty, which ends
                // the loop.
                for (; !ValueUtils.isNullOrEmpty(opt); opt = opt2) {
                    int p = ValueUtils.indexOfString(opt, ",");
                    if (p >= 0) {
                        String opt1 = ValueUtils.trimNullable(ValueUtils.substringRange(0, p, opt));
                        opt2 = ValueUtils.trimNullable(ValueUtils.substringFrom(p + 1, opt));
                        opt = opt1;
                    } else {
                        opt2 = "";
                    }

                    if (SBStrUtils.stringEquals(opt, "AcrobatFriendlyAcroForm", true)) {
                        flags |= 1;
                    } else {
                        if (!SBStrUtils.stringEquals(opt, "AdjustTimesToUTC", true)) {
                            throw new OperationException(1048580, "Invalid value", (Throwable) null);
                        }

                        flags |= 2;
                    }
                }
            }

            this.assemblyOptions = flags;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SignatureOptions")) {
            // Same token loop as AssemblyOptions: SuppressEmptyAuthorName sets bit 1 and
            // AddAnnotationForInvisibleSignature bit 2.
            String opt = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
            int flags = 0;
            if (!ValueUtils.isNullOrEmpty(opt) && !SBStrUtils.stringEquals(opt, "none", true)) {
                String opt2;
                for (; !ValueUtils.isNullOrEmpty(opt); opt = opt2) {
                    int p = ValueUtils.indexOfString(opt, ",");
                    if (p >= 0) {
                        String opt1 = ValueUtils.trimNullable(ValueUtils.substringRange(0, p, opt));
                        opt2 = ValueUtils.trimNullable(ValueUtils.substringFrom(p + 1, opt));
                        opt = opt1;
                    } else {
                        opt2 = "";
                    }

                    if (SBStrUtils.stringEquals(opt, "SuppressEmptyAuthorName", true)) {
                        flags |= 1;
                    } else {
                        if (!SBStrUtils.stringEquals(opt, "AddAnnotationForInvisibleSignature", true)) {
                            throw new OperationException(1048580, "Invalid value", (Throwable) null);
                        }

                        flags |= 2;
                    }
                }
            }

            this.signatureOptions = flags;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PAdESOptions")) {
            // Same token loop, but each name ORs in its SBPAdES constant; for example
            // compressdss,usesigningcertificatev2 sets poCompressDSS and
            // poUseSigningCertificateV2.
            String opt = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
            int flags = 0;
            if (!ValueUtils.isNullOrEmpty(opt) && !SBStrUtils.stringEquals(opt, "none", true)) {
                String opt2;
                for (; !ValueUtils.isNullOrEmpty(opt); opt = opt2) {
                    int p = ValueUtils.indexOfString(opt, ",");
                    if (p >= 0) {
                        String opt1 = ValueUtils.trimNullable(ValueUtils.substringRange(0, p, opt));
                        opt2 = ValueUtils.trimNullable(ValueUtils.substringFrom(p + 1, opt));
                        opt = opt1;
                    } else {
                        opt2 = "";
                    }

                    int option;
                    if (SBStrUtils.stringEquals(opt, "UseSigningCertificateV2", true)) {
                        option = SBPAdES.poUseSigningCertificateV2;
                    } else if (SBStrUtils.stringEquals(opt, "IncludeAllRevInfoToDSS", true)) {
                        option = SBPAdES.poIncludeAllRevInfoToDSS;
                    } else if (SBStrUtils.stringEquals(opt, "CreateVRIDictionaries", true)) {
                        option = SBPAdES.poCreateVRIDictionaries;
                    } else if (SBStrUtils.stringEquals(opt, "UseUndefBEREncoding", true)) {
                        option = SBPAdES.poUseUndefBEREncoding;
                    } else if (SBStrUtils.stringEquals(opt, "TolerateMissingSigningCertificate", true)) {
                        option = SBPAdES.poTolerateMissingSigningCertificate;
                    } else if (SBStrUtils.stringEquals(opt, "CompressDSS", true)) {
                        option = SBPAdES.poCompressDSS;
                    } else if (SBStrUtils.stringEquals(opt, "CreatePBADCompatibleSignature", true)) {
                        option = SBPAdES.poCreatePBADCompatibleSignature;
                    } else {
                        if (!SBStrUtils.stringEquals(opt, "EnforcePDFACompliance", true)) {
                            throw new OperationException(1048580, "Invalid value", (Throwable) null);
                        }

                        option = SBPAdES.poEnforcePDFACompliance;
                    }

                    flags = option | flags;
                }
            }

            this.padesOptions = flags;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ExtensionIdentifierMode")) {
            TSBPAdESExtensionIdentifierMode mode;
            // Compared case-insensitively without lowercasing; empty, none and
            // NoExtensionIdentifier all select peimNoExtensionIdentifier, and any unknown text
            // throws.
            if (!ValueUtils.isNullOrEmpty(value) && !SBStrUtils.stringEquals(value, "none", true)
                && !SBStrUtils.stringEquals(value, "NoExtensionIdentifier", true)) {
                if (SBStrUtils.stringEquals(value, "ESIC", true)) {
                    mode = TSBPAdESExtensionIdentifierMode.peimESIC;
                } else if (SBStrUtils.stringEquals(value, "ADBE", true)) {
                    mode = TSBPAdESExtensionIdentifierMode.peimADBE;
                } else if (SBStrUtils.stringEquals(value, "ADBEIfNotPresent", true)) {
                    mode = TSBPAdESExtensionIdentifierMode.peimADBEIfNotPresent;
                } else {
                    if (!SBStrUtils.stringEquals(value, "Both", true)) {
                        throw new OperationException(1048580, "Invalid value", (Throwable) null);
                    }

                    mode = TSBPAdESExtensionIdentifierMode.peimBoth;
                }
            } else {
                mode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
            }

            this.extensionIdentifierMode = mode;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseLegacyVisualStyle")) {
            this.useLegacyVisualStyle = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoRotateSignature")) {
            this.autoRotateSignature = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BackgroundPosition")) {
            // Parsing and validation of the position text are left to the placement object.
            this.placement.setBackgroundPosition(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "LastSignatureWidget")) {
            this.lastSignatureWidget = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UpdateKind")) {
            this.updateKind = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Locked")) {
            this.placement.signature.getWidgetProps().setLocked(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "LockedContents")) {
            this.placement.signature.getWidgetProps().setLockedContents(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddOutputIntents")) {
            // Same token loop: GTS_PDFA1.sRGB sets bit 1 and GTS_PDFX.sRGB bit 2.
            String opt = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
            int flags = 0;
            if (!ValueUtils.isNullOrEmpty(opt) && !SBStrUtils.stringEquals(opt, "none", true)) {
                String opt2;
                for (; !ValueUtils.isNullOrEmpty(opt); opt = opt2) {
                    int p = ValueUtils.indexOfString(opt, ",");
                    if (p >= 0) {
                        String opt1 = ValueUtils.trimNullable(ValueUtils.substringRange(0, p, opt));
                        opt2 = ValueUtils.trimNullable(ValueUtils.substringFrom(p + 1, opt));
                        opt = opt1;
                    } else {
                        opt2 = "";
                    }

                    if (SBStrUtils.stringEquals(opt, "GTS_PDFA1.sRGB", true)) {
                        flags |= 1;
                    } else {
                        if (!SBStrUtils.stringEquals(opt, "GTS_PDFX.sRGB", true)) {
                            throw new OperationException(1048580, "Invalid value", (Throwable) null);
                        }

                        flags |= 2;
                    }
                }
            }

            this.addOutputIntents = flags;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "NewCustomSignedAttributes")) {
            // Stored as raw text and parsed only at signing time by addAttributes, where malformed
            // lines are skipped.
            c.customSignedAttributes = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "NewCustomUnsignedAttributes")) {
            c.customUnsignedAttributes = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoReverseRTLText")) {
            c.signature.getWidgetProps().setAutoReverseRTLText(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AutoReshapeArabicSymbols")) {
            c.signature.getWidgetProps().setAutoReshapeArabicSymbols(TypeConverter.parseBoolean(value));
        } else {
            // Unknown names are handed to the superclass.
            super.setProperty(name, value);
        }
    }

    /**
     * Runs a named helper action with string parameters: text width measurement, glyph
     * availability, installed font names or adding an image to the widget. Other actions are
     * passed to the superclass, and this method then returns an empty string.
     */
    @Override
    public final String doAction(String action, ActionParams params) {
        String result;
        if (ValueUtils.equalsIgnoreCaseNullable(action, "GetTextWidth")) {
            // FontSize is optional: without it the width comes from the size-less call and is
            // returned as an integer string; with it the text must parse as a double or error
            // 1048577 is raised.
            String fontName = ValueUtils.trimNullable(params.get("FontName"));
            String text = params.get("Text");
            String fontSizeText = ValueUtils.trimNullable(params.get("FontSize"));
            double fontSize;
            if (!ValueUtils.isNullOrEmpty(fontSizeText)) {
                try {
                    fontSize = Double.parseDouble(fontSizeText);
                } catch (Exception e) {
                    CodeUtils.throwWithCode(1048577, "Invalid value", e);
                    return null;
                }
            } else {
                fontSize = 0.0;
            }

            if (ValueUtils.isNullOrEmpty(fontName)) {
                ValueUtils.throwHexError(1048577, "Invalid value");
                return null;
            }

            // Empty text measures 0 without resolving the font, though FontName is still required
            // above.
            if (ValueUtils.isNullOrEmpty(text)) {
                result = "0";
            } else {
                // Applies the same RTL reversal and Arabic reshaping switches that
                // applySignatureWidget copies to the widget, so measured text matches the settings
                // in signatureConfig.
                if (((PdfSignatureSettings) this.signatureConfig).signature.getWidgetProps().getAutoReverseRTLText() && SBStrUtils.isRTLText(text)) {
                    text = SBStrUtils.reverseRTLText(text);
                }

                if (((PdfSignatureSettings) this.signatureConfig).signature.getWidgetProps().getAutoReshapeArabicSymbols()) {
                    text = SBStrUtils.reshapeArabicSymbols(text);
                }

                // Standard Type 1 names are measured by SBPDF directly; any other name is loaded
                // through getFontInfo, which can search font directories and throws Font not
                // found, and a subset prepared for the text gives the width.
                TSBPDFStandardType1Font standardFont = SBPDF.getPDFStandardType1Font(fontName);
                if (standardFont != TSBPDFStandardType1Font.psfUnknown) {
                    result = !ValueUtils.isNullOrEmpty(fontSizeText) ? Double.toString(SBPDF.getPDFTextWidth(text, fontSize, standardFont))
                        : Long.toString(SBPDF.getPDFTextWidth(text, standardFont));
                } else {
                    TElOTFFileInfo info = this.getFontInfo(fontName);
                    TElOTFSubset subset = new TElOTFSubset(info);
                    subset.appendText(text);
                    subset.prepareGlyphs();
                    result = !ValueUtils.isNullOrEmpty(fontSizeText) ? Double.toString(subset.getTextWidth(text, fontSize))
                        : Long.toString(subset.getTextWidth(text));
                }
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(action, "IsAllGlyphsAvailable")) {
            String fontName = ValueUtils.trimNullable(params.get("FontName"));
            String text = params.get("Text");
            if (ValueUtils.isNullOrEmpty(fontName)) {
                ValueUtils.throwHexError(1048577, "Invalid value");
                return null;
            }

            // Standard Type 1 fonts and empty text always report True; only other fonts are
            // checked, by preparing a glyph subset for the text.
            if (!ValueUtils.isNullOrEmpty(text) && SBPDF.getPDFStandardType1Font(fontName) == TSBPDFStandardType1Font.psfUnknown) {
                TElOTFFileInfo info = this.getFontInfo(fontName);
                TElOTFSubset subset = new TElOTFSubset(info);
                subset.appendText(text);
                subset.prepareGlyphs();
                if (!subset.isAllGlyphsAvailable()) {
                    return "False";
                }
            }

            result = "True";
        } else {
            result = "";
            // Uses the lazily built system font list; each name is followed by CRLF, so three
            // fonts give three lines with a trailing CRLF and an empty list gives an empty string.
            if (ValueUtils.equalsIgnoreCaseNullable(action, "GetSystemFontNames")) {
                if (this.systemFontNames == null) {
                    this.systemFontNames = new TElStringList();
                    PdfUtils.collectTrueTypeFontFiles(this.systemFontNames);
                }

                int cnt = this.systemFontNames.getCount();
                if (cnt - 1 >= 0) {
                    int k = 0;

                    do {
                        String fontName = this.systemFontNames.name(k);
                        if (result == null) {
                            result = fontName;
                        } else if (fontName != null) {
                            result = result.concat(fontName);
                        }

                        String line = "\r\n";
                        if (result != null) {
                            line = result.concat("\r\n");
                        }

                        result = line;
                    } while (k++ != cnt - 1);
                }
            } else {
                if (ValueUtils.equalsIgnoreCaseNullable(action, "AddImage")) {
                    // All parameters are read in one try: ImageData is decoded to bytes,
                    // ImageWidth and ImageHeight are integers, ImageType must be jpeg2000, jpeg or
                    // custom, and X, Y, Width and Height are doubles; any failure becomes error
                    // 1048577.
                    TElPDFImage image = new TElPDFImage();
                    double x;
                    double y;
                    double width;
                    double height;
                    try {
                        image.setData(CodecUtils.decodeBinary(params.get("ImageData")));
                        image.setWidth((int) ValueUtils.parseLongValue(ValueUtils.trimNullable(params.get("ImageWidth"))));
                        image.setHeight((int) ValueUtils.parseLongValue(ValueUtils.trimNullable(params.get("ImageHeight"))));
                        String imageType = ValueUtils.trimNullable(params.get("ImageType"));
                        TSBPDFImageType pdfImageType;
                        if (ValueUtils.equalsIgnoreCaseNullable(imageType, "jpeg2000")) {
                            pdfImageType = TSBPDFImageType.pitJPEG2000;
                        } else if (ValueUtils.equalsIgnoreCaseNullable(imageType, "jpeg")) {
                            pdfImageType = TSBPDFImageType.pitJPEG;
                        } else {
                            if (!ValueUtils.equalsIgnoreCaseNullable(imageType, "custom")) {
                                ValueUtils.throwHexError(1048577, "Invalid value");
                                return null;
                            }

                            pdfImageType = TSBPDFImageType.pitCustom;
                        }

                        image.setImageType(pdfImageType);
                        String bitsPerComponent = ValueUtils.trimNullable(params.get("ImageBitsPerComponent"));
                        // Bits per component and colour space are set only when given, otherwise
                        // the image keeps its own defaults.
                        if (!ValueUtils.isNullOrEmpty(bitsPerComponent)) {
                            image.setBitsPerComponent((int) ValueUtils.parseLongValue(bitsPerComponent));
                        }

                        String colorSpace = ValueUtils.trimNullable(params.get("ImageColorSpace"));
                        if (!ValueUtils.isNullOrEmpty(colorSpace)) {
                            image.setColorSpaceType(PdfUtils.parseColorSpaceType(colorSpace));
                        }

                        String interpolate = ValueUtils.trimNullable(params.get("ImageInterpolate"));
                        // Interpolation is on only for true in any case or exactly 1; any other
                        // non-empty text turns it off.
                        if (!ValueUtils.isNullOrEmpty(interpolate)) {
                            boolean interpolateValue = false;
                            if (ValueUtils.equalsIgnoreCaseNullable(interpolate, "true")) {
                                interpolateValue = true;
                            } else if (interpolate != null) {
                                interpolateValue = interpolate.equals("1");
                            }

                            image.setInterpolate(interpolateValue);
                        }

                        x = Double.parseDouble(ValueUtils.trimNullable(params.get("X")));
                        y = Double.parseDouble(ValueUtils.trimNullable(params.get("Y")));
                        width = Double.parseDouble(ValueUtils.trimNullable(params.get("Width")));
                        height = Double.parseDouble(ValueUtils.trimNullable(params.get("Height")));
                    } catch (Exception e) {
                        // Whatever the first throwWithCode throws is wrapped once more with the
                        // same code and message.
                        try {
                            CodeUtils.throwWithCode(1048577, "Invalid value", e);
                        } catch (Exception wrapped) {
                            CodeUtils.throwWithCode(1048577, "Invalid value", wrapped);
                        }
                        return null;
                    }

                    // The count is read before addImage, so the returned string is the number of
                    // images the widget held before this one was added.
                    int count;
                    try {
                        count = this.placement.signature.getWidgetProps().getImages().getCount();
                        this.placement.signature.getWidgetProps().addImage(image, x, y, width, height);
                    } catch (Exception e) {
                        CodeUtils.throwWithCode(1048577, "Invalid value", e);
                        return null;
                    }

                    return Long.toString(count);
                }

                // Unmatched actions go to the superclass, and this method returns the empty string
                // set above.
                super.doAction(action, params);
            }
        }

        return result;
    }

    /**
     * Opens and loads the source document and keeps it open for signDocument, attachment and other
     * calls until endEdit. editMode becomes true only after every load step succeeds;
     * OperationException passes through unchanged and other exceptions are wrapped as Operation
     * failed.
     */
    public final void beginEdit() {
        if (this.editMode) {
            ValueUtils.throwHexError(1048579, "The component is already in edit mode");
        } else {
            try {
                // The output buffer is emptied before loading; endEdit, signAndSave,
                // updateSignature and completeAsyncSign start the same way.
                this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
                this.openDocument();
                this.decryptAndLoad();
                this.loadPagesAndAttachments();
                this.loadSignatures();
                this.notifyDocumentLoaded();
                // Existing signatures are validated only when validateOnEdit is on and the
                // document already contains at least one.
                if (this.validateOnEdit && this.signatureList.items.size() > 0) {
                    this.validateSignatures();
                }

                this.editMode = true;
            } catch (OperationException e) {
                throw e;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Operation failed");
            }
        }
    }

    /**
     * Hands the hash and algorithm strings to the SigningListener event sink, which writes its
     * signature text into signature[0] for tsbpdfRemoteSignEventCallback to read back; without an
     * event sink signature[0] keeps what the caller put there.
     */
    @Override
    public final void externalSign(String hashAlgorithm, String signatureAlgorithm, String specifics, String[] signature) {
        if (this.eventSink != null) {
            (this.eventSink instanceof SigningListener ? (SigningListener) this.eventSink : null)
                .fireExternalSign("", hashAlgorithm, signatureAlgorithm, specifics, signature);
        }
    }

    /**
     * Ends an edit session started by beginEdit. sign is passed to createAsyncState, which closes
     * the document with that flag and calls finishStream with it; the finally blocks clear
     * securityHandler, leave edit mode and run finishOperation even when that fails, so a new
     * session can begin.
     */
    public final void endEdit(boolean sign) {
        if (this.pdfDocument == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
        } else if (!this.editMode) {
            ValueUtils.throwHexError(1048579, "The component is not in edit mode");
        } else {
            try {
                this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
                try {
                    try {
                        this.createAsyncState(sign, false);
                    } finally {
                        this.securityHandler = null;
                    }
                } finally {
                    this.editMode = false;
                    this.finishOperation();
                }
            } catch (OperationException e) {
                throw e;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Operation failed");
            }
        }
    }

    /**
     * Adds and configures one signature on the document opened by beginEdit; the document itself
     * is closed later by endEdit, except for level 2 types 4 and 5, which close and reopen it here
     * to add revocation data and timestamps. embedOCSP is handed to prepareHandler as its
     * remote-signing switch.
     */
    public final void signDocument(boolean embedOCSP) {
        if (this.securityHandler != null) {
            ValueUtils.throwHexError(26214407, "The document has already been signed once during this session");
            return;
        }

        try {
            PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
            // A signing certificate with a private key is required only for a plain local
            // signature; remote mode, level 3 and settings that mark an empty field all skip these
            // checks.
            if (!embedOCSP && c.signatureLevel != 3 && !c.signature.getEmptyField()) {
                if (this.signingCertificate == null) {
                    ValueUtils.throwHexError(1048578, "No signing certificate is provided");
                    return;
                }

                if (!this.signingCertificate.certificate.getPrivateKeyExists()) {
                    ValueUtils.throwHexError(1048581, "The certificate does not have an associated private key");
                    return;
                }
            }

            // Remote mode cannot be combined with level 3, which configureSignatureType turns into
            // a document timestamp.
            if (embedOCSP && c.signatureLevel == 3) {
                ValueUtils.throwHexError(26214410, "The signature type is not supported with DC");
                return;
            }

            // Assigned before any configuration, so the one-signature guard above holds even if a
            // later step throws.
            this.securityHandler = new TElPDFAdvancedPublicKeySecurityHandler();
            this.prepareHandler(this.securityHandler, embedOCSP);
            // Takes the first empty signature field whose full name equals emptyFullFieldName
            // exactly; without a match the previous index, -1 by default, stays in effect.
            if (!ValueUtils.isNullOrEmpty(this.emptyFullFieldName)) {
                int emptyFieldCount = this.pdfDocument.getEmptySignatureFieldCount();
                if (emptyFieldCount - 1 >= 0) {
                    int i = 0;

                    do {
                        String name = this.pdfDocument.getEmptySignatureField(i).getFullFieldName();
                        if (name != null && name.equals(this.emptyFullFieldName)) {
                            this.emptySignatureFieldIndex = i;
                            break;
                        }
                    } while (i++ != emptyFieldCount - 1);
                }
            }

            // A negative index appends a new signature field; otherwise the chosen empty field is
            // filled.
            int sigIdx = this.emptySignatureFieldIndex < 0 ? this.pdfDocument.addSignature() : this.pdfDocument.addSignature(this.emptySignatureFieldIndex);
            TElPDFSignature sig = this.pdfDocument.getSignatureEntry(sigIdx);
            sig.setHandler(this.securityHandler);
            // applySignatureWidget reads pdfDocument for the first page's size and may raise the
            // document version for a TrueType font.
            this.applySignatureWidget(sig);
            this.applyOutputIntents(this.pdfDocument);
            this.securityHandler.setPAdESOptions(this.padesOptions);
            this.securityHandler.setExtensionIdentifierMode(this.extensionIdentifierMode);
            sig.setOptions(this.signatureOptions);
            sig.setUseHexEncoding(this.textObjEncoding == 2);
            // An empty signing context falls back to the fixed default filter name.
            this.securityHandler.setCustomName(c.signingContext != null && c.signingContext.length() > 0 ? c.signingContext : "Adobe.PPKLite");
            this.securityHandler.setOfflineMode(this.offlineMode);
            this.securityHandler.setHashAlgorithm(CryptoMappings.hashIdFromName(this.signatureConfig.hashAlgorithm));
            this.securityHandler.setUsePSS(c.usePss);
            // Signing certificates are loaded into certStorage before it is handed over; with PSS
            // the first stored certificate supplies the RSA key parameters for the settings' hash
            // algorithm.
            this.loadSigningCertificates(true);
            this.securityHandler.setCertStorage(this.certStorage);
            if (c.usePss && this.certStorage.getCount() > 0) {
                CryptoMappings.applyRsaKeyParams(this.certStorage.getCertificate(0), this.rsaKeyParams, c.hashAlgorithm);
            }

            // Sets the PAdES type and may throw when a type's prerequisites, such as a timestamp
            // URL or policy data, are not set.
            this.configureSignatureType(c, this.securityHandler);
            // Only http, https and virtual timestamp URLs are accepted, compared
            // case-insensitively; an empty URL removes the timestamp client.
            if (!ValueUtils.isNullOrEmpty(this.timestampUrl)) {
                if (!SBStrUtils.stringStartsWith(this.timestampUrl, "http://", true)
                    && !SBStrUtils.stringStartsWith(this.timestampUrl, "https://", true)
                    && !SBStrUtils.stringStartsWith(this.timestampUrl, "virtual://", true)) {
                    ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
                    return;
                }

                // The shared client gets the URL, the timestamp hash, the settings' hash and 0 as
                // its last argument.
                this.tspClient.configure(this.timestampUrl, this.tspHashAlgorithm, ((PdfSignatureSettings) this.signatureConfig).hashAlgorithm, 0);
                this.securityHandler.setTSPClient(this.tspClient);
            } else {
                this.securityHandler.setTSPClient(null);
            }

            // Known revocation data is copied only on request; the auto-collect choice below
            // decides whether the handler gathers more itself.
            if (this.includeRevocationInfo) {
                this.collectRevocationInfo(this.securityHandler.getCustomRevocationInfo());
            }

            this.securityHandler.setIncludeRevocationInfoToAdbeAttribute(this.includeRevocationInfoToAdbeAttribute);
            // Auto-collect table for level 2: types 2, 3, 6 and 7 never collect; type 8 collects
            // when no known data was included; types 4 and 5 collect only when
            // IncludeRevocationInfoToAdbeAttribute is on, forced on if no known data was included;
            // all other cases use autoCollectRevocationInfo. Example: type 4 with the attribute
            // flag off turns collection off.
            if (c.signatureLevel == 2 && (c.signatureType == 6 || c.signatureType == 7 || c.signatureType == 2 || c.signatureType == 3)) {
                this.securityHandler.setAutoCollectRevocationInfo(false);
            } else if (c.signatureLevel == 2 && !this.includeRevocationInfo && c.signatureType == 8) {
                this.securityHandler.setAutoCollectRevocationInfo(true);
            } else if (c.signatureLevel == 2 && (c.signatureType == 4 || c.signatureType == 5)) {
                if (!this.includeRevocationInfoToAdbeAttribute) {
                    this.securityHandler.setAutoCollectRevocationInfo(false);
                } else if (!this.includeRevocationInfo) {
                    this.securityHandler.setAutoCollectRevocationInfo(true);
                } else {
                    this.securityHandler.setAutoCollectRevocationInfo(this.autoCollectRevocationInfo);
                }
            } else {
                this.securityHandler.setAutoCollectRevocationInfo(this.autoCollectRevocationInfo);
            }

            this.securityHandler.setIgnoreChainValidationErrors(this.ignoreChainErrors);
            this.securityHandler.setDeepValidation(this.deepValidation);
            // Level 2 types 4, 5 and 8 always force complete chain validation; every other case
            // follows forceCompleteChain.
            if (c.signatureLevel == 2 && (c.signatureType == 8 || c.signatureType == 4 || c.signatureType == 5)) {
                this.securityHandler.setForceCompleteChainValidation(true);
            } else {
                this.securityHandler.setForceCompleteChainValidation(this.forceCompleteChain);
            }

            this.securityHandler.setSignatureSizeEstimationStrategy(this.signatureSizeEstimationStrategy);
            this.securityHandler.setPredefinedSignatureSize(this.predefinedSignatureSize);
            sig.setExtraSpace(this.extraSpace);
            this.securityHandler.setIgnoreTimestampFailure(this.ignoreTimestampFailure);
            this.securityHandler.setCollectRevInfoForTimestamps(this.collectRevInfoForTimestamps);
            // Runs after all other handler settings because the brazilPolicy rules override
            // auto-collection, signature type, timestamp client and chain validation set above.
            this.applyValidatorHandlers(this.securityHandler);
            // Types 4 and 5 are completed here: listeners see the signature, handler and document,
            // reopenDocument closes and reloads the document, and updateTimestamp updates the
            // newest signature; type 5 then appends a document timestamp and updates once more.
            if (c.signatureLevel == 2 && (c.signatureType == 4 || c.signatureType == 5)) {
                try {
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.PdfSignature")
                        : ".BeforeSign.PdfSignature", sig);
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.SecurityHandler")
                        : ".BeforeSign.SecurityHandler", this.securityHandler);
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.PDFDocument")
                        : ".BeforeSign.PDFDocument", this.pdfDocument);
                    this.reopenDocument();
                } finally {
                    // reopenDocument replaces pdfDocument, so securityHandler is cleared in
                    // finally and a further signDocument is no longer blocked.
                    this.securityHandler = null;
                }

                this.updateTimestamp();
                if (c.signatureType == 5) {
                    TElPDFAdvancedPublicKeySecurityHandler handler = new TElPDFAdvancedPublicKeySecurityHandler();
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeTimestamp.SecurityHandler")
                        : ".BeforeTimestamp.SecurityHandler", handler);
                    this.addTimestampSignature(this.timestampUrl, handler, true);
                    this.reopenDocument();
                    this.updateTimestamp();
                }
            }

            // Marks that the open document has changes; signAndSave uses the same flag to decide
            // what to do when no certificate is set.
            this.pdfLoaded = true;
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Opens, signs and saves in one call. remote routes the hash through the remote-sign callback,
     * and initiateAsync starts an asynchronous operation whose serialized state is returned;
     * otherwise the result is an empty string. A failure inside is held back until finishOperation
     * has run, then rethrown.
     */
    public final String signAndSave(boolean remote, boolean initiateAsync) {
        try {
            this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
            PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
            this.openDocument();
            String result;
            Throwable failure;
            try {
                TElPDFAdvancedPublicKeySecurityHandler handler = new TElPDFAdvancedPublicKeySecurityHandler();
                TElPDFSignature sig = null;
                boolean signed = false;
                Throwable signFailure = null;
                try {
                    this.decryptAndLoad();
                    this.loadPagesAndAttachments();
                    this.loadSignatures();
                    this.notifyDocumentLoaded();
                    if (this.validateOnEdit && this.signatureList.items.size() > 0) {
                        this.validateSignatures();
                    }

                    boolean noCertificate;
                    // The certificate is optional in remote, async, level 3 and empty-field modes;
                    // otherwise a certificate without a private key is rejected, and having no
                    // certificate at all means no signature is added.
                    if (remote || initiateAsync || c.signatureLevel == 3 || c.signature.getEmptyField()) {
                        noCertificate = false;
                    } else {
                        noCertificate = this.signingCertificate == null;
                        if (this.signingCertificate != null && !this.signingCertificate.certificate.getPrivateKeyExists()) {
                            ValueUtils.throwHexError(1048581, "The certificate does not have an associated private key");
                        }
                    }

                    // Level 3 cannot be combined with remote or async signing, and async signing
                    // is also refused for level 2 types 4 and 5.
                    if ((remote || initiateAsync) && c.signatureLevel == 3) {
                        ValueUtils.throwHexError(26214410, "The signature type is not supported with DC");
                    }

                    if (initiateAsync && c.signatureLevel == 2 && (c.signatureType == 4 || c.signatureType == 5)) {
                        ValueUtils.throwHexError(26214410, "The signature type is not supported with DC");
                    }

                    if (noCertificate) {
                        // without a signing certificate only the pending changes are saved
                        signed = this.pdfLoaded;
                    } else {
                        // From here the handler and signature are configured the same way as in
                        // signDocument, with remote as the remote-signing switch.
                        this.prepareHandler(handler, remote);
                        if (!ValueUtils.isNullOrEmpty(this.emptyFullFieldName)) {
                            int emptyFieldCount = this.pdfDocument.getEmptySignatureFieldCount();
                            if (emptyFieldCount - 1 >= 0) {
                                int i = 0;

                                do {
                                    String name = this.pdfDocument.getEmptySignatureField(i).getFullFieldName();
                                    if (name != null && name.equals(this.emptyFullFieldName)) {
                                        this.emptySignatureFieldIndex = i;
                                        break;
                                    }
                                } while (i++ != emptyFieldCount - 1);
                            }
                        }

                        // A negative index appends a new signature field; otherwise the matched
                        // empty field is filled.
                        int sigIdx = this.emptySignatureFieldIndex < 0 ? this.pdfDocument.addSignature() : this.pdfDocument.addSignature(this.emptySignatureFieldIndex);
                        sig = this.pdfDocument.getSignatureEntry(sigIdx);
                        sig.setHandler(handler);
                        this.applySignatureWidget(sig);
                        this.applyOutputIntents(this.pdfDocument);
                        handler.setPAdESOptions(this.padesOptions);
                        handler.setExtensionIdentifierMode(this.extensionIdentifierMode);
                        sig.setOptions(this.signatureOptions);
                        sig.setUseHexEncoding(this.textObjEncoding == 2);
                        handler.setCustomName(c.signingContext != null && c.signingContext.length() > 0 ? c.signingContext : "Adobe.PPKLite");
                        handler.setOfflineMode(this.offlineMode);
                        handler.setHashAlgorithm(CryptoMappings.hashIdFromName(this.signatureConfig.hashAlgorithm));
                        handler.setUsePSS(c.usePss);
                        this.loadSigningCertificates(true);
                        handler.setCertStorage(this.certStorage);
                        if (c.usePss && this.certStorage.getCount() > 0) {
                            CryptoMappings.applyRsaKeyParams(this.certStorage.getCertificate(0), this.rsaKeyParams, c.hashAlgorithm);
                        }

                        this.configureSignatureType(c, handler);
                        if (!ValueUtils.isNullOrEmpty(this.timestampUrl)) {
                            if (!SBStrUtils.stringStartsWith(this.timestampUrl, "http://", true)
                                && !SBStrUtils.stringStartsWith(this.timestampUrl, "https://", true)
                                && !SBStrUtils.stringStartsWith(this.timestampUrl, "virtual://", true)) {
                                ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
                            }

                            this.tspClient.configure(this.timestampUrl, this.tspHashAlgorithm, ((PdfSignatureSettings) this.signatureConfig).hashAlgorithm, 0);
                            handler.setTSPClient(this.tspClient);
                        } else {
                            handler.setTSPClient(null);
                        }

                        if (this.includeRevocationInfo) {
                            this.collectRevocationInfo(handler.getCustomRevocationInfo());
                        }

                        handler.setIncludeRevocationInfoToAdbeAttribute(this.includeRevocationInfoToAdbeAttribute);
                        if (c.signatureLevel == 2 && (c.signatureType == 6 || c.signatureType == 7 || c.signatureType == 2 || c.signatureType == 3)) {
                            handler.setAutoCollectRevocationInfo(false);
                        } else if (c.signatureLevel == 2 && !this.includeRevocationInfo && c.signatureType == 8) {
                            handler.setAutoCollectRevocationInfo(true);
                        } else if (c.signatureLevel == 2 && (c.signatureType == 4 || c.signatureType == 5)) {
                            if (!this.includeRevocationInfoToAdbeAttribute) {
                                handler.setAutoCollectRevocationInfo(false);
                            } else if (!this.includeRevocationInfo) {
                                handler.setAutoCollectRevocationInfo(true);
                            } else {
                                handler.setAutoCollectRevocationInfo(this.autoCollectRevocationInfo);
                            }
                        } else {
                            handler.setAutoCollectRevocationInfo(this.autoCollectRevocationInfo);
                        }

                        handler.setIgnoreChainValidationErrors(this.ignoreChainErrors);
                        handler.setDeepValidation(this.deepValidation);
                        if (c.signatureLevel == 2 && (c.signatureType == 8 || c.signatureType == 4 || c.signatureType == 5)) {
                            handler.setForceCompleteChainValidation(true);
                        } else {
                            handler.setForceCompleteChainValidation(this.forceCompleteChain);
                        }

                        handler.setSignatureSizeEstimationStrategy(this.signatureSizeEstimationStrategy);
                        handler.setPredefinedSignatureSize(this.predefinedSignatureSize);
                        sig.setExtraSpace(this.extraSpace);
                        handler.setIgnoreTimestampFailure(this.ignoreTimestampFailure);
                        handler.setCollectRevInfoForTimestamps(this.collectRevInfoForTimestamps);
                        this.applyValidatorHandlers(handler);
                        // As in signDocument, types 4 and 5 reopen the document, update the newest
                        // signature and, for type 5, append a document timestamp before the final
                        // close.
                        if (c.signatureLevel == 2 && (c.signatureType == 4 || c.signatureType == 5)) {
                            this.fireKey(0, this.eventPrefix == null ? ".BeforeSign.PdfSignature"
                                : this.eventPrefix.concat(".BeforeSign.PdfSignature"), sig);
                            this.fireKey(0, this.eventPrefix == null ? ".BeforeSign.SecurityHandler"
                                : this.eventPrefix.concat(".BeforeSign.SecurityHandler"), handler);
                            this.fireKey(0, this.eventPrefix == null ? ".BeforeSign.PDFDocument"
                                : this.eventPrefix.concat(".BeforeSign.PDFDocument"), this.pdfDocument);
                            this.reopenDocument();
                            this.updateTimestamp();
                            if (c.signatureType == 5) {
                                TElPDFAdvancedPublicKeySecurityHandler timestampHandler = new TElPDFAdvancedPublicKeySecurityHandler();
                                this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeTimestamp.SecurityHandler")
                                    : ".BeforeTimestamp.SecurityHandler", timestampHandler);
                                this.addTimestampSignature(this.timestampUrl, timestampHandler, true);
                                this.reopenDocument();
                                this.updateTimestamp();
                            }
                        }

                        signed = true;
                    }
                } catch (Exception e) {
                    try {
                        CodeUtils.throwWrapped(e);
                    } catch (Throwable wrapped) {
                        signFailure = wrapped;
                    }
                    signed = false;
                } catch (Throwable e) {
                    signFailure = e;
                    signed = false;
                }

                // Listeners get a last look at the signature, handler and document just before
                // createAsyncState closes the document or starts the async operation.
                if (signed) {
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.PdfSignature")
                        : ".BeforeSign.PdfSignature", sig);
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.SecurityHandler")
                        : ".BeforeSign.SecurityHandler", handler);
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.PDFDocument")
                        : ".BeforeSign.PDFDocument", this.pdfDocument);
                }

                // The async branch is taken only when signing succeeded and initiateAsync is set;
                // in every other case createAsyncState returns null and the result is empty.
                TElDCAsyncState state = this.createAsyncState(signed, initiateAsync);
                if (state == null) {
                    result = "";
                } else {
                    TElMemoryStream stream = new TElMemoryStream();
                    // encodingFormat 4 selects JSON encoding for the state and any other value
                    // XML; the stream bytes are then decoded as UTF-8 text.
                    state.saveToStream(stream,
                        this.clientState.encodingFormat == 4 ? SBDCJSONEnc.dcjsonEncoding()
                        : SBDCXMLEnc.dcxmlEncoding());
                    result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stream));
                }

                failure = signFailure;
            } catch (Throwable e) {
                failure = e;
                result = null;
            }

            // finishOperation runs on success and failure alike before the held failure is
            // rethrown unchanged.
            this.finishOperation();
            if (failure != null) {
                throw rethrow(failure);
            }

            return result;
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
            return null;
        }
    }

    /**
     * Updates an existing signature and saves the document. An empty label picks the last
     * signature, otherwise the decoded label is looked up in signatureList; only signatures with
     * an advanced public key handler qualify. The finally block passes success to
     * createAsyncState, which closes the document with that flag and always cleans up.
     */
    public final void updateSignature(String label) {
        this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
        this.openDocument();
        boolean success = false;
        try {
            this.decryptAndLoad();
            this.loadPagesAndAttachments();
            this.loadSignatures();
            this.notifyDocumentLoaded();
            int index;
            if (ValueUtils.isNullOrEmpty(label)) {
                index = this.pdfDocument.getSignatureCount() - 1;
            } else {
                index = this.signatureList.findByLabel(CodecUtils.decodeLabel(label));
                if (index < 0) {
                    ValueUtils.throwHexError(1048577, "Invalid entity label");
                    return;
                }
            }

            // Also catches the last-signature case on a document without signatures, where index
            // is -1.
            if (this.pdfDocument.getSignatureCount() <= index || index < 0) {
                ValueUtils.throwHexError(1048577, "Index out of bounds");
                return;
            }

            TElPDFSignature sig = this.pdfDocument.getSignatureEntry(index);
            PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
            if (!(sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler)) {
                ValueUtils.throwHexError(26214409, "Cannot update this type of signature");
                return;
            }

            TElPDFSecurityHandler sigHandler = sig.getHandler();
            TElPDFAdvancedPublicKeySecurityHandler handler = sigHandler instanceof TElPDFAdvancedPublicKeySecurityHandler
                ? (TElPDFAdvancedPublicKeySecurityHandler) sigHandler : null;
            // The signature's own handler is reused and reconfigured rather than replaced.
            this.prepareHandler(handler, false);
            handler.setAutoCollectRevocationInfo(this.autoCollectRevocationInfo);
            handler.setIgnoreChainValidationErrors(this.ignoreChainErrors);
            handler.setCollectRevInfoForTimestamps(this.collectRevInfoForTimestamps);
            if (this.includeRevocationInfo) {
                this.collectRevocationInfo(handler.getCustomRevocationInfo());
            }

            // TimestampOnly calls sig.timestamp() on a signature without any timestamp yet; a
            // signature that already carries one is refused.
            if (SBStrUtils.stringEquals(this.updateKind, "TimestampOnly", true)) {
                String url = this.timestampUrl;
                if (ValueUtils.isNullOrEmpty(url)) {
                    ValueUtils.throwHexError(26214411, "No timestamp server specified");
                    return;
                }

                TElPDFSecurityHandler existingHandler = sig.getHandler();
                if ((!(existingHandler instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null
                    : (TElPDFAdvancedPublicKeySecurityHandler) existingHandler).getTimestampCount() > 0) {
                    ValueUtils.throwHexError(26214409, "Cannot update this type of signature");
                    return;
                }

                if (!SBStrUtils.stringStartsWith(url, "http://", true)
                    && !SBStrUtils.stringStartsWith(url, "https://", true)
                    && !SBStrUtils.stringStartsWith(url, "virtual://", true)) {
                    ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
                    return;
                }

                // Configured with an empty signature hash name and the fixed value 28932, the same
                // call addTimestampSignature makes.
                this.tspClient.configure(url, this.tspHashAlgorithm, "", 28932);
                handler.setTSPClient(this.tspClient);
                this.pdfDocument.setAssemblyOptions(this.assemblyOptions);
                handler.setPAdESOptions(this.padesOptions);
                handler.setExtensionIdentifierMode(this.extensionIdentifierMode);
                sig.setOptions(this.signatureOptions);
                sig.setUseHexEncoding(this.textObjEncoding == 2);
                handler.setCustomName(c.signingContext != null && c.signingContext.length() > 0 ? c.signingContext : "Adobe.PPKLite");
                handler.setOfflineMode(this.offlineMode);
                handler.setHashAlgorithm(CryptoMappings.hashIdFromName(this.signatureConfig.hashAlgorithm));
                handler.setIncludeRevocationInfoToAdbeAttribute(this.includeRevocationInfoToAdbeAttribute);
                handler.setDeepValidation(this.deepValidation);
                handler.setForceCompleteChainValidation(this.forceCompleteChain);
                handler.setSignatureSizeEstimationStrategy(this.signatureSizeEstimationStrategy);
                handler.setPredefinedSignatureSize(this.predefinedSignatureSize);
                handler.setIgnoreTimestampFailure(this.ignoreTimestampFailure);
                try {
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeUpdate.PdfSignature") : ".BeforeUpdate.PdfSignature", sig);
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeUpdate.SecurityHandler") : ".BeforeUpdate.SecurityHandler", handler);
                    sig.timestamp();
                } catch (Exception e) {
                    CodeUtils.throwWrapped(e);
                }
            } else {
                if (!SBCertValidator.G_UseLegacyAdESValidation) {
                    // validate against the time of the first valid later signature, if it is earlier
                    Date moment = this.validationMoment;
                    // Later entries are skipped while they failed signature or chain validation or
                    // have no validated signing time; the first usable one sets the moment when
                    // none was set or it is earlier, and the loop stops there. Example: updating
                    // signature 0 where signature 1 is invalid and signature 2 validated at noon
                    // uses noon unless validationMoment is earlier.
                    for (int next = index + 1; next < this.pdfDocument.getSignatureCount(); next++) {
                        // signatureList entries are read by the same index as the document's
                        // signatures.
                        SignatureConfig entry = (PdfSignatureSettings) ((SignatureEntryList) this.signatureList).items.get(next);
                        if (entry.signatureValidationResult != 0 || entry.chainValidationResult != 0
                            || SBDateUtils.isEmptyDateTime(entry.validatedSigningTime)) {
                            continue;
                        }

                        if (SBDateUtils.isEmptyDateTime(moment) || SBDateUtils.dateTimeAfter(moment, entry.validatedSigningTime)) {
                            moment = entry.validatedSigningTime;
                        }
                        break;
                    }

                    handler.setValidationMoment(moment);
                }

                try {
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeUpdate.PdfSignature") : ".BeforeUpdate.PdfSignature", sig);
                    this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeUpdate.SecurityHandler") : ".BeforeUpdate.SecurityHandler", handler);
                    sig.update();
                } catch (Exception e) {
                    CodeUtils.throwWrapped(e);
                }

                // After a full update, a document timestamp with its own new handler is appended
                // when a timestamp URL is set; tag false makes it use the configured hash and the
                // widget.
                String url = this.timestampUrl;
                if (!ValueUtils.isNullOrEmpty(url)) {
                    this.addTimestampSignature(url, new TElPDFAdvancedPublicKeySecurityHandler(), false);
                }
            }

            // Both update paths end with the BeforeSaveDocument events before createAsyncState
            // closes the document.
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSaveDocument.PdfSignature")
                : ".BeforeSaveDocument.PdfSignature", sig);
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSaveDocument.SecurityHandler")
                : ".BeforeSaveDocument.SecurityHandler", handler);
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSaveDocument.PDFDocument")
                : ".BeforeSaveDocument.PDFDocument", this.pdfDocument);
            success = true;
        } finally {
            this.createAsyncState(success, false);
        }
    }

    /**
     * Forwards a timestamp request to the SigningListener, which fills timestamp[0] and
     * success[0]; without an event sink they keep the caller's values.
     */
    @Override
    public final void requestTimestamp(String algorithm, String reqPolicy, String[] timestamp, boolean[] success) {
        if (this.eventSink != null) {
            (this.eventSink instanceof SigningListener ? (SigningListener) this.eventSink : null)
                .fireTimestampRequest(algorithm, reqPolicy, timestamp, success);
        }
    }

    /**
     * With embedOCSP true the stream is closed first, and with signing also true an asynchronous
     * signing operation is started and its state returned; otherwise the document is closed with
     * embedOCSP as the flag and null is returned. pdfDocument is then cleared, finishStream runs,
     * recipient certificates are dropped and temporary files deleted before any failure is
     * rethrown.
     */
    public final TElDCAsyncState createAsyncState(boolean embedOCSP, boolean signing) {
        Throwable failure = null;
        TElDCAsyncState result = null;

        try {
            if (embedOCSP) {
                this.closeStream();
            }

            if (signing && embedOCSP) {
                // asyncSignMethod 0 gives PKCS1 and 1 gives PKCS7; any other value throws, which
                // the catch below turns into a held failure.
                TSBDCAsyncSignMethod asm = TSBDCAsyncSignMethod.asmPKCS1;
                if (this.clientState.asyncSignMethod == 1) {
                    asm = TSBDCAsyncSignMethod.asmPKCS7;
                } else if (this.clientState.asyncSignMethod != 0) {
                    ValueUtils.throwHexError(1048578, "Unsupported async sign method");
                }

                // The request is authenticated with the client key ID and secret, asks for the
                // full certificate chain and carries the hash, public key algorithm and document
                // ID from clientState.
                TElDCClientPSKRequestSignatureHandler handler = new TElDCClientPSKRequestSignatureHandler();
                TElDCParameters dcParams = new TElDCParameters();
                handler.setKeyID(this.clientState.keyId);
                handler.setKeySecret(this.clientState.keySecret);
                // A non-empty custom parameter is added as UTF-8 bytes under the fixed neocps
                // name.
                if (this.clientState.customParameter != null && this.clientState.customParameter.length() > 0) {
                    dcParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(this.clientState.customParameter), (byte) 0);
                }

                dcParams.setAsyncSignMethod(asm);
                dcParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                dcParams.getSecurityParameters().setSignatureHandler(handler);
                dcParams.getSecurityParameters().setUseAuthenticatedRequests(true);
                dcParams.getSecurityParameters().setHashAlgorithm(this.clientState.hashAlgorithm);
                dcParams.setPublicKeyAlgorithm(this.clientState.publicKeyAlgorithm);
                dcParams.setDocumentID(this.clientState.documentId);
                result = this.pdfDocument.initiateAsyncOperation(dcParams, SBStrUtils.strToUTF8(this.clientState.authContext));
            } else {
                this.pdfDocument.close(embedOCSP);
            }
        } catch (Exception e) {
            result = null;
            try {
                CodeUtils.throwWithMessage(e, "Failed to sign the file");
            } catch (Throwable wrapped) {
                failure = wrapped;
            }
            embedOCSP = false;
        } catch (Throwable e) {
            result = null;
            failure = e;
        }

        // Cleanup runs after both branches and before the rethrow, so a failed close still drops
        // the document and its temporary files.
        this.pdfDocument = null;
        this.finishStream(embedOCSP);
        this.recipientCertificates = null;
        PdfUtils.deleteListedFiles(this.tempFileNames);
        if (failure != null) {
            throw rethrow(failure);
        }

        return result;
    }

    /**
     * fontSize holds one size or two separated by a space: 8 uses one size, while 8 12 gives a
     * horizontal size of 8 and a vertical size of 12. Returns the new entry's index; bad numbers
     * throw NumberFormatException.
     */
    public final int addCustomText(int left, int top, String text, String fontSize) {
        int result = 0;
        int sepPos = ValueUtils.indexOfString(fontSize, " ");
        if (sepPos >= 0) {
            double fontX = Double.parseDouble(ValueUtils.trimNullable(ValueUtils.substringRange(0, sepPos, fontSize)));
            double fontY = Double.parseDouble(ValueUtils.trimNullable(ValueUtils.substringFrom(sepPos + 1, fontSize)));
            result = this.placement.signature.getWidgetProps().getCustomText().add(text, left, top, fontX, fontY);
        } else {
            result = this.placement.signature.getWidgetProps().getCustomText().add(text, left, top, Double.parseDouble(fontSize));
        }

        return result;
    }

    /**
     * Adds an entry whose custom data is text plus CRLF, just CRLF for a null text, and returns
     * its index.
     */
    public final int addCustomTextLine(String text) {
        int idx = this.placement.signature.getWidgetProps().getCustomText().add();
        this.placement.signature.getWidgetProps().getCustomText().getTextData(idx).setCustomData(text != null ? text.concat("\r\n") : "\r\n");
        return idx;
    }

    /**
     * Adds a custom text entry from an options string, either a JSON object such as
     * {"x":"20","fontsize":"8 12"} or semicolon-separated pairs such as x=20;y=30;font=Helvetica.
     * Keys are case-insensitive: fontsize, fontsizex, fontsizey, x, y and fontname or font;
     * defaults are size 10 by 10 at 0,0. Unknown keys, pairs without =, non-scalar JSON values and
     * bad numbers raise error 1048577.
     */
    public final int addCustomTextFromSpec(String text, String optionsString) {
        optionsString = ValueUtils.trimNullable(optionsString);
        if (ValueUtils.isNullOrEmpty(optionsString)) {
            ValueUtils.throwHexError(1048577, "Invalid value");
            return 0;
        }

        try {
            String fontName = "";
            double fontX = 10.0D;
            double fontY = 10.0D;
            double x = 0.0D;
            double y = 0.0D;
            // A leading brace selects JSON parsing; the string was trimmed above, so leading
            // spaces do not hide it.
            if (optionsString.charAt(0) == '{') {
                TElJsonObject json = SBJWCrypto.getJSONObject(TElJsonEntity.read(optionsString), true);
                int count = json.getCount();
                for (int i = 0; i < count; i++) {
                    String opt1 = json.nameAtIndex(i);
                    TElJsonEntity entity = json.valueAtIndex(i);
                    if (!(entity instanceof TElJsonValue)) {
                        ValueUtils.throwHexError(1048577, "Invalid value");
                        return 0;
                    }

                    String opt2 = ValueUtils.trimNullable(((TElJsonValue) entity).getAsString());
                    if (ValueUtils.equalsIgnoreCaseNullable(opt1, "fontsize")) {
                        int p = ValueUtils.indexOfString(opt2, " ");
                        if (p >= 0) {
                            fontX = Double.parseDouble(ValueUtils.trimNullable(ValueUtils.substringRange(0, p, opt2)));
                            fontY = Double.parseDouble(ValueUtils.trimNullable(ValueUtils.substringFrom(p + 1, opt2)));
                        } else {
                            // A single fontsize value sets both axes; with a space it splits into
                            // horizontal and vertical sizes as in addCustomText.
                            fontX = fontY = Double.parseDouble(opt2);
                        }
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "fontsizex")) {
                        fontX = Double.parseDouble(opt2);
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "fontsizey")) {
                        fontY = Double.parseDouble(opt2);
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "x")) {
                        x = Double.parseDouble(opt2);
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "y")) {
                        y = Double.parseDouble(opt2);
                    } else {
                        if (!ValueUtils.equalsIgnoreCaseNullable(opt1, "fontname") && !ValueUtils.equalsIgnoreCaseNullable(opt1, "font")) {
                            ValueUtils.throwHexError(1048577, "Invalid value");
                            return 0;
                        }

                        fontName = opt2;
                    }
                }
            } else {
                String[] optionsList = ValueUtils.splitChar(optionsString, ';', true);
                int length = optionsList != null ? optionsList.length : 0;
                for (int i = 0; i < length; i++) {
                    int p = ValueUtils.indexOfString(optionsList[i], "=");
                    if (p < 0) {
                        ValueUtils.throwHexError(1048577, "Invalid value");
                        return 0;
                    }

                    String opt1 = ValueUtils.trimNullable(ValueUtils.substringRange(0, p, optionsList[i]));
                    String opt2 = ValueUtils.trimNullable(ValueUtils.substringFrom(p + 1, optionsList[i]));
                    if (ValueUtils.equalsIgnoreCaseNullable(opt1, "fontsize")) {
                        p = ValueUtils.indexOfString(opt2, " ");
                        if (p >= 0) {
                            fontX = Double.parseDouble(ValueUtils.trimNullable(ValueUtils.substringRange(0, p, opt2)));
                            fontY = Double.parseDouble(ValueUtils.trimNullable(ValueUtils.substringFrom(p + 1, opt2)));
                        } else {
                            fontX = fontY = Double.parseDouble(opt2);
                        }
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "fontsizex")) {
                        fontX = Double.parseDouble(opt2);
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "fontsizey")) {
                        fontY = Double.parseDouble(opt2);
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "x")) {
                        x = Double.parseDouble(opt2);
                    } else if (ValueUtils.equalsIgnoreCaseNullable(opt1, "y")) {
                        y = Double.parseDouble(opt2);
                    } else {
                        if (!ValueUtils.equalsIgnoreCaseNullable(opt1, "fontname") && !ValueUtils.equalsIgnoreCaseNullable(opt1, "font")) {
                            ValueUtils.throwHexError(1048577, "Invalid value");
                            return 0;
                        }

                        fontName = opt2;
                    }
                }
            }

            // The entry is added first and its font set afterwards: a standard Type 1 name is used
            // directly, any other name is loaded as a TrueType file through getFontInfo, which
            // throws Font not found if it cannot be located.
            int result = this.placement.signature.getWidgetProps().getCustomText().add(text, x, y, fontX, fontY);
            if (!ValueUtils.isNullOrEmpty(fontName)) {
                TElPDFSignatureWidgetText txt = this.placement.signature.getWidgetProps().getCustomText().getTextData(result);
                txt.setStandardFont(SBPDF.getPDFStandardType1Font(fontName));
                if (txt.getStandardFont() == TSBPDFStandardType1Font.psfUnknown) {
                    txt.setTrueTypeFont(this.getFontInfo(fontName));
                }
            }

            return result;
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithCode(1048577, "Invalid value", e);
            return 0;
        }
    }

    /**
     * Sets the index back to -1, so the next signDocument or signAndSave appends a new field
     * unless emptyFullFieldName matches an empty field.
     */
    public final void clearEmptySignatureFieldIndex(int index) {
        this.emptySignatureFieldIndex = -1;
    }

    /**
     * Embeds a file from disk as an attachment in the open document, with object name, display
     * name used as both filename and Unicode filename, description, subtype, and dates parsed by
     * ValueUtils.parseDateTime.
     */
    public final void attachFile(String filename, String attachmentName, String displayFilename, String description, String dataType, String dtCreated, String dtModified) {
        if (this.pdfDocument == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
            return;
        }

        // The file stream is closed in finally whether or not attaching succeeds.
        TElFileStream fileStream = new TElFileStream(filename, 66);
        try {
            int fileIdx = this.pdfDocument.addAttachedFile();
            this.pdfDocument.getAttachedFile(fileIdx).init(fileStream);
            TElPDFFileAttachment attachedFile = this.pdfDocument.getAttachedFile(fileIdx);
            attachedFile.setObjectName(attachmentName);
            attachedFile.setFilename(displayFilename);
            attachedFile.setUnicodeFilename(displayFilename);
            attachedFile.setDescription(description);
            attachedFile.setSubType(dataType);
            attachedFile.setCreationDate(ValueUtils.parseDateTime(dtCreated));
            attachedFile.setModificationDate(ValueUtils.parseDateTime(dtModified));
            // applyAttachment receives the attachment only after all its metadata is set.
            this.applyAttachment(this.pdfDocument.getAttachedFile(fileIdx));
        } finally {
            fileStream.close();
        }

        // Reached only when attaching succeeded, marking the document as changed.
        this.pdfLoaded = true;
    }

    /**
     * Same as attachFile but reads from an InputStream, buffered in memory when tempPath is empty
     * and in a temporary file under tempPath otherwise.
     */
    public final void attachFileFromStream(InputStream input, String attachmentName, String displayFilename, String description, String dataType, String dtCreated, String dtModified) {
        if (this.pdfDocument == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
            return;
        }

        int idx = this.pdfDocument.addAttachedFile();
        TElStream temporaryStream;
        if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            temporaryStream = new TElMemoryStream(input);
        } else {
            temporaryStream = new TElTempFileStream(this.tempPath, input);
        }

        try {
            // The buffer stream is closed right after init, before the metadata is set.
            this.pdfDocument.getAttachedFile(idx).init(temporaryStream);
        } finally {
            temporaryStream.close();
        }

        TElPDFFileAttachment attachedFile = this.pdfDocument.getAttachedFile(idx);
        attachedFile.setObjectName(attachmentName);
        attachedFile.setFilename(displayFilename);
        attachedFile.setUnicodeFilename(displayFilename);
        attachedFile.setDescription(description);
        attachedFile.setSubType(dataType);
        attachedFile.setCreationDate(ValueUtils.parseDateTime(dtCreated));
        attachedFile.setModificationDate(ValueUtils.parseDateTime(dtModified));
        this.applyAttachment(this.pdfDocument.getAttachedFile(idx));
        this.pdfLoaded = true;
    }

    /**
     * Attaches an in-memory buffer; a null buffer is passed with length 0.
     */
    public final void attachBytes(byte[] buffer, String attachmentName, String displayFilename, String description, String dataType, String dtCreated, String dtModified) {
        TElPDFDocument document = this.pdfDocument;
        if (document == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
            return;
        }

        int idx = document.addAttachedFile();
        this.pdfDocument.getAttachedFile(idx).initBytes(buffer, 0, buffer != null ? buffer.length : 0);
        TElPDFFileAttachment attachedFile = this.pdfDocument.getAttachedFile(idx);
        attachedFile.setObjectName(attachmentName);
        attachedFile.setFilename(displayFilename);
        attachedFile.setUnicodeFilename(displayFilename);
        attachedFile.setDescription(description);
        attachedFile.setSubType(dataType);
        attachedFile.setCreationDate(ValueUtils.parseDateTime(dtCreated));
        attachedFile.setModificationDate(ValueUtils.parseDateTime(dtModified));
        this.applyAttachment(this.pdfDocument.getAttachedFile(idx));
        this.pdfLoaded = true;
    }

    /**
     * Completes an asynchronous signature started by signAndSave with initiateAsync: the source is
     * opened again into temporaryStream, the response is parsed into the async state for
     * clientState's document ID, as JSON when encodingFormat is 4, and the library completes it
     * with a fresh handler. The finally block clears pdfDocument, calls finishStream with done and
     * deletes the temporary files.
     */
    public final void completeAsyncSign(String responseText) {
        boolean done = false;
        this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
        this.temporaryStream = PdfUtils.openSourceStream(this.sourceName, this.sourceStream, this.sourceBytes, this.tempPath, this.tempFileNames);
        this.ownsStream = true;
        TElDCAsyncState state = this.asyncStateParser.loadAsyncState(responseText, this.clientState.documentId, this.clientState.encodingFormat == 4);
        this.pdfDocument = new TElPDFDocument();
        TElPDFPublicKeySecurityHandler handler = new TElPDFAdvancedPublicKeySecurityHandler();
        try {
            try {
                // A timestamp client is attached only when a URL is set, under the same scheme
                // rule as signing.
                if (!ValueUtils.isNullOrEmpty(this.timestampUrl)) {
                    if (!SBStrUtils.stringStartsWith(this.timestampUrl, "http://", true)
                        && !SBStrUtils.stringStartsWith(this.timestampUrl, "https://", true)
                        && !SBStrUtils.stringStartsWith(this.timestampUrl, "virtual://", true)) {
                        ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
                    }

                    this.tspClient.configure(this.timestampUrl, this.tspHashAlgorithm, ((PdfSignatureSettings) this.signatureConfig).hashAlgorithm, 0);
                    handler.setTSPClient(this.tspClient);
                } else {
                    handler.setTSPClient(null);
                }

                this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeCompleteAsync.SecurityHandler")
                    : ".BeforeCompleteAsync.SecurityHandler", handler);
                this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeCompleteAsync.PDFDocument")
                    : ".BeforeCompleteAsync.PDFDocument", this.pdfDocument);
                // done becomes true only after completeAsyncOperation returns, so finishStream
                // receives true only for a completed operation.
                this.pdfDocument.completeAsyncOperation(this.temporaryStream, state, handler);
                done = true;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Failed to sign the file");
            }
        } finally {
            this.pdfDocument = null;
            this.finishStream(done);
            PdfUtils.deleteListedFiles(this.tempFileNames);
        }
    }

    /**
     * Parses an asynchronous response and returns the additional data stored in its state as UTF-8
     * text; no open document is needed, and listeners can adjust the state and the fresh handler
     * before extraction.
     */
    public final String extractAsyncData(String responseText) {
        TElDCAsyncState state = this.asyncStateParser.loadAsyncState(responseText, this.clientState.documentId, this.clientState.encodingFormat == 4);
        this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeExtractAsyncData.AsyncState")
            : ".BeforeExtractAsyncData.AsyncState", state);
        TElPDFAdvancedPublicKeySecurityHandler handler = new TElPDFAdvancedPublicKeySecurityHandler();
        this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeExtractAsyncData.Handler")
            : ".BeforeExtractAsyncData.Handler", handler);
        byte[] asyncData = TElPDFDocument.extractAdditionalDataFromAsyncState(handler, state);
        return SBStrUtils.utf8ToStr(asyncData);
    }

    /**
     * Updates the newest signature after a reopen: it needs at least one signature with an
     * advanced handler, collects revocation data automatically unless known data is included,
     * forces complete chain validation and calls update on the signature. The type 4 and 5 paths
     * call it after reopenDocument.
     */
    public final void updateTimestamp() {
        int signatureCount = this.pdfDocument.getSignatureCount();
        TElPDFAdvancedPublicKeySecurityHandler handler = null;
        if (signatureCount == 0) {
            ValueUtils.throwHexError(1048577, "Index out of bounds");
            return;
        }

        TElPDFSignature signature = this.pdfDocument.getSignatureEntry(this.pdfDocument.getSignatureCount() - 1);
        if (!(signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler)) {
            ValueUtils.throwHexError(26214409, "Cannot update this type of signature");
            return;
        }

        TElPDFSecurityHandler sigHandler = signature.getHandler();
        if (sigHandler instanceof TElPDFAdvancedPublicKeySecurityHandler) {
            handler = (TElPDFAdvancedPublicKeySecurityHandler) sigHandler;
        }

        this.prepareHandler(handler, false);
        if (!this.includeRevocationInfo) {
            // Without known revocation data the handler must gather it itself; with it,
            // autoCollectRevocationInfo decides.
            handler.setAutoCollectRevocationInfo(true);
        } else {
            handler.setAutoCollectRevocationInfo(this.autoCollectRevocationInfo);
        }

        handler.setForceCompleteChainValidation(true);
        handler.setIgnoreChainValidationErrors(this.ignoreChainErrors);
        handler.setCollectRevInfoForTimestamps(this.collectRevInfoForTimestamps);
        handler.setDeepValidation(this.deepValidation);
        if (this.includeRevocationInfo) {
            this.collectRevocationInfo(handler.getCustomRevocationInfo());
        }

        try {
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeUpdate.PdfSignature") : ".BeforeUpdate.PdfSignature", signature);
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeUpdate.SecurityHandler") : ".BeforeUpdate.SecurityHandler", handler);
            signature.update();
        } catch (Exception e) {
            CodeUtils.throwWrapped(e);
        }
    }

    /**
     * Appends a document timestamp signature using handler and the shared TSP client. With tag
     * true the hash comes from tspHashAlgorithm and no widget is applied; with tag false the
     * configured signature hash is used and the widget settings are copied as for a normal
     * signature. Other options mirror signDocument, and the signing time is the current UTC time.
     */
    public final void addTimestampSignature(String url, TElPDFAdvancedPublicKeySecurityHandler handler, boolean tag) {
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(26214411, "No timestamp server specified");
            return;
        }

        PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
        int sigIdx = this.pdfDocument.addSignature();
        TElPDFSignature sig = this.pdfDocument.getSignatureEntry(sigIdx);
        handler.setPAdESSignatureType(TSBPAdESSignatureType.pastDocumentTimestamp);
        sig.setHandler(handler);
        if (!SBStrUtils.stringStartsWith(url, "http://", true)
            && !SBStrUtils.stringStartsWith(url, "https://", true)
            && !SBStrUtils.stringStartsWith(url, "virtual://", true)) {
            ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
            return;
        }

        // Same empty hash name and fixed value as the TimestampOnly update.
        this.tspClient.configure(url, this.tspHashAlgorithm, "", 28932);
        handler.setTSPClient(this.tspClient);
        if (!tag) {
            handler.setHashAlgorithm(CryptoMappings.hashIdFromName(this.signatureConfig.hashAlgorithm));
            this.applySignatureWidget(sig);
        } else {
            handler.setHashAlgorithm(CryptoMappings.hashIdFromName(this.tspHashAlgorithm));
        }

        this.applyOutputIntents(this.pdfDocument);
        handler.setPAdESOptions(this.padesOptions);
        handler.setExtensionIdentifierMode(this.extensionIdentifierMode);
        sig.setOptions(this.signatureOptions);
        sig.setUseHexEncoding(this.textObjEncoding == 2);
        handler.setCustomName(c.signingContext != null && c.signingContext.length() > 0 ? c.signingContext : "Adobe.PPKLite");
        handler.setAutoCollectRevocationInfo(this.autoCollectRevocationInfo);
        handler.setIgnoreChainValidationErrors(this.ignoreChainErrors);
        handler.setCollectRevInfoForTimestamps(this.collectRevInfoForTimestamps);
        handler.setOfflineMode(this.offlineMode);
        handler.setIncludeRevocationInfoToAdbeAttribute(this.includeRevocationInfoToAdbeAttribute);
        handler.setDeepValidation(this.deepValidation);
        handler.setForceCompleteChainValidation(this.forceCompleteChain);
        handler.setSignatureSizeEstimationStrategy(this.signatureSizeEstimationStrategy);
        handler.setPredefinedSignatureSize(this.predefinedSignatureSize);
        sig.setExtraSpace(this.extraSpace);
        handler.setIgnoreTimestampFailure(this.ignoreTimestampFailure);
        sig.setSigningTime(SBDateUtils.dateTimeUtcNow());
    }

    /**
     * Chooses the PAdES type from the settings' level and type and checks each type's
     * prerequisites. Level 2 types 2 to 8 become enhanced with this class's before-sign callback:
     * type 3 needs a timestamp URL, types 4, 5 and 8 need DeepValidation and a URL, type 7 needs
     * policy ID, hash algorithm and hash. Other level 2 types and levels besides 2 and 3 are
     * basic; level 3 is a document timestamp and needs a URL.
     */
    public final void configureSignatureType(PdfSignatureSettings c, TElPDFAdvancedPublicKeySecurityHandler handler) {
        if (c.signatureLevel == 2) {
            switch (c.signatureType) {
                case 2:
                case 6:
                    break;
                case 3:
                    if (ValueUtils.isNullOrEmpty(this.timestampUrl)) {
                        ValueUtils.throwHexError(1048578, "No timestamp server specified");
                        return;
                    }
                    break;
                case 4:
                case 5:
                case 8:
                    if (!this.deepValidation) {
                        ValueUtils.throwHexError(1048578, "DeepValidation must be switched on when creating LTV signatures");
                        return;
                    }

                    if (ValueUtils.isNullOrEmpty(this.timestampUrl)) {
                        ValueUtils.throwHexError(1048578, "No timestamp server specified");
                        return;
                    }
                    break;
                case 7:
                    String policyID = this.signatureConfig.sigPolicyId;
                    if (policyID == null || policyID.length() == 0) {
                        ValueUtils.throwHexError(1048578, "PolicyID is required to create an EPES signature");
                        return;
                    }

                    String policyHashAlgorithm = this.signatureConfig.sigPolicyHashAlgorithm;
                    if (policyHashAlgorithm == null || policyHashAlgorithm.length() == 0) {
                        ValueUtils.throwHexError(1048578, "PolicyHashAlgorithm is required to create an EPES signature");
                        return;
                    }

                    if (this.signatureConfig.getSigPolicyHashText().length() == 0) {
                        ValueUtils.throwHexError(1048578, "PolicyHash is required to create an EPES signature");
                        return;
                    }
                    break;
                // The early return keeps unlisted types basic and without a before-sign callback.
                default:
                    handler.setPAdESSignatureType(TSBPAdESSignatureType.pastBasic);
                    return;
            }

            handler.setPAdESSignatureType(TSBPAdESSignatureType.pastEnhanced);
            handler.setOnBeforeSign(new TSBPDFBeforeSignEvent(this));
        } else if (c.signatureLevel == 3) {
            if (ValueUtils.isNullOrEmpty(this.timestampUrl)) {
                ValueUtils.throwHexError(1048578, "No timestamp server specified");
            } else {
                handler.setPAdESSignatureType(TSBPAdESSignatureType.pastDocumentTimestamp);
            }
        } else {
            handler.setPAdESSignatureType(TSBPAdESSignatureType.pastBasic);
        }
    }

    /**
     * Refills the store from data gathered earlier: it is cleared, documentCertificates are copied
     * into its certificate storage, each dssCertificates entry is assigned to a new CRL slot and
     * each dssOcspResponses response is stored in its basic encoded form.
     */
    public final void collectRevocationInfo(TElPDFPublicKeyRevocationInfo store) {
        store.clear();
        TElMemoryCertStorage certificates = store.getCertificates();
        CertificateUtils.copyToStorage(this.documentCertificates, certificates, false, true, false);
        int cnt = this.dssCertificates.items.size();
        if (cnt - 1 >= 0) {
            int i = 0;

            do {
                store.getCRL(store.addCRL()).assign(this.dssCertificates.getEntry(i).certificate);
            } while (i++ != cnt - 1);
        }

        cnt = this.dssOcspResponses.items.size();
        if (cnt - 1 >= 0) {
            int i = 0;

            do {
                store.setOCSPResponse(store.addOCSPResponse(), this.dssOcspResponses.getEntry(i).response.saveBasic());
            } while (i++ != cnt - 1);
        }
    }

    /**
     * Called before the CMS message of an enhanced signature is completed and adds attributes to
     * its first signer: an explicit policy from the settings or one chosen by brazilPolicy,
     * commitment types and custom signed or unsigned attributes.
     */
    @Override
    public final void tsbpdfBeforeSignEventCallback(EventSender sender, TElSignedCMSMessage message) {
        SignatureConfig localConfig = this.signatureConfig;
        PdfSignatureSettings c = (PdfSignatureSettings) localConfig;
        // A policy ID in the settings takes precedence over brazilPolicy; the policy hash is
        // decoded from the text form held in the settings.
        if (localConfig.sigPolicyId != null && localConfig.sigPolicyId.length() > 0) {
            message.getSignature(0).getSignaturePolicy().setIncluded(true);
            message.getSignature(0).getSignaturePolicy().setSigned(true);
            message.getSignature(0).getSignaturePolicy().setPolicyIdentifier(SBStrUtils.strToOID(this.signatureConfig.sigPolicyId));
            message.getSignature(0).getSignaturePolicy().getPolicyHash().setHashAlgorithm(CryptoMappings.hashIdFromName(this.signatureConfig.sigPolicyHashAlgorithm));
            message.getSignature(0).getSignaturePolicy().getPolicyHash().setHashValue(CodecUtils.decodeBinary(this.signatureConfig.getSigPolicyHashText()));
            // A URI qualifier is added only for a non-empty policy URI; a user notice qualifier is
            // added when an organization or explicit text is set and carries every configured
            // notice number.
            if (c.sigPolicyUri != null && c.sigPolicyUri.length() > 0) {
                int q = message.getSignature(0).getSignaturePolicy().addQualifier();
                message.getSignature(0).getSignaturePolicy().getQualifier(q).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
                message.getSignature(0).getSignaturePolicy().getQualifier(q).setURI(c.sigPolicyUri);
            }

            if (c.sigPolicyNoticeOrganization != null && c.sigPolicyNoticeOrganization.length() > 0
                || c.sigPolicyExplicitText != null && c.sigPolicyExplicitText.length() > 0) {
                int q = message.getSignature(0).getSignaturePolicy().addQualifier();
                message.getSignature(0).getSignaturePolicy().getQualifier(q).setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
                message.getSignature(0).getSignaturePolicy().getQualifier(q).setExplicitText(c.sigPolicyExplicitText);
                message.getSignature(0).getSignaturePolicy().getQualifier(q).setOrganization(c.sigPolicyNoticeOrganization);
                int[] unlist = c.policyUnNumbers;
                int cnt = unlist != null ? unlist.length : 0;
                if (cnt - 1 >= 0) {
                    int i = 0;

                    do {
                        int p = message.getSignature(0).getSignaturePolicy().getQualifier(q).addNoticeNumber();
                        message.getSignature(0).getSignaturePolicy().getQualifier(q).setNoticeNumber(p, c.policyUnNumbers[i]);
                    } while (i++ != cnt - 1);
                }
            }
        } else {
            SignaturePolicyBuilder builder = new SignaturePolicyBuilder();
            builder.signedMessage = message;
            // Without an explicit policy, a brazilPolicy name starting with BR.AD_R selects a
            // fixed OID, URI and digest triple for the builder; an unrecognised name leaves the
            // labelled block and sets no policy.
            if (!ValueUtils.isNullOrEmpty(this.brazilPolicy)) {
                builder.policyInfo = (PdfSignatureSettings) this.signatureConfig;
                if (SBStrUtils.stringStartsWith(this.brazilPolicy, "BR.AD_R", true)) {
                    selectPolicy: {
                        String oid;
                        String uri;
                        String digest;
                        if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RB_v1_0", true)) {
                            oid = "2.16.76.1.7.1.11.1";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RB_v1_0.der";
                            digest = "501D69B4B71FC6E57323C2C74131A9C8C62409BE378BA788DC288555611B9E58";
                        } else if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RB_v1_1", true)) {
                            oid = "2.16.76.1.7.1.11.1.1";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RB_v1_1.der";
                            digest = "44FC5816EB2D705D8C8F022A7F93B3FB49EDFAE1A7B9149EF6FAB833E9BB63F8";
                        } else if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_0", true)) {
                            oid = "2.16.76.1.7.1.12.1";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RT_v1_0.der";
                            digest = "CEFBBA0147077BD216EB04D2B25C56C3D4AC60DBBE08CDD697D2DCD0029B56E8";
                        } else if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_1", true)) {
                            oid = "2.16.76.1.7.1.12.1.1";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RT_v1_1.der";
                            digest = "FA1D44E76AD91E2F6CD471B6987E9C0F1C70D4B70DA0956E7BECF4DC792C0C1F";
                        } else if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RC_v1_1", true)) {
                            oid = "2.16.76.1.7.1.13.1.1";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RC_v1_1.der";
                            digest = "3FE5E1EEEA9F6723568DC9E2C313C0E19C817FAA923AB29B52EA76D1FB53027C";
                        } else if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RC_v1_2", true)) {
                            oid = "2.16.76.1.7.1.13.1.2";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RC_v1_2.der";
                            digest = "9F743696B821E535252C17DF754CD9379FD2D3B6870179248C64A5C80604399D";
                        } else if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_1", true)) {
                            oid = "2.16.76.1.7.1.14.1.1";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RA_v1_1.der";
                            digest = "2AC50C5BE4CCDDE5C240A4A304F7021642841642AA0ED8B403E6C518DD9D81B6";
                        } else {
                            if (!SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_2", true)) {
                                break selectPolicy;
                            }

                            oid = "2.16.76.1.7.1.14.1.2";
                            uri = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RA_v1_2.der";
                            digest = "1F1B8E74BE9626BC1702D40CE1C126EB1C9CAF7BADE6B1FD779C8F60E733DD7C";
                        }

                        builder.setSignaturePolicy(oid, uri, digest);
                    }
                }
            }
        }

        // Commitment names are split on commas; the six Proof names set their flags and any other
        // token is converted with strToOID and added as a custom identifier.
        if (this.commitments != null && this.commitments.length() > 0) {
            message.getSignature(0).getCommitmentTypeIndication().setIncluded(true);
            message.getSignature(0).getCommitmentTypeIndication().setSigned(true);
            String[] unlist = SBStrUtils.stringSplit(this.commitments, ',', true);
            int cnt = unlist != null ? unlist.length : 0;
            if (cnt - 1 >= 0) {
                int i = 0;

                do {
                    if (SBStrUtils.stringEquals(unlist[i], "ProofOfOrigin")) {
                        message.getSignature(0).getCommitmentTypeIndication().setProofOfOrigin(true);
                    } else if (SBStrUtils.stringEquals(unlist[i], "ProofOfReceipt")) {
                        message.getSignature(0).getCommitmentTypeIndication().setProofOfReceipt(true);
                    } else if (SBStrUtils.stringEquals(unlist[i], "ProofOfDelivery")) {
                        message.getSignature(0).getCommitmentTypeIndication().setProofOfDelivery(true);
                    } else if (SBStrUtils.stringEquals(unlist[i], "ProofOfSender")) {
                        message.getSignature(0).getCommitmentTypeIndication().setProofOfSender(true);
                    } else if (SBStrUtils.stringEquals(unlist[i], "ProofOfApproval")) {
                        message.getSignature(0).getCommitmentTypeIndication().setProofOfApproval(true);
                    } else if (SBStrUtils.stringEquals(unlist[i], "ProofOfCreation")) {
                        message.getSignature(0).getCommitmentTypeIndication().setProofOfCreation(true);
                    } else {
                        message.getSignature(0).getCommitmentTypeIndication().getCustomIdentifiers().add(SBStrUtils.strToOID(unlist[i]));
                    }
                } while (i++ != cnt - 1);
            }
        }

        // Custom attribute text is parsed only when either list is non-empty; any error while
        // parsing or adding is caught, and signing continues without the rest of those attributes.
        if (c.customSignedAttributes != null && c.customSignedAttributes.length() > 0
            || c.customUnsignedAttributes != null && c.customUnsignedAttributes.length() > 0) {
            try {
                MultipartMessage multi = new MultipartMessage((String) null, (String) null);
                addAttributes(multi, c.customSignedAttributes, message.getSignature(0).getCustomSignedAttributes());
                addAttributes(multi, c.customUnsignedAttributes, message.getSignature(0).getCustomUnsignedAttributes());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Parses s as CRLF-separated oid=value lines into multi's name-value list, cleared first so
     * pairs from an earlier call do not carry over, then appends each pair as a new attribute: the
     * name becomes an OID, the value bytes, and the attribute count grows by one. A pair that
     * fails conversion is skipped without stopping the others.
     */
    public static void addAttributes(MultipartMessage multi, String s, TElPKCS7Attributes attrs) {
        multi.nameValues.clear();
        multi.parseNameValues(s, "", "=", "\r\n", true);
        int cnt = multi.nameValues.items.size();
        if (cnt - 1 >= 0) {
            int i = 0;

            do {
                try {
                    byte[] oid = SBStrUtils.strToOID(multi.nameValues.getItem(i).name);
                    byte[] content = ValueUtils.unpackBoolRefPlaceholder(multi.nameValues.getItem(i).value);
                    int idx = attrs.getCount();
                    attrs.setCount(idx + 1);
                    attrs.setAttribute(idx, oid);
                    attrs.getValue(idx).add(content);
                } catch (Throwable e) {
                }
            } while (i++ != cnt - 1);
        }
    }

    /**
     * Resets validation state, hooks this class into the handler's validator events and reuses
     * collected revocation data. When kind is true the handler signs remotely through
     * tsbpdfRemoteSignEventCallback: asyncSignMethod 1 requests a CMS signature, 0 a PKCS#1
     * signature and anything else fails; the external hash flag comes from clientState.
     */
    public final void prepareHandler(TElPDFAdvancedPublicKeySecurityHandler handler, boolean kind) {
        this.resetValidationState();
        handler.setOnCertValidatorPrepared(new TSBPDFCertValidatorPreparedEvent(this));
        handler.setOnCertValidatorFinished(new TSBPDFCertValidatorFinishedEvent(this));
        handler.setReuseCollectedRevocationInfo(true);
        if (kind) {
            handler.setOnRemoteSign(new TSBPDFRemoteSignEvent(this));
            handler.setRemoteSigningMode(true);
            if (this.clientState.asyncSignMethod == 1) {
                handler.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
            } else {
                if (this.clientState.asyncSignMethod != 0) {
                    ValueUtils.throwHexError(1048578, "Unsupported async sign method");
                    return;
                }

                handler.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
            }

            handler.getRemoteSigningParams().setExternalHashCalculation(this.clientState.externalHashCalculation);
        }
    }

    /**
     * Called when a certificate validator finishes: listeners see the validator and certificate,
     * the result is recorded in signatureConfig, and the validator is removed from the registry
     * the prepared callback added it to.
     */
    @Override
    public final void tsbpdfCertValidatorFinishedEventCallback(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate cert, TSBCertificateValidity validity, int validationProblems) {
        this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforCertValidatorFinished.CertValidator")
            : ".BeforCertValidatorFinished.CertValidator", validator);
        this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforCertValidatorFinished.Certificate")
            : ".BeforCertValidatorFinished.Certificate", cert);
        this.signatureConfig.applyValidation(validator, validity, validationProblems);
        this.validatorRegistry.unregister(validator);
    }

    /**
     * Called before a certificate validator runs: applies this component's validator settings,
     * registers it so the finished callback can unregister it, lets listeners adjust it and
     * returns the same instance.
     */
    @Override
    public final TElX509CertificateValidator tsbpdfCertValidatorPreparedEventCallback(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate cert) {
        this.configureValidator(validator);
        this.validatorRegistry.register(validator);
        this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterCertValidatorPrepared.CertValidator")
            : ".AfterCertValidatorPrepared.CertValidator", validator);
        this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterCertValidatorPrepared.Certificate")
            : ".AfterCertValidatorPrepared.Certificate", cert);
        return validator;
    }

    /**
     * Signs a hash through the SigningListener in remote mode. The algorithm string starts with
     * InputIsHash=0 when the external hash flag is set, otherwise InputIsHash=1, and for PKCS#1
     * gains ;Scheme=PSS plus certificate-derived parameters or ;Scheme=PKCS1. Example: a non-PSS
     * PKCS#1 handler without the external flag sends InputIsHash=1;Scheme=PKCS1.
     */
    @Override
    public final byte[] tsbpdfRemoteSignEventCallback(EventSender sender, byte[] hash) {
        TElPDFAdvancedPublicKeySecurityHandler handler = sender instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler) sender : null;
        byte[] result;

        try {
            String hashAlg;
            String signAlg;
            if (handler != null) {
                hashAlg = CryptoMappings.hashAlgorithmNameFromId(handler.getHashAlgorithm());
                if (handler.getRemoteSigningParams().getExternalHashCalculation()) {
                    signAlg = "InputIsHash=0";
                } else {
                    signAlg = "InputIsHash=1";
                }

                if (handler.getRemoteSigningParams().getSignatureType() == TSBRemoteSignatureType.rstPKCS1) {
                    if (handler.getUsePSS()) {
                        signAlg = signAlg.concat(";Scheme=PSS");
                        // A zero or negative remote certificate index uses certificate 0, and an
                        // index beyond the storage passes null to pssParamsFromCertificate.
                        int certIndex = handler.getRemoteSigningParams().getCertificateIndex() > 0 ? handler.getRemoteSigningParams().getCertificateIndex() : 0;
                        TElX509Certificate cert = certIndex < 0 || handler.getCertStorage() == null || handler.getCertStorage().getCount() <= certIndex ? null : handler.getCertStorage().getCertificate(certIndex);
                        String pssParams = CryptoMappings.pssParamsFromCertificate(cert);
                        if (signAlg != null) {
                            if (pssParams != null) {
                                signAlg = signAlg.concat(pssParams);
                            }
                        } else {
                            signAlg = pssParams;
                        }
                    } else {
                        signAlg = signAlg.concat(";Scheme=PKCS1");
                    }
                }
            } else {
                hashAlg = "";
                signAlg = "";
            }

            // With encodingFormat 3 or 4 the hex hash is wrapped in an async sign request and the
            // listener's reply unwrapped; otherwise the plain hex goes out and the reply is taken
            // as the signature text, which is decoded to bytes.
            String specifics = this.clientState.encodingFormat == 3 || this.clientState.encodingFormat == 4
                ? CryptoMappings.createAsyncSignRequest(this.clientState, signAlg, ValueUtils.toHex(hash, hash != null ? hash.length : 0))
                : ValueUtils.toHex(hash, hash != null ? hash.length : 0);
            String[] signature = new String[]{""};
            this.externalSign(hashAlg, signAlg, specifics, signature);
            String signatureText = this.clientState.encodingFormat == 3 || this.clientState.encodingFormat == 4
                ? CryptoMappings.processSignResponse(this.clientState, ValueUtils.unpackStringRef(signature))
                : ValueUtils.unpackStringRef(signature);
            result = CodecUtils.decodeBinary(signatureText);
        } catch (Exception e) {
            // defaultExceptionHandler decides whether the exception propagates; if not, an empty
            // byte array is returned as the signature.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }

            result = ValueUtils.resizeBytes(0, (byte[]) null);
        }

        return result;
    }

    /**
     * Configures the shared timestamp client before each request: listeners get a BeforeTimestamp
     * notification, settings and a non-empty URL are applied, the request policy becomes the given
     * OID or an empty array, and an HTTP-based client receives this component's connection,
     * security and proxy settings.
     */
    @Override
    public final void prepareTimestampClient(EventSender sender) {
        if (!(sender instanceof TimestampClient)) {
            return;
        }

        TimestampClient client = (TimestampClient) sender;
        if (this.eventSink != null) {
            this.eventSink.fireNotification("BeforeTimestamp", "");
        }

        client.settings = this.timestampSettings;
        if (!ValueUtils.isNullOrEmpty(this.timestampUrl)) {
            client.url = this.timestampUrl;
        }

        if (!ValueUtils.isNullOrEmpty(this.tspRequestPolicy)) {
            client.setReqPolicy(SBStrUtils.strToOID(this.tspRequestPolicy));
        } else {
            client.setReqPolicy(SBUtils.emptyArray());
        }

        if (client.usesHttp()) {
            this.connectionState.reset();
            TElHTTPSClient httpClient = client.getHttpClient();
            this.prepareHttpClient(httpClient);
            HttpClientSetup.configure(httpClient, this.connectionSettings, this.securitySettings, this.proxySettings);
            this.attachHttpClient(httpClient);
        }
    }

    /**
     * Applies the brazilPolicy rules to a configured handler. RB and RT names switch
     * auto-collection off; a handler left basic is upgraded to enhanced with the before-sign
     * callback for every listed name, RT, RC and RA names without a timestamp URL get a fixed
     * default timestamp server, and RA names force complete chain validation.
     */
    public final void applyValidatorHandlers(TElPDFAdvancedPublicKeySecurityHandler handler) {
        if (!ValueUtils.isNullOrEmpty(this.brazilPolicy)) {
            if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RB_v1_0", true)
                || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RB_v1_1", true)
                || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_0", true)
                || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_1", true)) {
                handler.setAutoCollectRevocationInfo(false);
            }

            if (handler.getPAdESSignatureType() == TSBPAdESSignatureType.pastBasic) {
                if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RB_v1_0", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RB_v1_1", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_0", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_1", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RC_v1_1", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RC_v1_2", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_1", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_2", true)) {
                    handler.setPAdESSignatureType(TSBPAdESSignatureType.pastEnhanced);
                    handler.setOnBeforeSign(new TSBPDFBeforeSignEvent(this));
                }

                if (ValueUtils.isNullOrEmpty(this.timestampUrl)
                    && (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_0", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RT_v1_1", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RC_v1_1", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RC_v1_2", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_1", true)
                    || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_2", true))) {
                    this.tspClient.configure("https://freetsa.org/tsr", this.tspHashAlgorithm, "", 28932);
                    handler.setTSPClient(this.tspClient);
                }

                if (SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_1", true) || SBStrUtils.stringEquals(this.brazilPolicy, "BR.AD_RA_v1_2", true)) {
                    handler.setForceCompleteChainValidation(true);
                }
            }
        }
    }

    /**
     * Hands assemblyOptions to the document and adds the output intents chosen by addOutputIntents
     * through an OutputIntentAdder bound to that document.
     */
    public final void applyOutputIntents(TElPDFDocument document) {
        OutputIntentAdder adder = new OutputIntentAdder();
        adder.document = document;
        document.setAssemblyOptions(this.assemblyOptions);
        if ((this.addOutputIntents & 1) > 0) {
            adder.addOutputIntent("GTS_PDFA1");
        }

        if ((this.addOutputIntents & 2) > 0) {
            adder.addOutputIntent("GTS_PDFX");
        }
    }

    /**
     * Rebuilds per-component objects and restores defaults: a new placement bound to the settings'
     * signature with a listener adapter, a new timestamp client wired to this class's callbacks,
     * cleared font caches and no pending security handler. Called by the constructor and reset5.
     */
    public final void initState() {
        this.placement = new SignatureWidget();
        this.placement.signature = ((PdfSignatureSettings) this.signatureConfig).signature;
        SignatureListenerAdapter l = new SignatureListenerAdapter(this);
        if (this.placement.listeners == null) {
            this.placement.listeners = new ArrayList<>();
        }

        this.placement.listeners.add(l);
        this.tspClient = new TimestampClient();
        this.tspClient.addCallback(new TimestampCallbackAdapter(this));
        this.tspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
        this.tspClient.setOnTSPError(new TSBTSPErrorEvent(this));
        if (this.systemFontNames != null) {
            this.systemFontNames = null;
        }

        if (this.fontPaths != null) {
            this.fontPaths = null;
        }

        if (this.securityHandler != null) {
            this.securityHandler = null;
        }

        TElOTFFileInfo info;
        // Each cached font object is unlinked from its list slot before the list is dropped.
        if (this.fontFileInfos != null) {
            int cnt = this.fontFileInfos.getCount();
            if (cnt - 1 >= 0) {
                int k = 0;

                do {
                    Object obj = this.fontFileInfos.getObject(k);
                    if (obj instanceof TElOTFFileInfo) {
                        info = (TElOTFFileInfo) obj;
                    }

                    this.fontFileInfos.setObject(k, (Object) null);
                } while (k++ != cnt - 1);
            }

            this.fontFileInfos = null;
        }

        // Defaults: deep validation and auto-collection on, smart size estimation, assembly option
        // 1, a new field per signature (-1), and the three PAdES options getProperty lists.
        this.includeRevocationInfo = false;
        this.deepValidation = true;
        this.autoCollectRevocationInfo = true;
        this.includeRevocationInfoToAdbeAttribute = false;
        this.signatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        this.predefinedSignatureSize = 0;
        this.extraSpace = 0;
        this.ignoreTimestampFailure = false;
        this.emptySignatureFieldIndex = -1;
        this.emptyFullFieldName = "";
        this.commitments = "";
        this.transparentColor = -1;
        this.transparentColorX = -1;
        this.transparentColorY = -1;
        this.transparentColorDelta = 0;
        this.textObjEncoding = 0;
        this.collectRevInfoForTimestamps = false;
        this.assemblyOptions = 1;
        this.signatureOptions = 0;
        this.padesOptions = SBPAdES.poCompressDSS | SBPAdES.poUseSigningCertificateV2 | SBPAdES.poIncludeAllRevInfoToDSS;
        this.extensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        this.useLegacyVisualStyle = false;
        this.autoRotateSignature = true;
        this.lastSignatureWidget = true;
        this.updateKind = "default";
        this.addOutputIntents = 0;
    }

    /**
     * Copies the settings' signature and widget properties onto sig2, then applies the placement's
     * pages, anchor, background and font. Fonts, font objects and images on sig2 are cleared first
     * so repeated calls on the same signature, as from the prepare-widget callback, do not stack
     * them. Needs pdfDocument for the first page's size and may raise its version for a TrueType
     * font.
     */
    public final void applySignatureWidget(TElPDFSignature sig2) {
        sig2.getWidgetProps().clearFonts();
        sig2.getWidgetProps().clearFontObjects();
        sig2.getWidgetProps().clearImages();
        PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
        TElPDFDocument doc = this.pdfDocument;
        // Negative-offset conversion applies only with the default anchor.
        boolean autoOffset = this.placement.anchor == TSBPDFWidgetPositionAnchor.ppaDefault;
        sig2.setAuthorName(c.signature.getAuthorName());
        sig2.setInvisible(c.signature.getInvisible());
        sig2.setLocation(c.signature.getLocation());
        sig2.setReason(c.signature.getReason());
        sig2.setSignatureName(c.signature.getSignatureName());
        sig2.setAlternateName(c.signature.getAlternateName());
        sig2.setMappingName(c.signature.getMappingName());
        sig2.setContactInfo(c.signature.getContactInfo());
        sig2.setAllowedChanges((short) c.signature.getAllowedChanges());
        sig2.setEmptyField(c.signature.getEmptyField());
        sig2.setCustomData(SBBufferUtils.cloneArray(c.signature.getCustomData()));
        sig2.setSigningTime(c.signingTime);
        if (c.timestampOnly) {
            sig2.setSignatureType((short) 2);
        }

        sig2.setMDPHashAlgorithm((short) c.signature.getMDPHashAlgorithm());
        c.signature.getBuildProperties().copyTo(sig2.getBuildProperties());
        sig2.getWidgetProps().setAlgorithmInfo(c.signature.getWidgetProps().getAlgorithmInfo());
        sig2.getWidgetProps().setAutoFontSize(c.signature.getWidgetProps().getAutoFontSize());
        sig2.getWidgetProps().setAutoSize(c.signature.getWidgetProps().getAutoSize());
        sig2.getWidgetProps().setAutoPos(c.signature.getWidgetProps().getAutoPos());
        sig2.getWidgetProps().setAutoStretchBackground(c.signature.getWidgetProps().getAutoStretchBackground());
        sig2.getWidgetProps().setHeader(c.signature.getWidgetProps().getHeader());
        sig2.getWidgetProps().setHeightReal(c.signature.getWidgetProps().getHeightReal());
        sig2.getWidgetProps().setWidthReal(c.signature.getWidgetProps().getWidthReal());
        sig2.getWidgetProps().setLocked(c.signature.getWidgetProps().getLocked());
        sig2.getWidgetProps().setLockedContents(c.signature.getWidgetProps().getLockedContents());
        sig2.getWidgetProps().setNoRotate(c.signature.getWidgetProps().getNoRotate());
        sig2.getWidgetProps().setNoView(c.signature.getWidgetProps().getNoView());
        sig2.getWidgetProps().setNoZoom(c.signature.getWidgetProps().getNoZoom());
        sig2.getWidgetProps().setPrint(c.signature.getWidgetProps().getPrint());
        sig2.getWidgetProps().setReadOnly(c.signature.getWidgetProps().getReadOnly());
        sig2.getWidgetProps().setToggleNoView(c.signature.getWidgetProps().getToggleNoView());
        sig2.getWidgetProps().setShowTimestamp(c.signature.getWidgetProps().getShowTimestamp());
        sig2.getWidgetProps().setSignerInfo(c.signature.getWidgetProps().getSignerInfo());
        // negative offsets are counted from the right/top edge of the first page
        if (!(c.signature.getWidgetProps().getOffsetXReal() >= 0.0D) && autoOffset) {
            // Example: offset -100 on a page 595 wide gives 495; with no page info the offset
            // becomes its absolute value, so -100 gives 100.
            if (doc.getPageInfoCount() > 0) {
                sig2.getWidgetProps().setOffsetXReal(c.signature.getWidgetProps().getOffsetXReal() + doc.getPageInfo(0).getWidth());
            } else {
                sig2.getWidgetProps().setOffsetXReal(-c.signature.getWidgetProps().getOffsetXReal());
            }
        } else {
            sig2.getWidgetProps().setOffsetXReal(c.signature.getWidgetProps().getOffsetXReal());
        }

        if (!(c.signature.getWidgetProps().getOffsetYReal() >= 0.0D) && autoOffset) {
            if (doc.getPageInfoCount() > 0) {
                sig2.getWidgetProps().setOffsetYReal(c.signature.getWidgetProps().getOffsetYReal() + doc.getPageInfo(0).getHeight());
            } else {
                sig2.getWidgetProps().setOffsetYReal(-c.signature.getWidgetProps().getOffsetYReal());
            }
        } else {
            sig2.getWidgetProps().setOffsetYReal(c.signature.getWidgetProps().getOffsetYReal());
        }

        // Automatic positioning keeps its copied value only when both configured offsets are zero
        // or negative and the anchor is default; a positive offset on either axis or any other
        // anchor turns it off.
        if (!(c.signature.getWidgetProps().getOffsetXReal() <= 0.0D) || !(c.signature.getWidgetProps().getOffsetYReal() <= 0.0D)
            || this.placement.anchor != TSBPDFWidgetPositionAnchor.ppaDefault) {
            sig2.getWidgetProps().setAutoPos(false);
        }

        // Likewise a positive width or height turns automatic sizing off.
        if (!(c.signature.getWidgetProps().getWidthReal() <= 0.0D) || !(c.signature.getWidgetProps().getHeightReal() <= 0.0D)) {
            sig2.getWidgetProps().setAutoSize(false);
        }

        sig2.getWidgetProps().setTitleFontSize(c.signature.getWidgetProps().getTitleFontSize());
        sig2.getWidgetProps().setTimestampFontSize(c.signature.getWidgetProps().getTimestampFontSize());
        sig2.getWidgetProps().setSectionTitleFontSize(c.signature.getWidgetProps().getSectionTitleFontSize());
        sig2.getWidgetProps().setSectionTextFontSize(c.signature.getWidgetProps().getSectionTextFontSize());
        // Any of the four font sizes above 0.00001 turns automatic font sizing off; with all four
        // at or near zero it keeps its copied value.
        if (!(sig2.getWidgetProps().getTitleFontSize() <= 1.0E-5D) || !(sig2.getWidgetProps().getTimestampFontSize() <= 1.0E-5D)
            || !(sig2.getWidgetProps().getSectionTitleFontSize() <= 1.0E-5D) || !(sig2.getWidgetProps().getSectionTextFontSize() <= 1.0E-5D)) {
            sig2.getWidgetProps().setAutoFontSize(false);
        }

        sig2.getWidgetProps().getBackground().setData(SBBufferUtils.cloneArray(c.signature.getWidgetProps().getBackground().getData()));
        sig2.getWidgetProps().getBackground().setWidth(c.signature.getWidgetProps().getBackground().getWidth());
        sig2.getWidgetProps().getBackground().setHeight(c.signature.getWidgetProps().getBackground().getHeight());
        sig2.getWidgetProps().getBackground().setImageType(c.signature.getWidgetProps().getBackground().getImageType());
        sig2.getWidgetProps().getBackground().setColorSpaceType(c.signature.getWidgetProps().getBackground().getColorSpaceType());
        sig2.getWidgetProps().getBackground().setBitsPerComponent(c.signature.getWidgetProps().getBackground().getBitsPerComponent());
        sig2.getWidgetProps().getBackground().setInterpolate(c.signature.getWidgetProps().getBackground().getInterpolate());
        sig2.getWidgetProps().setBackgroundStyle(c.signature.getWidgetProps().getBackgroundStyle());
        sig2.getWidgetProps().setStretchX(c.signature.getWidgetProps().getStretchX());
        sig2.getWidgetProps().setStretchY(c.signature.getWidgetProps().getStretchY());
        sig2.getWidgetProps().setRotate(c.signature.getWidgetProps().getRotate());
        sig2.getWidgetProps().setSignerCaption(c.signature.getWidgetProps().getSignerCaption());
        sig2.getWidgetProps().setAlgorithmCaption(c.signature.getWidgetProps().getAlgorithmCaption());
        sig2.getWidgetProps().setDateCaptionFormat(c.signature.getWidgetProps().getDateCaptionFormat());
        sig2.getWidgetProps().setCustomAppearance(SBBufferUtils.cloneArray(c.signature.getWidgetProps().getCustomAppearance()));
        sig2.getWidgetProps().setHideDefaultText(c.signature.getWidgetProps().getHideDefaultText());
        sig2.getWidgetProps().setCompressWidgetData(c.signature.getWidgetProps().getCompressWidgetData());
        sig2.getWidgetProps().setCustomBackgroundContentStream(c.signature.getWidgetProps().getCustomBackgroundContentStream());
        sig2.getWidgetProps().setShowVisualStatus(c.signature.getWidgetProps().getShowVisualStatus());
        sig2.getWidgetProps().setCustomVisualStatusMatrix(c.signature.getWidgetProps().getCustomVisualStatusMatrix());
        sig2.getWidgetProps().setIgnoreExistingAppearance(c.signature.getWidgetProps().getIgnoreExistingAppearance());
        sig2.getWidgetProps().setBackgroundPosition(c.signature.getWidgetProps().getBackgroundPosition());
        sig2.getWidgetProps().setBackgroundOffsetX(c.signature.getWidgetProps().getBackgroundOffsetX());
        sig2.getWidgetProps().setBackgroundOffsetY(c.signature.getWidgetProps().getBackgroundOffsetY());
        sig2.getWidgetProps().setPositionAnchor(c.signature.getWidgetProps().getPositionAnchor());
        sig2.getWidgetProps().setAutoRotate(c.signature.getWidgetProps().getAutoRotate());
        sig2.getWidgetProps().setUseLegacyVisualStyle(c.signature.getWidgetProps().getUseLegacyVisualStyle());
        sig2.getWidgetProps().setAutoReverseRTLText(c.signature.getWidgetProps().getAutoReverseRTLText());
        sig2.getWidgetProps().setAutoReshapeArabicSymbols(c.signature.getWidgetProps().getAutoReshapeArabicSymbols());
        sig2.getWidgetProps().getCustomText().assign(c.signature.getWidgetProps().getCustomText());
        // The mask image is copied only when it has data, so an empty mask in the settings leaves
        // sig2's mask untouched.
        byte[] maskData = c.signature.getWidgetProps().getBackground().getMaskImage().getData();
        if (maskData != null && maskData.length > 0) {
            sig2.getWidgetProps().getBackground().getMaskImage().setData(SBBufferUtils.cloneArray(c.signature.getWidgetProps().getBackground().getMaskImage().getData()));
            sig2.getWidgetProps().getBackground().getMaskImage().setWidth(c.signature.getWidgetProps().getBackground().getMaskImage().getWidth());
            sig2.getWidgetProps().getBackground().getMaskImage().setHeight(c.signature.getWidgetProps().getBackground().getMaskImage().getHeight());
            sig2.getWidgetProps().getBackground().getMaskImage().setImageType(c.signature.getWidgetProps().getBackground().getMaskImage().getImageType());
            sig2.getWidgetProps().getBackground().getMaskImage().setColorSpaceType(c.signature.getWidgetProps().getBackground().getMaskImage().getColorSpaceType());
            sig2.getWidgetProps().getBackground().getMaskImage().setBitsPerComponent(c.signature.getWidgetProps().getBackground().getMaskImage().getBitsPerComponent());
            sig2.getWidgetProps().getBackground().getMaskImage().setInterpolate(c.signature.getWidgetProps().getBackground().getMaskImage().getInterpolate());
        }

        // Each image is copied into a new TElPDFImage and added to sig2's list.
        int cnt = c.signature.getWidgetProps().getImages().getCount();
        if (cnt - 1 >= 0) {
            int i = 0;

            do {
                TElPDFImage img = new TElPDFImage();
                Object source = c.signature.getWidgetProps().getImages().get(i);
                (!(source instanceof TElPDFImage) ? null : (TElPDFImage) source).copyTo(img);
                sig2.getWidgetProps().getImages().add_2(img);
            } while (i++ != cnt - 1);
        }

        // Page selection comes from placement.caption: all or * shows the widget on every page;
        // otherwise it is a comma list of page numbers and ranges where first means 0 and last the
        // final page index.
        if (this.placement != null) {
            int i;
            if (!SBStrUtils.stringEqualsIgnoreCase(this.placement.caption, "all") && !SBStrUtils.stringEqualsIgnoreCase(this.placement.caption, "*")) {
                // Example with 10 pages: Last, 2-4 becomes 9, 2-4 after lowercasing and replacing
                // and selects pages 9, 2, 3 and 4.
                String tmp = SBStrUtils.stringReplace(SBStrUtils.stringReplace(SBStrUtils.stringToLower(this.placement.caption), "first",
                    "0"), "last", SBStrUtils.intToStr(sig2.getWidgetProps().getPagesToPlaceOnCount() - 1));
                int[] pages = null;

                try {
                    String[] parts = ValueUtils.splitChar(tmp, ',', true);
                    // pages starts with one slot per comma part; a range from start to stop adds
                    // stop - start more slots, so 1,3-5 yields [1,3,4,5].
                    pages = ValueUtils.resizeInts((int[]) null, parts != null ? parts.length : 0);
                    int cnt1 = parts != null ? parts.length : 0;
                    if (cnt1 - 1 >= 0) {
                        int idx = 0;
                        String sa = null;
                        String sb = null;
                        int j = 0;

                        do {
                            String part = ValueUtils.trimNullable(parts[j]);
                            boolean isRange;
                            int p = ValueUtils.indexOfString(part, "-");
                            if (p >= 0) {
                                sa = ValueUtils.trimNullable(ValueUtils.substringRange(0, p, part));
                                sb = ValueUtils.trimNullable(ValueUtils.substringRange(p + 1, (part != null ? part.length() : 0) - p - 1, part));
                                // A part counts as a range only with text on both sides of the
                                // dash; -3 has nothing before it, is parsed as the number -3 and
                                // is ignored by the placement loop below.
                                isRange = (sa == null || !sa.equals("")) && (sb == null || !sb.equals(""));
                            } else {
                                isRange = false;
                            }

                            if (isRange) {
                                int start = (int) ValueUtils.parseLongValue(sa);
                                int stop = (int) ValueUtils.parseLongValue(sb);
                                // A descending range such as 5-3 raises Invalid integer range with
                                // the caption text.
                                if (stop < start) {
                                    ValueUtils.throwRangeError(tmp == null ? "Invalid integer range: " : "Invalid integer range: ".concat(tmp));
                                }

                                pages = ValueUtils.resizeInts(pages, (pages != null ? pages.length : 0) + stop - start);
                                for (int page = start; page <= stop; page++) {
                                    pages[idx] = page;
                                    idx++;
                                }
                            } else {
                                pages[idx] = (int) ValueUtils.parseLongValue(part);
                                idx++;
                            }
                        } while (j++ != cnt1 - 1);
                    }
                } catch (Throwable e) {
                    // Any parse error in the list is reported as the same range error.
                    ValueUtils.throwRangeError(tmp != null ? "Invalid integer range: ".concat(tmp) : "Invalid integer range: ");
                }

                // All pages are switched off first and then only in-range indexes switched on; if
                // none is in range, or the list is empty, ShowOnAllPages is cleared.
                if (pages != null && pages.length > 0) {
                    cnt = sig2.getWidgetProps().getPagesToPlaceOnCount();
                    if (cnt - 1 >= 0) {
                        i = 0;

                        do {
                            sig2.getWidgetProps().setPagesToPlaceOn(i, false);
                        } while (i++ != cnt - 1);
                    }

                    cnt = pages.length;
                    if (cnt - 1 >= 0) {
                        i = 0;
                        boolean showOnOne = false;

                        do {
                            if (pages[i] >= 0 && pages[i] < sig2.getWidgetProps().getPagesToPlaceOnCount()) {
                                sig2.getWidgetProps().setPagesToPlaceOn(pages[i], true);
                                showOnOne = true;
                            }
                        } while (i++ != cnt - 1);

                        if (!showOnOne) {
                            sig2.getWidgetProps().setShowOnAllPages(false);
                        }
                    } else {
                        sig2.getWidgetProps().setShowOnAllPages(false);
                    }
                } else {
                    sig2.getWidgetProps().setShowOnAllPages(false);
                }
            } else {
                cnt = sig2.getWidgetProps().getPagesToPlaceOnCount();
                if (cnt - 1 >= 0) {
                    i = 0;

                    do {
                        sig2.getWidgetProps().setPagesToPlaceOn(i, true);
                    } while (i++ != cnt - 1);
                }

                sig2.getWidgetProps().setShowOnAllPages(true);
            }
        }

        // Applied after the copies above, so the component fields override the anchor,
        // auto-rotation, legacy style and background values copied from the settings' widget
        // properties.
        sig2.getWidgetProps().setUseExistingSize(true);
        sig2.getWidgetProps().setUseLegacyVisualStyle(this.useLegacyVisualStyle);
        sig2.getWidgetProps().setAutoRotate(this.autoRotateSignature);
        sig2.getWidgetProps().setPositionAnchor(this.placement.anchor);
        sig2.getWidgetProps().setBackgroundPosition(this.placement.backgroundPosition);
        sig2.getWidgetProps().setBackgroundOffsetX(this.placement.offsetX);
        sig2.getWidgetProps().setBackgroundOffsetY(this.placement.offsetY);
        // Helvetica is used when no font hint is given or the signature is invisible; a hint that
        // is not a standard Type 1 name is loaded as a TrueType font, and documents at version 120
        // or lower are raised to 160 first.
        if (ValueUtils.isNullOrEmpty(this.placement.hint) || this.placement.signature.getInvisible()) {
            sig2.getWidgetProps().setStandardFont(TSBPDFStandardType1Font.psfHelvetica);
        } else {
            sig2.getWidgetProps().setStandardFont(SBPDF.getPDFStandardType1Font(this.placement.hint));
            if (sig2.getWidgetProps().getStandardFont() == TSBPDFStandardType1Font.psfUnknown) {
                if (this.pdfDocument.getDocumentVersion() <= 120) {
                    this.pdfDocument.setDocumentVersion(160);
                }

                sig2.getWidgetProps().setTrueTypeFont(this.getFontInfo(ValueUtils.trimNullable(this.placement.hint)));
            }
        }
    }

    /**
     * Starts each load: clears pdfLoaded, resets the settings, opens the configured source name,
     * stream or bytes into temporaryStream owned by this component and opens a new TElPDFDocument
     * on it. Event hooks are set before open, and listeners see the document before and after
     * opening. On failure the document, stream, recipient certificates and temporary files are
     * released and the error is rethrown as Failed to load the file.
     */
    public final void openDocument() {
        this.pdfLoaded = false;
        this.signatureConfig.reset();
        this.temporaryStream = PdfUtils.openSourceStream(this.sourceName, this.sourceStream, this.sourceBytes, this.tempPath, this.tempFileNames);
        this.ownsStream = true;
        this.pdfDocument = new TElPDFDocument();

        try {
            this.pdfDocument.setDecryptionMode((short) 2);
            this.pdfDocument.setOwnActivatedSecurityHandlers(true);
            this.pdfDocument.setAdobe8Compatibility(false);
            this.pdfDocument.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
            this.pdfDocument.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            this.pdfDocument.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            this.pdfDocument.setOnPrepareSignatureWidget(new TSBPDFPrepareSignatureWidgetEvent(this));
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeOpenDocument.PDFDocument") : ".BeforeOpenDocument.PDFDocument", this.pdfDocument);
            this.pdfDocument.open(this.temporaryStream);
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterOpenDocument.PDFDocument") : ".AfterOpenDocument.PDFDocument", this.pdfDocument);
        } catch (Exception e) {
            this.pdfDocument = null;
            this.finishStream(false);
            this.recipientCertificates = null;
            PdfUtils.deleteListedFiles(this.tempFileNames);
            CodeUtils.throwWithMessage(e, "Failed to load the file");
        }
    }

    /**
     * Closes the current document with true as its flag and opens a new TElPDFDocument on
     * temporaryStream from position 0, with the same settings and hooks as openDocument, then
     * reloads pages, attachments and signatures so later steps work on the reloaded signature
     * list. Open failures are reported as Failed to sign the file.
     */
    public final void reopenDocument() {
        try {
            this.closeStream();
            this.pdfDocument.close(true);
            this.pdfDocument = new TElPDFDocument();
            this.pdfDocument.setDecryptionMode((short) 2);
            this.pdfDocument.setOwnActivatedSecurityHandlers(true);
            this.pdfDocument.setAdobe8Compatibility(false);
            this.pdfDocument.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
            this.pdfDocument.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            this.pdfDocument.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            this.pdfDocument.setOnPrepareSignatureWidget(new TSBPDFPrepareSignatureWidgetEvent(this));
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeOpenDocument.PDFDocument") : ".BeforeOpenDocument.PDFDocument", this.pdfDocument);
            // The stream is rewound so the new document reads it from the start.
            this.temporaryStream.setPosition(0L);
            this.pdfDocument.open(this.temporaryStream);
            this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterOpenDocument.PDFDocument") : ".AfterOpenDocument.PDFDocument", this.pdfDocument);
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to sign the file");
        }

        this.decryptAndLoad();
        this.loadPagesAndAttachments();
        this.loadSignatures();
        this.notifyDocumentLoaded();
    }

    /**
     * Finds and loads a TrueType font by name or path, caching each loaded file in fontFileInfos.
     * A ttf: prefix is removed; a name that is not an existing file and has no extension is looked
     * up among installed fonts or given .ttf, and a file that still does not exist is searched in
     * fontPaths. Each stage checks the cache, so a font is read from disk once; an empty name or a
     * font found nowhere raises Font not found.
     */
    public final TElOTFFileInfo getFontInfo(String fontName) {
        if (ValueUtils.isNullOrEmpty(fontName)) {
            ValueUtils.throwHexError(1048578, fontName != null ? "Font not found: ".concat(fontName) : "Font not found: ");
            return null;
        }

        if (this.fontFileInfos == null) {
            this.fontFileInfos = new TElStringList();
        }

        String fontFileName;
        if (SBStrUtils.stringStartsWith(fontName, "ttf:", true)) {
            fontFileName = ValueUtils.trimNullable(ValueUtils.substringFrom(4, fontName));
        } else {
            fontFileName = fontName;
        }

        int idx = this.fontFileInfos.indexOf(fontFileName);
        if (idx >= 0) {
            Object entry = this.fontFileInfos.getObject(idx);
            return entry instanceof TElOTFFileInfo ? (TElOTFFileInfo) entry : null;
        }

        if (!ValueUtils.isExistingFile(fontFileName)) {
            if (ValueUtils.isNullOrEmpty(SBStrUtils.sbExtractFileExt(fontFileName))) {
                if (this.systemFontNames == null) {
                    this.systemFontNames = new TElStringList();
                    PdfUtils.collectTrueTypeFontFiles(this.systemFontNames);
                }

                // Example: MyFont becomes its installed file when the system list has it,
                // otherwise MyFont.ttf is tried.
                String systemFontFile = this.systemFontNames.value(fontName);
                if (!ValueUtils.isNullOrEmpty(systemFontFile)) {
                    fontFileName = systemFontFile;
                } else {
                    fontFileName = SBStrUtils.replaceExt(fontFileName, ".ttf");
                }

                idx = this.fontFileInfos.indexOf(fontFileName);
                if (idx >= 0) {
                    Object entry = this.fontFileInfos.getObject(idx);
                    return entry instanceof TElOTFFileInfo ? (TElOTFFileInfo) entry : null;
                }
            }

            if (!ValueUtils.isExistingFile(fontFileName)) {
                if (this.fontPaths == null) {
                    this.fontPaths = new TElStringList();
                    PdfUtils.collectFontDirectories(this.fontPaths);
                }

                boolean fontFound = false;
                int cnt = this.fontPaths.getCount();
                if (cnt - 1 >= 0) {
                    int i = 0;

                    do {
                        if (!ValueUtils.isNullOrEmpty(this.fontPaths.getString(i))) {
                            // Each non-empty directory is joined with the file name by the
                            // platform separator and expanded to a full path before the existence
                            // check.
                            String fullPath = this.fontPaths.getString(i);
                            fullPath += Character.toString((char) File.separatorChar);
                            fullPath += fontFileName;
                            fullPath = SBStrUtils.expandFileName(fullPath);
                            if (ValueUtils.isExistingFile(fullPath)) {
                                fontFound = true;
                                fontFileName = fullPath;
                            }
                        }
                    } while (i++ != cnt - 1);
                }

                if (!fontFound) {
                    ValueUtils.throwHexError(1048578, fontName != null ? "Font not found: ".concat(fontName) : "Font not found: ");
                    return null;
                }

                idx = this.fontFileInfos.indexOf(fontFileName);
                if (idx >= 0) {
                    Object entry = this.fontFileInfos.getObject(idx);
                    return entry instanceof TElOTFFileInfo ? (TElOTFFileInfo) entry : null;
                }
            }
        }

        TElOTFFileInfo result = new TElOTFFileInfo();
        // The new info is cached under the resolved file name, which can differ from the name the
        // caller gave.
        result.loadFromFile(fontFileName, false);
        this.fontFileInfos.addObject(fontFileName, result);
        return result;
    }

    /**
     * Called when the library prepares a signature widget: the signature's name is copied into the
     * settings, listeners may change visibility or skip the widget, and the widget settings are
     * then applied to sig2.
     */
    @Override
    public final void tsbpdfPrepareSignatureWidgetEventCallback(EventSender sender, TElPDFSignature sig2, TSBBoolean visible) {
        PdfSignatureSettings c = (PdfSignatureSettings) this.signatureConfig;
        c.signature.setSignatureName(sig2.getSignatureName());
        // The notification below lets a listener change LastSignatureWidget through setProperty,
        // and that value becomes the visibility.
        this.lastSignatureWidget = visible.value;
        if (this.eventSink != null) {
            this.eventSink.fireNotification("SignatureWidgetPrepare", "");
        }

        visible.value = this.lastSignatureWidget;
        boolean skipWidget;
        if (this.eventSink != null) {
            boolean[] skipWidget2 = new boolean[]{false};
            // The listener receives the inverse of the visibility and its answer is inverted back,
            // so leaving the flag as given keeps the current visibility.
            boolean[] visible2 = new boolean[]{!visible.value};
            (this.eventSink instanceof SigningListener ? (SigningListener) this.eventSink : null).firePreRenderWidget(visible2, skipWidget2);
            visible.value = !ValueUtils.unpackBoolRef(visible2);
            skipWidget = ValueUtils.unpackBoolRef(skipWidget2);
        } else {
            skipWidget = false;
        }

        this.applySignatureWidget(sig2);
        this.fireKey(0, this.eventPrefix != null ? this.eventPrefix.concat(".SignatureWidgetPrepare.PdfSignature")
            : ".SignatureWidgetPrepare.PdfSignature", sig2);
        // A skipped widget resets the widget properties of placement.signature, the settings'
        // signature, after they were applied to sig2.
        if (skipWidget) {
            TElPDFSignature widgetSignature = this.placement.signature;
            if (widgetSignature != null) {
                widgetSignature.getWidgetProps().reset();
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // callers write throw rethrow(x) so the call site ends the code path.
        throw (T) thrown;
    }
}
