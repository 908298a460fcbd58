package obnorix.KMIP.Server;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPBooleanAttribute;
import obnorix.KMIP.TElKMIPCustomAttribute;
import obnorix.KMIP.TElKMIPDateTimeAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPIntegerAttribute;
import obnorix.KMIP.TElKMIPLinkAttribute;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPProcessStartDateAttribute;
import obnorix.KMIP.TElKMIPProtectStopDateAttribute;
import obnorix.KMIP.TElKMIPStringAttribute;
import obnorix.KMIP.TElKMIPTTLVEncoder;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer {
    protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
    protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
    protected TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
    protected TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent();
    protected TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent();
    protected TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent();
    protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();
    protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();
    protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();
    protected TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent();
    protected TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent();
    protected TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent();
    protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();
    protected TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();
    /**
     * A null value here makes currentFSAdapter fall back to FDefaultFSAdapter.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter = null;

    public final int addObjectAttribute(short table, int tag, String name, byte[] value) {
        // When the object has no instance of this attribute, the maximum index plus one is 0, so
        // the first instance always gets index 0. Example: existing instances 0 and 1 give i = 2.
        int i = getAttributeMaxIndex(table, tag, name) + 1;
        // A further instance is stored only for attributes that allow several values. Otherwise
        // nothing is written, the existing value stays untouched and -1 is returned.
        if ((i == 0) || (SBKMIPAttributes.isMultipleAttribute(name))) {
            setAttributeValue(table, tag, name, i, value);
        } else {
            i = -1;
        }
        return i;
    }

    public final int addObjectLink(short table, int tag, int linkType, String objectId) {
        TElKMIPLinkAttribute attr = new TElKMIPLinkAttribute();
        try {
            attr.setLinkType(linkType);
            attr.setObjectIdentifier(objectId);
            // Only the encoded bytes are stored, which is why attr can be released in the finally
            // block right after.
            return addObjectAttribute(table, tag, "Link", attributeToByteArray(attr));
        } finally {
            Object[] tempObjectArray1 = new Object[] { attr };
            SBUtils.freeAndNil(tempObjectArray1);
            attr = (TElKMIPLinkAttribute) (tempObjectArray1[0]);
        }
    }

    /**
     * String and custom attributes are stored as the bytes of their string value. Integer,
     * date-time and boolean attributes go through the matching value encoders, and every other
     * attribute kind is stored as the TTLV encoding of its node.
     */
    public final byte[] attributeToByteArray(TElKMIPAttribute attr) {
        byte[] result = null;
        String s;
        if (attr instanceof TElKMIPStringAttribute) {
            s = ((TElKMIPStringAttribute) attr).getValue();
            return SBUtils.bytesOfString(s);
        } else if (attr instanceof TElKMIPIntegerAttribute) {
            return setIntegerValue(((TElKMIPIntegerAttribute) attr).getValue());
        } else if (attr instanceof TElKMIPDateTimeAttribute) {
            return setDateTimeValue(((TElKMIPDateTimeAttribute) attr).getValue());
        } else if (attr instanceof TElKMIPBooleanAttribute) {
            return setBooleanValue(((TElKMIPBooleanAttribute) attr).getValue());
        } else if (attr instanceof TElKMIPCustomAttribute) {
            s = ((TElKMIPCustomAttribute) attr).getValue();
            return SBUtils.bytesOfString(s);
        } else {
            TElKMIPNode node = new TElKMIPNode();
            TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
            try {
                attr.saveToNode(node, false);
                result = encoder.encode(node);
            } finally {
                Object[] tempObjectArray1 = new Object[] { node };
                SBUtils.freeAndNil(tempObjectArray1);
                node = (TElKMIPNode) (tempObjectArray1[0]);
                Object[] tempObjectArray2 = new Object[] { encoder };
                SBUtils.freeAndNil(tempObjectArray2);
                encoder = (TElKMIPTTLVEncoder) (tempObjectArray2[0]);
            }
        }
        return result;
    }

    public final boolean canBeActivated(int object_type) {
        return true;
    }

    public final boolean canBeRevoked(int object_type) {
        return true;
    }

    /**
     * With no adapter assigned, the disk adapter created together with this server is used.
     */
    public final TElCustomFileSystemAdapter currentFSAdapter() {
        TElCustomFileSystemAdapter result = null;
        if (FFileSystemAdapter == null) {
            result = FDefaultFSAdapter;
        } else {
            result = FFileSystemAdapter;
        }
        return result;
    }

    @Override
    public void doActivateObject(TElKMIPActivateRequest request, TSBInteger result) {
        int error_code = 0;
        String err_msg = "";
        int actual_type = 0;
        int obj_state = 0;
        short table = 0;
        int index = 0;
        boolean deleted = false;
        String idph = "";
        // Debug output is written only when a dumper exists and its level is above the lowest
        // ordinal.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoActivateObject", "Execution of the request to activate a Managed Cryptographic Object");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoActivateObject", (("UniqueIdentifier: " + request.getUniqueIdentifier()) + ""));
        }
        // result is cleared first, so every path starts from success and only the error branches
        // overwrite it.
        TSBInteger.assign(0).fpcDeepCopy(result);
        idph = request.getUniqueIdentifier();
        // An empty identifier falls back to FIDPlaceholder only when FCanUseIDPlaceholder is set.
        if (((idph == null) || (idph.length() == 0)) && FCanUseIDPlaceholder) {
            idph = FIDPlaceholder;
        }
        // If the identifier is still empty after the fallback, the reply is code 1, the same code
        // used for an object that is not found.
        if ((idph == null) || (idph.length() == 0)) {
            err_msg = "UniqueIdentifier is empty";
            error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
            TSBInteger.assign(error_code).fpcDeepCopy(result);
            return;
        } else {
            short[] table_arr = new short[1];
            boolean[] deleted_arr = new boolean[1];
            index = findObject(idph, table_arr, deleted_arr);
            table = table_arr[0];
            deleted = deleted_arr[0];
            // findObject gives -1 for an unknown identifier. The table and the deleted flag come
            // back through the one-element arrays.
            if (index != -1) {
                // Deleted objects are answered as archived with code 13 rather than as not found.
                if (!deleted) {
                    try {
                        // Failures while reading the state are swallowed. obj_state then stays 0,
                        // and the request is answered as not Pre-Active with code 12.
                        obj_state = getObjectState(table, index);
                    } catch (Throwable e) {

                    }
                    // Only state 1 can be activated, which matches the "Pre-Active" message below.
                    if (obj_state == 1) {
                        actual_type = 0;
                        try {
                            // A failed type read leaves actual_type at 0, which is then passed to
                            // the type check below.
                            actual_type = getIntegerAttributeValue(table, index, "Object Type", 0);
                        } catch (Throwable e) {

                        }
                        // unsigned range check on the object type
                        if ((~actual_type - 1 ^ 0x80000000) >= -2147483639) {
                            if (!canBeActivated(actual_type)) {
                                err_msg = "Objects of this type is not able to be activated";
                                error_code = failureResponse(request.getOperation(), 11, err_msg, request.getUniqueID(), null);
                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                return;
                            } else {
                                try {
                                    // The activation date is written before the state is changed
                                    // to 2. If a later step throws, the writes already done stay
                                    // in place and the reply is still code 256.
                                    setAttributeValue(table, index, "Activation Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
                                    setAttributeValue(table, index, "State", 0, setIntegerValue(2));
                                    // The success response is built only after both attributes
                                    // have been stored.
                                    activateObject(0, idph, request.getUniqueID(), null, null);
                                } catch (Throwable e) {
                                    err_msg = "Internal error";
                                    error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                                    TSBInteger.assign(error_code).fpcDeepCopy(result);
                                    return;
                                }
                            }
                        } else {
                            // A type rejected by the check above is answered as an internal error,
                            // code 256, not as an unsupported type.
                            err_msg = "Internal error";
                            error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                            TSBInteger.assign(error_code).fpcDeepCopy(result);
                            return;
                        }
                    } else {
                        err_msg = "Object is not in Pre-Active state";
                        error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                    }
                } else {
                    err_msg = "Object is archived";
                    error_code = failureResponse(request.getOperation(), 13, err_msg, request.getUniqueID(), null);
                }
            } else {
                err_msg = "Object not found";
                error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
            }
        }
        // Failure branches that do not return reach this line, so result carries the code returned
        // by failureResponse.
        TSBInteger.assign(error_code).fpcDeepCopy(result);
    }

    @Override
    public void doAddAttribute(TElKMIPAddAttributeRequest request, TSBInteger result) {
        TSBBoolean handled = new TSBBoolean();
        TSBInteger res1 = new TSBInteger();
        String err_msg = "";
        int error_code = 0;
        int actual_type = 0;
        int obj_state = 0;
        String idph = "";
        short table = 0;
        int index = 0;
        int attr_index = 0;
        boolean deleted = false;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", "Execution of the request to add a new attribute instance to be associated with a Managed Object and set its value");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", (("UniqueIdentifier: " + request.getUniqueIdentifier()) + ""));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", "Added attribute:");
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", request.getAttribute());
        }
        TSBInteger.assign(0).fpcDeepCopy(result);
        idph = request.getUniqueIdentifier();
        if (((idph == null) || (idph.length() == 0)) && FCanUseIDPlaceholder) {
            idph = FIDPlaceholder;
        }
        if ((idph == null) || (idph.length() == 0)) {
            err_msg = "UniqueIdentifier is empty";
            error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
        } else {
            short[] table_arr = new short[1];
            boolean[] deleted_arr = new boolean[1];
            index = findObject(idph, table_arr, deleted_arr);
            table = table_arr[0];
            deleted = deleted_arr[0];
            if (index != -1) {
                if (!deleted) {
                    actual_type = 0;
                    try {
                        actual_type = getIntegerAttributeValue(table, index, "Object Type", 0);
                    } catch (Throwable e) {

                    }
                    // unsigned range check on the object type
                    if ((~actual_type - 1 ^ 0x80000000) >= -2147483639) {
                        // The attribute itself decides, from the object type, whether it may be
                        // attached. If not, the reply is code 12.
                        if (request.getAttribute().isSupportedObject(actual_type)) {
                            obj_state = 0;
                            try {
                                obj_state = getObjectState(table, index);
                            } catch (Throwable e) {

                            }
                            // unsigned range check on the object state
                            if ((~obj_state - 1 ^ 0x80000000) >= -2147483642) {
                                // Read-only attributes are accepted only in these cases:
                                // Activation Date while the state is 1, and Process Start Date,
                                // Protect Stop Date or Deactivation Date while the state is 1 or
                                // 2. Every other read-only attribute is refused with code 12.
                                if (!request.getAttribute().getReadOnly() || (((request.getAttribute()instanceof TElKMIPActivationDateAttribute) && (obj_state == 1)) || (((request.getAttribute()instanceof TElKMIPProcessStartDateAttribute) && ((obj_state == 1) || (obj_state == 2))) || (((request.getAttribute()instanceof TElKMIPProtectStopDateAttribute) && ((obj_state == 1) || (obj_state == 2))) || ((request.getAttribute()instanceof TElKMIPDeactivationDateAttribute) && ((obj_state == 1) || (obj_state == 2))))))) {
                                    // handled starts false. A before-handler that sets it to true
                                    // vetoes the addition, which is answered as "Rejected by user"
                                    // with code 12.
                                    TSBBoolean.assign(false).fpcDeepCopy(handled);
                                    doBeforeAddAttribute(idph, request.getAttribute(), handled);
                                    if (!(TSBBoolean.assign(handled))) {
                                        err_msg = "";
                                        try {
                                            // A return of -1 means a single-valued attribute is
                                            // already present on the object. It becomes code 11
                                            // without any exception.
                                            attr_index = addObjectAttribute(table, index, request.getAttribute().getName(), attributeToByteArray(request.getAttribute()));
                                            if (attr_index != -1) {
                                                if (request.getAttribute() instanceof TElKMIPCustomAttribute) {
                                                    // Besides the stored value, a custom attribute also
                                                    // has its name recorded on the object.
                                                    addCustomAttributeName(table, index, request.getAttribute().getName());
                                                }
                                                // The stored index is written back into the
                                                // request's attribute before the success response is
                                                // built from it.
                                                request.getAttribute().setIndex(attr_index);
                                            } else {
                                                error_code = 11;
                                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                                err_msg = "The specified attribute already exists";
                                            }
                                        } catch (Exception e) {
                                            error_code = 256;
                                            TSBInteger.assign(error_code).fpcDeepCopy(result);
                                            err_msg = e.getMessage();
                                        }
                                        // The after-handler gets a copy of the current code. With
                                        // no handler assigned, res1 simply mirrors result, so the
                                        // branches below fall back to the server's own outcome.
                                        result.fpcDeepCopy(res1);
                                        doAfterAddAttribute(idph, request.getAttribute(), res1);
                                        if (TSBInteger.not_equal(result, 0)) {
                                            // This branch is reached only when the server failed
                                            // and the handler reset res1 to 0. A handler cannot
                                            // clear an error this way: the server's own code is
                                            // reported and stays in result.
                                            if (!TSBInteger.not_equal(res1, 0)) {
                                                failureResponse(request.getOperation(), TSBInteger.assign(result), err_msg, request.getUniqueID(), null);
                                            } else {
                                                error_code = failureResponse(request.getOperation(), TSBInteger.assign(res1), err_msg, request.getUniqueID(), null);
                                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                            }
                                        } else {
                                            // The server stored the attribute, but the handler set
                                            // a nonzero code. The addition is then reported as
                                            // failed, with no message, even though the value is
                                            // already written.
                                            if (TSBInteger.not_equal(res1, 0)) {
                                                error_code = baseFailureResponse(request.getOperation(), TSBInteger.assign(res1), request.getUniqueID());
                                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                            }
                                        }
                                        // Any nonzero code ends here, so no success response is
                                        // built for a failed or vetoed addition.
                                        if (!TSBInteger.equal(result, 0)) {
                                            return;
                                        }
                                        // Success returns directly. The closing assignment below
                                        // would only copy error_code, which is still 0 on this
                                        // path.
                                        addAttribute(0, idph, request.getAttribute(), request.getUniqueID(), null, null);
                                        return;
                                    } else {
                                        err_msg = "Rejected by user";
                                        error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                                    }
                                } else {
                                    err_msg = "Attribute is read only";
                                    error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                                }
                            } else {
                                err_msg = "Internal error";
                                error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                            }
                        } else {
                            err_msg = "Attribute is not supported for this object";
                            error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                        }
                    } else {
                        err_msg = "Internal error";
                        error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                    }
                } else {
                    err_msg = "Object is archived";
                    error_code = failureResponse(request.getOperation(), 13, err_msg, request.getUniqueID(), null);
                }
            } else {
                err_msg = "Object not found";
                error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
            }
        }
        TSBInteger.assign(error_code).fpcDeepCopy(result);
    }

    /**
     * Each of these doAfter methods fires its event only when a handler is assigned. Otherwise
     * result is left exactly as the caller passed it in.
     */
    public final void doAfterAddAttribute(String id_ph, TElKMIPAttribute value, TSBInteger result) {
        if (FOnAfterAddAttribute.method.b != null) {
            FOnAfterAddAttribute.invoke(this, FConnectionId, id_ph, value, result);
        }
    }

    public final void doAfterAddCertificate(TSBString unique_identifier_ph, TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterAddCertificate.method.b != null) {
            FOnAfterAddCertificate.invoke(this, FConnectionId, unique_identifier_ph, unique_identifier, result);
        }
    }

    public final void doAfterAddKey(TSBString unique_identifier_ph, TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterAddKey.method.b != null) {
            FOnAfterAddKey.invoke(this, FConnectionId, unique_identifier_ph, unique_identifier, result);
        }
    }

    public final void doAfterDecrypt(String idph, TElKMIPBuiltInAfterDecryptEventParams params) {
        if (FOnAfterDecrypt.method.b != null) {
            FOnAfterDecrypt.invoke(this, FConnectionId, idph, params);
        }
    }

    public final void doAfterDeriveKey(TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterDeriveKey.method.b != null) {
            FOnAfterDeriveKey.invoke(this, FConnectionId, unique_identifier, result);
        }
    }

    public final void doAfterEncrypt(String id_ph, TElKMIPBuiltInAfterEncryptEventParams params) {
        if (FOnAfterEncrypt.method.b != null) {
            FOnAfterEncrypt.invoke(this, FConnectionId, id_ph, params);
        }
    }

    public final void doAfterGenerateCertificate(TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterGenerateCertificate.method.b != null) {
            FOnAfterGenerateCertificate.invoke(this, FConnectionId, unique_identifier, result);
        }
    }

    public final void doAfterGenerateKey(TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterGenerateKey.method.b != null) {
            FOnAfterGenerateKey.invoke(this, FConnectionId, unique_identifier, result);
        }
    }

    public final void doAfterGenerateKeyPair(TSBString private_key_unique_identifier, TSBString public_key_unique_identifier, TSBInteger result) {
        if (FOnAfterGenerateKeyPair.method.b != null) {
            FOnAfterGenerateKeyPair.invoke(this, FConnectionId, private_key_unique_identifier, public_key_unique_identifier, result);
        }
    }

    public final void doAfterGetAttributes(String idph, TElKMIPAttributesList attributes, TSBInteger result) {
        if (FOnAfterGetAttributes.method.b != null) {
            FOnAfterGetAttributes.invoke(this, FConnectionId, idph, attributes, result);
        }
    }

    public final void doAfterGetObject(String id_ph, short table, TElKeyMaterial key, TElX509Certificate cert, TSBInteger result) {
        if (FOnAfterGetObject.method.b != null) {
            FOnAfterGetObject.invoke(this, FConnectionId, id_ph, table, key, cert, result);
        }
    }

    public final void doAfterHash(TElKMIPBuiltInAfterHashEventParams params) {
        if (FOnAfterHash.method.b != null) {
            FOnAfterHash.invoke(this, FConnectionId, params);
        }
    }

    public final void doAfterList(short low, short high, boolean list_ph, TElStringList arr_uid_ph, TSBInteger result) {
        if (FOnAfterList.method.b != null) {
            FOnAfterList.invoke(this, FConnectionId, low, high, list_ph, arr_uid_ph, result);
        }
    }
}
