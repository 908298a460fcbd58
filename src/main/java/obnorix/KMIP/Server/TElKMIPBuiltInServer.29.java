package obnorix.KMIP.Server;

import app.crypto.support.AnsiString;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.SBKMIPEncodingCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPDigestAttribute;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIdentifierAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIP.TElKMIPX509CertificateSubjectAttribute;
import obnorix.PKI.TElX509CertificateEx;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer {
    protected TElCustomFileSystemAdapter FFileSystemAdapter = null;

    protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

    protected TElX509CertificateEx FCACertificate;

    public final boolean getBooleanValue(byte[] buffer) {
        return SBBufferUtils.compareContent(buffer, SBUtils.bytesOfString(AnsiString.of("\u0001")));
    }

    // Decodes a 4-byte big-endian integer.
    public final int getIntegerValue(byte[] buffer) {
        if ((buffer == null) || (buffer.length != 4)) {
            throw new EElKMIPError("Invalid integer value");
        } else {
            return (((int) (buffer[1] & 0xFF)) << 16) | (buffer[0] & 0xFF) << 24 | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF);
        }
    }

    public final Date getDateTimeValue(byte[] buffer) {
        if ((buffer == null) || (buffer.length != 8)) {
            throw new EElKMIPError("Invalid DateTime value");
        } else {
            return SBDateUtils.unixTimeToDateTime(SBBufferUtils.getInt64FromByteArrayBE(buffer, 0));
        }
    }

    public final TElKMIPTemplateAttribute getAllObjectAttributes(short objectType, int index, TElStringList messageAttributes) {
        TElKMIPTemplateAttribute result = new TElKMIPTemplateAttribute();
        TElKMIPAttribute attr = null;
        byte[] value = null;
        int[] i = {0};
        int j = 0;
        TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
        try {
            do {
                i[0] = i[0] + 1;
                if ((messageAttributes == null) || (messageAttributes.getCount() == 0) || (messageAttributes.indexOf(SBKMIPEncodingCommon.getAttributeTagName(i[0])) >= 0)) {
                    attr = factory.createInstance(SBKMIPEncodingCommon.getAttributeTagName(i[0]));
                    j = 0;
                    try {
                        do {
                            try {
                                value = getAttributeValue(objectType, index, attr.getName(), j);
                                if (attributeFromByteArray(attr, value, j)) {
                                    result.add(attr);
                                }
                                j++;
                            } catch (Throwable e) {
                                value = SBUtils.emptyArray();
                            }
                        } while (!(!attr.getMultiple() || (value == null) || (value.length == 0)));
                    } finally {
                        Object[] os = {attr};
                        SBUtils.freeAndNil(os);
                        attr = (TElKMIPAttribute) os[0];
                    }
                }
            } while (!(i[0] >= 43));
        } finally {
            Object[] os = {factory};
            SBUtils.freeAndNil(os);
            factory = (TElKMIPAttributeFactory) os[0];
        }
        TElStringList customAttrNames = getObjectCustomAttributeNames(objectType, index);
        try {
            if (customAttrNames.getCount() > 0) {
                i[0] = 0;
                while (true) {
                    if ((messageAttributes == null) || (messageAttributes.getCount() == 0) || (messageAttributes.indexOf(customAttrNames.getString(i[0])) >= 0)) {
                        value = getAttributeValue(objectType, index, customAttrNames.getString(i[0]), 0);
                        TElKMIPAttribute customAttr = attributeFromByteArray(customAttrNames.getString(i[0]), value, 0);
                        if (customAttr != null) {
                            result.add(customAttr);
                        }
                    }
                    if (i[0] >= customAttrNames.getCount() - 1) {
                        break;
                    }
                    i[0]++;
                }
            }
        } finally {
            Object[] os = {customAttrNames};
            SBUtils.freeAndNil(os);
            customAttrNames = (TElStringList) os[0];
        }
        return result;
    }

    // Returns the highest index under which the attribute is stored, or -1 if it is not stored at all.
    public final int getAttributeMaxIndex(short objectType, int index, String aName) {
        int result = -1;
        TSBBoolean isSet = new TSBBoolean();
        byte[] attr;
        do {
            result = result + 1;
            if (objectType >= 0) {
                if (objectType == 0) {
                    attr = FStorage.getCertAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
                } else if (objectType == 1) {
                    attr = FStorage.getKeyAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
                } else {
                    attr = FStorage.getObjectAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
                }
            } else {
                attr = FStorage.getObjectAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
            }
        } while ((attr != null) && (attr.length != 0));
        return result - 1;
    }

    public final byte[] getAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        byte[] result = null;
        TSBBoolean valueIsSet = new TSBBoolean();
        TElKMIPAttribute attr = null;

        TElDumper kmipServerBoxArray = SBDumper.Dumper;
        if ((kmipServerBoxArray != null) && (kmipServerBoxArray.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Object Kind: " + SBStrUtils.intToStr(objectType));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Index: " + SBStrUtils.intToStr(index));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Attribute Name: " + aName);
        }
        if (SBStrUtils.stringEquals(aName, "State", true)) {
            result = setIntegerValue(getObjectState(objectType, index));
        } else {
            try {
                if (objectType >= 0) {
                    if (objectType == 0) {
                        if (SBStrUtils.stringEquals(aName, "Object Type", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(1);
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Algorithm", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(SBKMIPCommon.kmipPublicKeyAlgorithm(FStorage.getCertificates(index).getKeyMaterial().getAlgorithm()));
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Length", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(FStorage.getCertificates(index).getKeyMaterial().getBits());
                        } else if (SBStrUtils.stringEquals(aName, "Certificate Length", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(FStorage.getCertificates(index).getCertificateSize());
                        } else if (SBStrUtils.stringEquals(aName, "Certificate Type", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(1);
                        } else if (SBStrUtils.stringEquals(aName, "Digital Signature Algorithm", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(SBKMIPCommon.kmipSignatureAlgorithm(FStorage.getCertificates(index).getSignatureAlgorithm()));
                        } else if (SBStrUtils.stringEquals(aName, "X.509 Certificate Identifier", true) && (attributeIndex == 0)) {
                            attr = new TElKMIPX509CertificateIdentifierAttribute(FStorage.getCertificates(index).getIssuerRDN().saveToBuffer(),
                                    FStorage.getCertificates(index).getSerialNumber());
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "X.509 Certificate Subject", true) && (attributeIndex == 0)) {
                            attr = new TElKMIPX509CertificateSubjectAttribute(FStorage.getCertificates(index).getSubjectRDN().saveToBuffer(), new byte[0][]);
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "X.509 Certificate Issuer", true) && (attributeIndex == 0)) {
                            attr = new TElKMIPX509CertificateIssuerAttribute(FStorage.getCertificates(index).getIssuerRDN().saveToBuffer(), new byte[0][]);
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Digest", true) && (attributeIndex == 0)) {
                            byte[] digest = SBUtils.bytesOfString(SBBufferUtils.digestToStr160(FStorage.getCertificates(index).getHashSHA1(), true));
                            attr = new TElKMIPDigestAttribute(4, digest, 5, 0);
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Parameters", true)) {
                            result = FStorage.getCertAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                            if ((result == null) || (result.length == 0)) {
                                if (attributeIndex == 0) {
                                    attr = new TElKMIPCryptographicParametersAttribute();
                                    try {
                                        ((TElKMIPCryptographicParametersAttribute) attr).setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FStorage.getCertificates(index).getKeyMaterial().getAlgorithm()));
                                        result = attributeToByteArray(attr);
                                    } finally {
                                        Object[] os = {attr};
                                        SBUtils.freeAndNil(os);
                                        attr = (TElKMIPAttribute) os[0];
                                    }
                                }
                            }
                        } else {
                            result = FStorage.getCertAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                        }

                    } else if (objectType == 1) {
                        if (SBStrUtils.stringEquals(aName, "Object Type", true) && (attributeIndex == 0)) {
                            if (FStorage.getKeys(index) instanceof TElSymmetricKeyMaterial) {
                                result = setIntegerValue(2);
                            } else if (((TElPublicKeyMaterial) FStorage.getKeys(index)).getSecretKey()) {
                                result = setIntegerValue(4);
                            } else {
                                result = setIntegerValue(3);
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Algorithm", true) && (attributeIndex == 0)) {
                            if (!(FStorage.getKeys(index) instanceof TElSymmetricKeyMaterial)) {
                                result = setIntegerValue(SBKMIPCommon.kmipPublicKeyAlgorithm(((TElPublicKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                            } else {
                                result = setIntegerValue(SBKMIPCommon.kmipSymmetricKeyAlgorithm(((TElSymmetricKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Length", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(FStorage.getKeys(index).getBits());
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Parameters", true)) {
                            result = FStorage.getKeyAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                            if ((result == null) || (result.length == 0)) {
                                if (attributeIndex == 0) {
                                    attr = new TElKMIPCryptographicParametersAttribute();
                                    try {
                                        if (!(FStorage.getKeys(index) instanceof TElSymmetricKeyMaterial)) {
                                            ((TElKMIPCryptographicParametersAttribute) attr).setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(((TElPublicKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                                        } else {
                                            ((TElKMIPCryptographicParametersAttribute) attr).setCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(((TElSymmetricKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                                        }
                                        result = attributeToByteArray(attr);
                                    } finally {
                                        Object[] os = {attr};
                                        SBUtils.freeAndNil(os);
                                        attr = (TElKMIPAttribute) os[0];
                                    }
                                }
                            }
                        } else {
                            result = FStorage.getKeyAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                        }
                    } else {
                        result = FStorage.getObjectAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                    }

                } else {
                    result = FStorage.getObjectAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                }
            } catch (Throwable e) {
                result = SBUtils.emptyArray();
            }
        }

        TElDumper resultArray = SBDumper.Dumper;
        if ((resultArray != null) && (resultArray.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", result, 0, (result != null) ? result.length : 0);
        }
        return result;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }

    public TElX509CertificateEx getCACertificate() {
        return FCACertificate;
    }

    public final boolean getBooleanAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        boolean result = false;

        try {
            result = getBooleanValue(getAttributeValue(objectType, index, aName, attributeIndex));
        } catch (Throwable ignored) {
        }

        return result;
    }

    public final int getIntegerAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        int result = -1;

        try {
            result = getIntegerValue(getAttributeValue(objectType, index, aName, attributeIndex));
        } catch (Throwable ignored) {
        }

        return result;
    }

    public final Date getDateTimeAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        Date result;

        try {
            result = getDateTimeValue(getAttributeValue(objectType, index, aName, attributeIndex));
        } catch (Throwable ignored) {
            result = SBDateUtils.emptyDateTime();
        }

        return result;
    }
}
