package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.TaggedFields;

public final class SBPKCS7 
{

    static final String sPKCS7Error =
                "";
    // the content types of RFC 5652 (with 3274, 5083 and 5544) and the zlib algorithm of 3274, as
    // the DER contents of their OIDs
    static final String SB_OID_PKCS7_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0001";
    static final String SB_OID_PKCS7_SIGNED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0002";
    static final String SB_OID_PKCS7_ENVELOPED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0003";
    static final String SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0004";
    static final String SB_OID_PKCS7_DIGESTED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0005";
    static final String SB_OID_PKCS7_ENCRYPTED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0006";
    static final String SB_OID_PKCS7_AUTHENTICATED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0001\u0002";
    static final String SB_OID_PKCS7_COMPRESSED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0001\u0009";
    static final String SB_OID_PKCS7_AUTH_ENVELOPED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0001\u0017";
    static final String SB_OID_PKCS7_TIMESTAMPED_DATA_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0001\u001f";
    static final String SB_OID_PKCS7_COMPRESSION_ZLIB_STR =
                "\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0003\u0008";
    public static TByteArrayConst SB_OID_PKCS7_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_SIGNED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_ENVELOPED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_DIGESTED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_ENCRYPTED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_AUTHENTICATED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_COMPRESSED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_AUTH_ENVELOPED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_TIMESTAMPED_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_OID_PKCS7_COMPRESSION_ZLIB = new TByteArrayConst();

    static 
    {
        internalInitialize();
    }

    public static final void internalInitialize() {
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst(SBPKCS7.SB_OID_PKCS7_DATA_STR), SBPKCS7.SB_OID_PKCS7_DATA, SBPKCS7.SB_OID_PKCS7_SIGNED_DATA_STR), SBPKCS7.SB_OID_PKCS7_SIGNED_DATA, SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA_STR), SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA, SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA_STR), SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA, SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA_STR), SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA, SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA_STR), SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA, SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA_STR), SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA, SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA_STR), SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA, SBPKCS7.SB_OID_PKCS7_AUTH_ENVELOPED_DATA_STR), SBPKCS7.SB_OID_PKCS7_AUTH_ENVELOPED_DATA, SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA_STR), SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA, SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB_STR).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB);
    }

    public static final boolean processContentInfo(TElASN1ConstrainedTag contentInfo, DestructibleObject innerContentObj, boolean isEncryption, byte[][] contentType) {
        boolean result = false;
        byte[] content = new byte[0];
        byte[] rawContent = new byte[0];
        if ((((int)(contentInfo.getTagId()) & 0xFF) != 48) || (contentInfo.getCount() < 1) || (contentInfo.getCount() > 2) || contentInfo.getField(0).getIsConstrained() || (((int)(contentInfo.getField(0).getTagId()) & 0xFF) != 6)) return result;
        contentType[0] = ((TElASN1SimpleTag)(contentInfo.getField(0))).getContent();
        if (contentInfo.getCount() == 2) {
            if (!contentInfo.getField(1).getIsConstrained() || (((int)(contentInfo.getField(1).getTagId()) & 0xFF) != 160) || (((TElASN1ConstrainedTag)(contentInfo.getField(1))).getCount() < 1)) return result;
            if (!((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0).getIsConstrained()) {
                if (!(innerContentObj instanceof TElPKCS7AuthenticatedData)) {
                    if (!(innerContentObj instanceof TElPKCS7SignedData)) {
                        if (innerContentObj instanceof TElPKCS7DigestedData) return result;
                    } 
                    else {
                        ((TElPKCS7SignedData)(innerContentObj)).FIsMultipart = false;
                        ((TElPKCS7SignedData)(innerContentObj)).addContentPart(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getDataSource());
                    }
                 }
                else {
                    ((TElPKCS7AuthenticatedData)(innerContentObj)).addContentPart(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getDataSource());
                }
            }
            else {
                if (((((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0).getTagNum() & 0xFF) != 4) || !isEncryption) {
                    TElASN1CustomTag dataSrc = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0));
                    byte[][] buffer = new byte[1][];
                    ArrayHelper.initArray(buffer, 0);
                    buffer[0] = rawContent;
                    int[] size = new int[1];
                    size[0] = 0;
                    // with a zero size the first call only reports the required length
                    dataSrc.saveToBuffer(buffer, size);
                    rawContent = new byte[size[0]];
                    rawContent = (byte[])(ArrayHelper.resizeArray(buffer[0], rawContent, false, true));
                    dataSrc = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0));
                    byte[][] buffer1 = new byte[1][];
                    ArrayHelper.initArray(buffer1, 0);
                    buffer1[0] = rawContent;
                    dataSrc.saveToBuffer(buffer1, size);
                    rawContent = new byte[size[0]];
                    rawContent = (byte[])(ArrayHelper.resizeArray(buffer1[0], rawContent, false, true));
                    if ((((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0).getTagNum() & 0xFF) != 4) content = SBBufferUtils.cloneArray(rawContent);
                    else {
                        TElASN1ConstrainedTag contentSrc = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0));
                        byte[][] buffer2 = new byte[1][];
                        ArrayHelper.initArray(buffer2, 0);
                        buffer2[0] = content;
                        int[] size2 = new int[1];
                        size2[0] = 0;
                        contentSrc.saveContentToBuffer(buffer2, size2);
                        content = new byte[size2[0]];
                        content = (byte[])(ArrayHelper.resizeArray(buffer2[0], content, false, true));
                        contentSrc = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0));
                        byte[][] buffer3 = new byte[1][];
                        ArrayHelper.initArray(buffer3, 0);
                        buffer3[0] = content;
                        contentSrc.saveContentToBuffer(buffer3, size2);
                        size[0] = size2[0];
                        content = new byte[size2[0]];
                        content = (byte[])(ArrayHelper.resizeArray(buffer3[0], content, false, true));
                    }
                    if (!(innerContentObj instanceof TElPKCS7AuthenticatedData)) {
                        if (!(innerContentObj instanceof TElPKCS7SignedData)) {
                            if (innerContentObj instanceof TElPKCS7DigestedData) return result;
                        }
                        else {
                            ((TElPKCS7SignedData)(innerContentObj)).addContentPart(content, 0, size[0]);
                            ((TElPKCS7SignedData)(innerContentObj)).FRawMultipartContent = SBBufferUtils.cloneArray(rawContent);
                            ((TElPKCS7SignedData)(innerContentObj)).FIsMultipart = true;
                        }  
                    }
                    else {
                        ((TElPKCS7AuthenticatedData)(innerContentObj)).addContentPart(content, 0, size[0]);
                    }
                    byte[][] buffer4 = new byte[1][];
                    ArrayHelper.initArray(buffer4, 0);
                    buffer4[0] = content;
                    SBUtils.releaseArray(buffer4);
                    byte[][] buffer5 = new byte[1][];
                    ArrayHelper.initArray(buffer5, 0);
                    buffer5[0] = rawContent;
                    SBUtils.releaseArray(buffer5);
                }
                else {
                    int lastPart = 0;
                    int part = 0;
                    lastPart = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getCount() - 1;
                    if (lastPart >= 0) {
                        part = -1;
                        do {
                            part++;
                            if (!(innerContentObj instanceof TElPKCS7AuthenticatedData)) {
                                if (innerContentObj instanceof TElPKCS7SignedData) {
                                    ((TElPKCS7SignedData)(innerContentObj)).FIsMultipart = true;
                                    ((TElPKCS7SignedData)(innerContentObj)).addContentPart(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getField(part))).getDataSource());
                                }
                                
                            } 
                            else {
                                ((TElPKCS7AuthenticatedData)(innerContentObj)).addContentPart(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getField(part))).getDataSource());
                            }
                        }
                         while (lastPart > part);
                    }
                }

            }

        }
        result = true;
        return result;
    }

    public static final void saveIssuerAndSerialNumber(TElASN1ConstrainedTag container, TElPKCS7Issuer issuer) {
        TElASN1ConstrainedTag rdn = null;
        TElASN1ConstrainedTag atv = null;
        TElASN1SimpleTag atvOid = null;
        TElASN1SimpleTag atvContent = null;
        TElASN1ConstrainedTag inm = (TElASN1ConstrainedTag)(TaggedFields.addTaggedField(container, ((byte)48), true));
        inm.setTagId(((byte)48));
        int i = 0;
        int lastIndex = 0;
        int currGroup = 0;
        currGroup = -1;
        rdn = null;
        lastIndex = issuer.getIssuer().getCount() - 1;
        i = -1;
        if (lastIndex >= 0) {
            do {
                i++;
                {
                    // attributes of the same group share one RDN set
                    if (((issuer.getIssuer().getGroup(i) == currGroup)) && (rdn != null));
                    else {
                        currGroup = issuer.getIssuer().getGroup(i);
                        rdn = (TElASN1ConstrainedTag)(inm.getField(inm.addField(true)));
                        rdn.setTagId(((byte)49));
                    }
                    atv = (TElASN1ConstrainedTag)(rdn.getField(rdn.addField(true)));
                    atvOid = (TElASN1SimpleTag)(TaggedFields.addTaggedField(atv, ((byte)48), false));
                    atvOid.setTagId(((byte)6));
                    atvOid.setContent(SBBufferUtils.cloneArray(issuer.getIssuer().getOID(i)));
                    atvContent = (TElASN1SimpleTag)(atv.getField(atv.addField(false)));
                    atvContent.setTagId((byte)((issuer.getIssuer().getTag(i) & 0xFF)));
                    atvContent.setContent(SBBufferUtils.cloneArray(issuer.getIssuer().getValue(i)));
                }
            }
             while (lastIndex > i);
        }

        atvContent = (TElASN1SimpleTag)(container.getField(container.addField(false)));
        atvContent.setTagId(((byte)2));
        atvContent.setContent(SBBufferUtils.cloneArray(issuer.getSerialNumber()));

    }

    public static final void saveSignerInfo(TElASN1ConstrainedTag container, TElPKCS7Signer signer) {
        TElASN1SimpleTag obj = null;
        TElASN1ConstrainedTag obj2 = null;
        obj = (TElASN1SimpleTag)(TaggedFields.addTaggedField(container, ((byte)48), false));
        obj.setTagId(((byte)2));
        if (signer.FIssuer.getIssuerType().fpcOrdinal() != 0) signer.FVersion = 3;
        else {
            signer.FVersion = 1;
            saveIssuerAndSerialNumber((TElASN1ConstrainedTag)(container.getField(container.addField(true))), signer.FIssuer);
        }

        obj.setContent(SBBufferUtils.getByteArrayFromByte(((byte)((signer.FVersion & 0xFF)))));
        if (signer.FVersion != 1) {
            obj = (TElASN1SimpleTag)(container.getField(container.addField(false)));
            obj.setTagId(((byte)128));
            obj.setContent(signer.FIssuer.getSubjectKeyIdentifier());
        }

        SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)(container.getField(container.addField(true))), signer.FDigestAlgorithm, null, ((byte)0), signer.FWriteNullInDigestAlgID);
        if (signer.FAuthenticatedAttributes.getCount() > 0) {
            obj2 = (TElASN1ConstrainedTag)(container.getField(container.addField(true)));
            SBPKCS7Utils.saveAttributes(obj2, signer.FAuthenticatedAttributes, ((byte)49));
            obj2.setTagId(((byte)160));
        }

        SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)(container.getField(container.addField(true))), signer.FDigestEncryptionAlgorithm, signer.FDigestEncryptionAlgorithmParams, ((byte)0), signer.FWriteNullInDigestEncryptionAlgID);
        obj = (TElASN1SimpleTag)(container.getField(container.addField(false)));
        obj.setTagId(((byte)4));
        obj.setContent(SBBufferUtils.cloneArray(signer.FEncryptedDigest));
        if (signer.FUnauthenticatedAttributes.getCount() > 0) {
            obj2 = (TElASN1ConstrainedTag)(container.getField(container.addField(true)));
            SBPKCS7Utils.saveAttributes(obj2, signer.FUnauthenticatedAttributes, ((byte)49));
            obj2.setTagId(((byte)161));
        }

    }

    public static final boolean processContentInfo(TElASN1ConstrainedTag contentInfo, byte[][] content, int[] size, byte[][] contentType) {
        int tagId = contentInfo.getTagId() & 0xFF;
        boolean result = false;
        byte[] s = new byte[0];
        int contentLength = 0;
        if (((tagId != 48)) || ((contentInfo.getCount() < 1)) || ((contentInfo.getCount() > 2)) || (contentInfo.getField(0).getIsConstrained()) || (((int)(contentInfo.getField(0).getTagId()) & 0xFF) != 6)) return false;
        contentType[0] = ((TElASN1SimpleTag)(contentInfo.getField(0))).getContent();
        if (contentInfo.getCount() != 2) {
            size[0] = 0;
        } 

        else {
            if (!contentInfo.getField(1).getIsConstrained() || (((int)(contentInfo.getField(1).getTagId()) & 0xFF) != 160) || (((TElASN1ConstrainedTag)(contentInfo.getField(1))).getCount() < 1)) return result;
            if (((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0).getIsConstrained()) {
                int tagNum = ((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0).getTagNum() & 0xFF;
                TElASN1ConstrainedTag innerTag = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0));
                if (tagNum != 4) {
                    byte[][] buffer = new byte[1][];
                    ArrayHelper.initArray(buffer, 0);
                    buffer[0] = content[0];
                    int[] size1 = new int[1];
                    size1[0] = size[0];
                    result = innerTag.saveToBuffer(buffer, size1);
                    content[0] = buffer[0];
                    size[0] = size1[0];
                }

                else {
                    byte[][] buffer2 = new byte[1][];
                    ArrayHelper.initArray(buffer2, 0);
                    buffer2[0] = content[0];
                    int[] size2 = new int[1];
                    size2[0] = size[0];
                    result = innerTag.saveContentToBuffer(buffer2, size2);
                    content[0] = buffer2[0];
                    size[0] = size2[0];
                }

                return result;
            }

            s = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getContent();
            // buffer too small: report the required size
            if ((s != null ? s.length : 0) > size[0]) {
                s = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getContent();
                size[0] = s != null ? s.length : 0;
                return result;
            }

            s = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getContent();
            contentLength = s != null ? s.length : 0;
            size[0] = contentLength;
            SBBufferUtils.sbMove(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(contentInfo.getField(1))).getField(0))).getContent(), 0, content[0], 0, contentLength);
        }

        result = true;
        return result;
    }

    public static final void appendTagToArchivalEncodedValue(SignerNestedVars nestedVars1, TElASN1CustomTag value) {
        byte[] enc = new byte[0];
        nestedVars1.Sz = 0;
        byte[][] buffer = new byte[1][];
        ArrayHelper.initArray(buffer, 0);
        buffer[0] = nestedVars1.Buf;
        int[] size = new int[1];
        size[0] = nestedVars1.Sz;
        // with a zero size the first call only reports the required length
        value.saveToBuffer(buffer, size);
        nestedVars1.Buf = buffer[0];
        nestedVars1.Sz = size[0];
        nestedVars1.Buf = new byte[size[0]];
        nestedVars1.Sz = size[0];
        nestedVars1.Buf = (byte[])(ArrayHelper.resizeArray(buffer[0], nestedVars1.Buf, false, true));
        byte[][] buffer1 = new byte[1][];
        ArrayHelper.initArray(buffer1, 0);
        buffer1[0] = nestedVars1.Buf;
        size[0] = nestedVars1.Sz;
        value.saveToBuffer(buffer1, size);
        nestedVars1.Buf = buffer1[0];
        nestedVars1.Sz = size[0];
        nestedVars1.Buf = new byte[size[0]];
        nestedVars1.Sz = size[0];
        nestedVars1.Buf = (byte[])(ArrayHelper.resizeArray(buffer1[0], nestedVars1.Buf, false, true));
        enc = nestedVars1.Buf;
        enc = SBBufferUtils.sbConcatArrays(nestedVars1.SignerInfo.FArchivalEncodedValue, enc);
        nestedVars1.SignerInfo.FArchivalEncodedValue = enc;

    }

    public static final void clear(SignerNestedVars nestedVars1) {
        TElPKCS7Signer signerInfo = nestedVars1.SignerInfo;
        signerInfo.FVersion = 0;
        nestedVars1.SignerInfo.FIssuer.getIssuer().clear();
        nestedVars1.SignerInfo.FIssuer.setSerialNumber(SBUtils.emptyArray());
        nestedVars1.SignerInfo.FIssuer.setSubjectKeyIdentifier(SBUtils.emptyArray());
        byte[] empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FDigestAlgorithm = empty;
        empty = SBUtils.emptyArray();
        TElPKCS7Signer current = nestedVars1.SignerInfo;
        current.FDigestAlgorithmParams = empty;
        nestedVars1.SignerInfo.FAuthenticatedAttributes.setCount(0);
        nestedVars1.SignerInfo.FUnauthenticatedAttributes.setCount(0);
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FDigestEncryptionAlgorithm = empty;
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FDigestEncryptionAlgorithmParams = empty;
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FEncryptedDigest = empty;
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FAuthenticatedAttributesPlain = empty;
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain = empty;
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FContent = empty;
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FEncodedValue = empty;
        empty = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FArchivalEncodedValue = empty;

    }

    private static final void finalizeImplicit() {
    }

    public static final void internalFinalize() {
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_AUTH_ENVELOPED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB);

    }

    public static final int processIssuerAndSerialNumber(TElASN1CustomTag obj, TElPKCS7Issuer issuer) {
        int result = 0;
        byte[] value = new byte[0];
        TElASN1ConstrainedTag issuerAndSN = null;
        TElASN1ConstrainedTag rdn = null;
        TElASN1ConstrainedTag atv = null;
        TElASN1ConstrainedTag typeAndValue = null;
        int jIndex = 0;
        int iIndex = 0;
        int kIndex = 0;
        int valueTag = 0;
        int count = 0;
        int atvIndex = 0;
        if ((!obj.getIsConstrained()) || (((obj.getTagId() & 0xFF) != 48))) return 7693;
        issuerAndSN = (TElASN1ConstrainedTag)(obj);
        if (issuerAndSN.getCount() < 2) return 7693;
        obj = issuerAndSN.getField(0);
        if (!obj.getIsConstrained() || (((obj.getTagId() & 0xFF) != 48))) return 7693;
        rdn = (TElASN1ConstrainedTag)(obj);
        jIndex = rdn.getCount() - 1;
        iIndex = -1;
        if (jIndex >= 0) {
            do {
                iIndex++;
                {
                    obj = rdn.getField(iIndex);
                    if (!obj.getIsConstrained() || (((obj.getTagId() & 0xFF) != 49))) return 7693;
                    atv = (TElASN1ConstrainedTag)(obj);
                    if (atv.getCount() < 1) return 7693;
                    kIndex = atv.getCount() - 1;
                    atvIndex = -1;
                    if (kIndex >= 0) {
                        do {
                            atvIndex++;
                            {
                                obj = atv.getField(atvIndex);
                                if (!obj.getIsConstrained() || (((obj.getTagId() & 0xFF) != 48))) return 7693;
                                typeAndValue = (TElASN1ConstrainedTag)(obj);
                                if ((typeAndValue.getCount() != 2) || typeAndValue.getField(0).getIsConstrained() || (((int)(typeAndValue.getField(0).getTagId()) & 0xFF) != 6)) return 7693;
                                if (!typeAndValue.getField(1).getIsConstrained()) {
                                    value = ((TElASN1SimpleTag)(typeAndValue.getField(1))).getContent();
                                    valueTag = typeAndValue.getField(1).getTagId() & 0xFF;
                                }
                                
                                else {
                                    // constructed values are kept in their encoded form
                                    value = (byte[])(ArrayHelper.resizeArray(value, new byte[0], false, true));
                                    byte[][] buffer = new byte[1][];
                                    ArrayHelper.initArray(buffer, 0);
                                    buffer[0] = value;
                                    int[] size = new int[1];
                                    size[0] = 0;
                                    ((TElASN1ConstrainedTag)(typeAndValue.getField(1))).saveToBuffer(buffer, size);
                                    value = new byte[size[0]];
                                    value = (byte[])(ArrayHelper.resizeArray(buffer[0], value, false, true));
                                    byte[][] buffer1 = new byte[1][];
                                    ArrayHelper.initArray(buffer1, 0);
                                    buffer1[0] = value;
                                    ((TElASN1ConstrainedTag)(typeAndValue.getField(1))).saveToBuffer(buffer1, size);
                                    value = buffer1[0];
                                    valueTag = 4;
                                }

                                count = issuer.getIssuer().getCount();
                                issuer.getIssuer().setCount(count + 1);
                                issuer.getIssuer().setOID(issuer.getIssuer().getCount() - 1, ((TElASN1SimpleTag)(typeAndValue.getField(0))).getContent());
                                issuer.getIssuer().setValue(issuer.getIssuer().getCount() - 1, value);
                                issuer.getIssuer().setTag(issuer.getIssuer().getCount() - 1, ((byte)(valueTag)));
                                issuer.getIssuer().setGroup(issuer.getIssuer().getCount() - 1, iIndex);
                            }
                        }
                         while (kIndex > atvIndex);
                    }

                }
            }
             while (jIndex > iIndex);
        }

        obj = issuerAndSN.getField(1);
        if (obj.getIsConstrained() || ((obj.getTagId() & 0xFF) != 2)) return 7693;
        issuer.setSerialNumber(((TElASN1SimpleTag)(obj)).getContent());
        issuer.setIssuerType(TSBPKCS7IssuerType.itIssuerAndSerialNumber);
        return result;
    }

    public static final int processSignerInfo(TElASN1CustomTag signerInfo, TElPKCS7Signer signer) {
        int result = 0;
        TElASN1ConstrainedTag nestedVars = null;
        TElASN1CustomTag ctag = null;
        int algIndex = 3;
        SignerNestedVars nestedVars1 = new SignerNestedVars();
        nestedVars1.hiddenBuffer = new byte[0];
        nestedVars1.hiddenSize = 0;
        nestedVars1.SignerInfo = signer;
        clear(nestedVars1);
        nestedVars1.Sz = 0;
        byte[][] buffer = new byte[1][];
        ArrayHelper.initArray(buffer, 0);
        buffer[0] = nestedVars1.Buf;
        int[] size = new int[1];
        size[0] = nestedVars1.Sz;
        // with a zero size the first call only reports the required length
        signerInfo.saveToBuffer(buffer, size);
        nestedVars1.Buf = buffer[0];
        nestedVars1.Sz = size[0];
        nestedVars1.Buf = new byte[size[0]];
        nestedVars1.Buf = (byte[])(ArrayHelper.resizeArray(buffer[0], nestedVars1.Buf, false, true));
        byte[][] buffer1 = new byte[1][];
        ArrayHelper.initArray(buffer1, 0);
        buffer1[0] = nestedVars1.Buf;
        size[0] = nestedVars1.Sz;
        signerInfo.saveToBuffer(buffer1, size);
        nestedVars1.Buf = buffer1[0];
        nestedVars1.Sz = size[0];
        nestedVars1.Buf = new byte[size[0]];
        nestedVars1.Buf = (byte[])(ArrayHelper.resizeArray(buffer1[0], nestedVars1.Buf, false, true));
        nestedVars1.SignerInfo.FEncodedValue = SBBufferUtils.cloneArray(nestedVars1.Buf);
        nestedVars1.SignerInfo.FAuthenticatedAttributes.setCount(0);
        nestedVars1.SignerInfo.FUnauthenticatedAttributes.setCount(0);
        byte[] archivalValue = SBUtils.emptyArray();
        nestedVars1.SignerInfo.FArchivalEncodedValue = archivalValue;
        if (!signerInfo.getIsConstrained() || (((signerInfo.getTagId() & 0xFF) != 48))) return 7699;
        nestedVars = (TElASN1ConstrainedTag)(signerInfo);
        if (nestedVars.getCount() < 5) return 7699;
        if (nestedVars.getField(0).getIsConstrained() || (((int)(nestedVars.getField(0).getTagId()) & 0xFF) != 2)) return 7699;
        if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)(nestedVars.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte(((byte)(1)))) && !SBBufferUtils.compareContent(((TElASN1SimpleTag)(nestedVars.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte(((byte)(3)))) && !SBBufferUtils.compareContent(((TElASN1SimpleTag)(nestedVars.getField(0))).getContent(), SBBufferUtils.getByteArrayFromByte(((byte)(0))))) return 7698;
        appendTagToArchivalEncodedValue(nestedVars1, nestedVars.getField(0));
        nestedVars1.Sz = 0;
        byte[][] buffer2 = new byte[1][];
        ArrayHelper.initArray(buffer2, 0);
        buffer2[0] = nestedVars1.SignerInfo.FContent;
        int[] size2 = new int[1];
        size2[0] = nestedVars1.Sz;
        signerInfo.saveToBuffer(buffer2, size2);
        nestedVars1.SignerInfo.FContent = buffer2[0];
        nestedVars1.Sz = size2[0];
        nestedVars1.SignerInfo.FContent = new byte[size2[0]];
        nestedVars1.SignerInfo.FContent = (byte[])(ArrayHelper.resizeArray(buffer2[0], nestedVars1.SignerInfo.FContent, false, true));
        byte[][] buffer4 = new byte[1][];
        ArrayHelper.initArray(buffer4, 0);
        buffer4[0] = nestedVars1.SignerInfo.FContent;
        size2[0] = nestedVars1.Sz;
        signerInfo.saveToBuffer(buffer4, size2);
        nestedVars1.SignerInfo.FContent = buffer4[0];
        nestedVars1.Sz = size2[0];
        nestedVars1.SignerInfo.FContent = new byte[size2[0]];
        nestedVars1.SignerInfo.FContent = (byte[])(ArrayHelper.resizeArray(buffer4[0], nestedVars1.SignerInfo.FContent, false, true));
        if (!nestedVars.getField(1).checkType(((byte)(48)), true)) {
            if (!nestedVars.getField(1).checkType(((byte)(128)), false)) result = -1;
            else {
                nestedVars1.SignerInfo.FVersion = 3;
                nestedVars1.SignerInfo.FIssuer.setSubjectKeyIdentifier(((TElASN1SimpleTag)(nestedVars.getField(1))).getContent());
                nestedVars1.SignerInfo.FIssuer.setIssuerType(TSBPKCS7IssuerType.itSubjectKeyIdentifier);
                result = 0;
            }
        }
        
        else {
            nestedVars1.SignerInfo.FVersion = 1;
            result = processIssuerAndSerialNumber(nestedVars.getField(1), nestedVars1.SignerInfo.FIssuer);
        }

        if (result != 0) return result;
        appendTagToArchivalEncodedValue(nestedVars1, nestedVars.getField(1));
        ctag = nestedVars.getField(2);
        byte[][] buffer8 = new byte[1][];
        ArrayHelper.initArray(buffer8, 0);
        buffer8[0] = nestedVars1.SignerInfo.FDigestAlgorithm;
        byte[][] buffer9 = new byte[1][];
        ArrayHelper.initArray(buffer9, 0);
        buffer9[0] = nestedVars1.SignerInfo.FDigestAlgorithmParams;
        result = SBPKCS7Utils.processAlgorithmIdentifier(ctag, buffer8, buffer9, false);
        nestedVars1.SignerInfo.FDigestAlgorithm = buffer8[0];
        nestedVars1.SignerInfo.FDigestAlgorithmParams = buffer9[0];
        if (result != 0) return result;
        if (((TElASN1ConstrainedTag)(nestedVars.getField(2))).getCount() <= 1) nestedVars1.SignerInfo.FWriteNullInDigestAlgID = false;
        else nestedVars1.SignerInfo.FWriteNullInDigestAlgID = true;
        appendTagToArchivalEncodedValue(nestedVars1, nestedVars.getField(2));
        if (nestedVars.getField(3).getIsConstrained() && (((nestedVars.getField(3).getTagId() & 0xFF) == 160))) {
            result = SBPKCS7Utils.processAttributes(nestedVars.getField(3), nestedVars1.SignerInfo.FAuthenticatedAttributes);
            if (result != 0) return result;
            nestedVars1.Sz = 0;
            nestedVars1.SignerInfo.FAuthenticatedAttributesPlain = (byte[])(ArrayHelper.resizeArray(nestedVars1.SignerInfo.FAuthenticatedAttributesPlain, new byte[0], false, true));
            byte[][] buffer12 = new byte[1][];
            ArrayHelper.initArray(buffer12, 0);
            buffer12[0] = nestedVars1.SignerInfo.FAuthenticatedAttributesPlain;
            int[] size3 = new int[1];
            size3[0] = nestedVars1.Sz;
            nestedVars.getField(3).saveToBuffer(buffer12, size3);
            nestedVars1.SignerInfo.FAuthenticatedAttributesPlain = buffer12[0];
            nestedVars1.Sz = size3[0];
            nestedVars1.SignerInfo.FAuthenticatedAttributesPlain = new byte[size3[0]];
            nestedVars1.SignerInfo.FAuthenticatedAttributesPlain = (byte[])(ArrayHelper.resizeArray(buffer12[0], nestedVars1.SignerInfo.FAuthenticatedAttributesPlain, false, true));
            byte[][] buffer14 = new byte[1][];
            ArrayHelper.initArray(buffer14, 0);
            buffer14[0] = nestedVars1.SignerInfo.FAuthenticatedAttributesPlain;
            size[0] = nestedVars1.Sz;
            nestedVars.getField(3).saveToBuffer(buffer14, size);
            nestedVars1.SignerInfo.FAuthenticatedAttributesPlain = buffer14[0];
            nestedVars1.Sz = size[0];
            // the [0] IMPLICIT tag is replaced by the SET tag (0x31)
            nestedVars1.SignerInfo.FAuthenticatedAttributesPlain[0] = 49;
            TElPKCS7Attributes sortedAttributes = new TElPKCS7Attributes();

            try {
                nestedVars1.SignerInfo.FAuthenticatedAttributes.copy(sortedAttributes);
                sortedAttributes.sortLexicographically();
                nestedVars1.Sz = 0;
                nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain = (byte[])(ArrayHelper.resizeArray(nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain, new byte[0], false, true));
                int[] size5 = new int[1];
                size5[0] = nestedVars1.Sz;
                sortedAttributes.saveToBuffer(nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain, size5);
                nestedVars1.Sz = size5[0];
                nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain = (byte[])(ArrayHelper.resizeArray(nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain, new byte[size5[0]], false, true));
                size5[0] = nestedVars1.Sz;
                sortedAttributes.saveToBuffer(nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain, size5);
                nestedVars1.Sz = size5[0];
                nestedVars1.SignerInfo.FSortedAuthenticatedAttributesPlain[0] = 49;
            }
            finally {
                Object[] attributesRef = {sortedAttributes};
                SBUtils.freeAndNil(attributesRef);
            }

            appendTagToArchivalEncodedValue(nestedVars1, nestedVars.getField(3));
            algIndex = 4;
        }

        ctag = nestedVars.getField(algIndex);
        byte[][] buffer20 = new byte[1][];
        ArrayHelper.initArray(buffer20, 0);
        buffer20[0] = nestedVars1.SignerInfo.FDigestEncryptionAlgorithm;
        byte[][] buffer21 = new byte[1][];
        ArrayHelper.initArray(buffer21, 0);
        buffer21[0] = nestedVars1.SignerInfo.FDigestEncryptionAlgorithmParams;
        result = SBPKCS7Utils.processAlgorithmIdentifier(ctag, buffer20, buffer21, false);
        nestedVars1.SignerInfo.FDigestEncryptionAlgorithm = buffer20[0];
        nestedVars1.SignerInfo.FDigestEncryptionAlgorithmParams = buffer21[0];
        if (result != 0) return result;
        if (((TElASN1ConstrainedTag)(nestedVars.getField(algIndex))).getCount() <= 1) nestedVars1.SignerInfo.FWriteNullInDigestEncryptionAlgID = false;
        else nestedVars1.SignerInfo.FWriteNullInDigestEncryptionAlgID = true;
        appendTagToArchivalEncodedValue(nestedVars1, nestedVars.getField(algIndex));
        algIndex++;
        if (nestedVars.getCount() <= algIndex) return 7699;
        ctag = nestedVars.getField(algIndex);
        if (((ctag.getTagId() & 0xFF) != 4) || ctag.getIsConstrained()) return 7699;
        byte[] encryptedDigest = ((TElASN1SimpleTag)(ctag)).getContent();
        nestedVars1.SignerInfo.FEncryptedDigest = encryptedDigest;
        appendTagToArchivalEncodedValue(nestedVars1, nestedVars.getField(algIndex));
        algIndex++;
        if (nestedVars.getCount() <= algIndex) return result;
        ctag = nestedVars.getField(algIndex);
        if (!ctag.getIsConstrained() || (((ctag.getTagId() & 0xFF) != 161))) return result;
        result = SBPKCS7Utils.processAttributes(nestedVars.getField(algIndex), nestedVars1.SignerInfo.FUnauthenticatedAttributes);
        if (result == 0) return result;
        return result;
    }



    public static final void raisePKCS7Error(int errorCode) {
        if (errorCode != 0) {
            throw new EElPKCS7Error(errorCode,"", errorCode);
        }
    }

}
