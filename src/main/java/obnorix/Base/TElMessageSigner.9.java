package obnorix.Base;

import support.ArrayHelper;

public class TElMessageSigner extends TElMessageProcessor {
    protected TElCustomTSPClient FTSPClient;

    public final int timestampCountersignatures(TElPKCS7Message message, int[] indices) {
        // A null indices array becomes an empty copy, so no countersignature matches and the
        // method returns 0 without changing the message.
        int[] indicesCopy = new int[indices != null ? indices.length : 0];
        ArrayHelper.copyArray(indices, indicesCopy);
        
        // Only messages whose content type ordinal is 1 are processed; any other message, or a
        // missing TSP client, returns 0 with nothing changed.
        if (FTSPClient == null || message.getContentType().fpcOrdinal() != 1) {
            return 0;
        }
        
        int result = 0;
        // numbers the countersignature values across all signers and attributes
        int counter = 0;
        for (int signerIndex = 0, ub = message.getSignedData().getSignerCount() - 1; signerIndex <= ub; signerIndex++) {
            TElPKCS7Signer signer = message.getSignedData().getSigner(signerIndex);
            for (int attrIndex = 0, ub1 = signer.getUnauthenticatedAttributes().getCount() - 1; attrIndex <= ub1; attrIndex++) {
                if (!SBBufferUtils.compareContent(signer.getUnauthenticatedAttributes().getAttribute(attrIndex), SBConstants.SB_OID_COUNTER_SIGNATURE)) {
                    continue;
                }
                // The counter advances for every countersignature value, matched or not, in signer
                // then attribute order. For example, if signer 0 holds two values and signer 1
                // holds one, they are numbered 0, 1 and 2.
                for (int valueIndex = 0, ub2 = signer.getUnauthenticatedAttributes().getValue(attrIndex).getCount() - 1; valueIndex <= ub2; valueIndex++) {
                    boolean found = false;
                    for (int i = 0, ub3 = indicesCopy.length - 1; i <= ub3; i++) {
                        if (indicesCopy[i] == counter) {
                            found = true;
                            break;
                        }
                    }

                    boolean failed = false;
                    if (found) {
                        byte[] value = signer.getUnauthenticatedAttributes().getValue(attrIndex).getItem(valueIndex);
                        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                        try {
                            if (!tag.loadFromBuffer(value)) {
                                // If option bit 0x40 is set, the error code is not recorded, but
                                // the value still counts as failed.
                                if ((getSigningOptions() & 0x40) == 0) {
                                    result = 8210;
                                }
                                failed = true;
                            } else if (tag.getCount() == 1 && tag.getField(0).checkType((byte) 48, true)) {
                                TElPKCS7Signer signer2 = new TElPKCS7Signer();
                                try {
                                    if (SBPKCS7.processSignerInfo(tag.getField(0), signer2) == 0) {
                                        int tsResult = timestampSignerInfo(signer2);
                                        // The timestamped signer info is written back only while
                                        // no earlier value has set a non-zero result. After that,
                                        // later matches are still sent for timestamping but are
                                        // not stored.
                                        if (result == 0) {
                                            TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
                                            try {
                                                SBPKCS7.saveSignerInfo(tmpTag, signer2);
                                                // first pass reports the required size, second pass fills the resized buffer
                                                byte[][] buffer = new byte[1][];
                                                ArrayHelper.initArray(buffer, 0);
                                                buffer[0] = value;
                                                int[] size = new int[1];
                                                int[] requiredSize = {0};
                                                tmpTag.saveToBuffer(buffer, requiredSize);
                                                byte[] oldBuffer = buffer[0];
                                                int newSize = requiredSize[0];
                                                buffer = new byte[1][];
                                                ArrayHelper.initArray(buffer, 0);
                                                buffer[0] = (byte[]) ArrayHelper.resizeArray(oldBuffer, new byte[newSize], false, true);
                                                size[0] = newSize;
                                                tmpTag.saveToBuffer(buffer, size);
                                                // Trims the buffer to the size the second pass
                                                // actually wrote.
                                                buffer[0] = (byte[]) ArrayHelper.resizeArray(buffer[0], new byte[size[0]], false, true);
                                                signer.getUnauthenticatedAttributes().getValue(attrIndex).setItem(valueIndex, buffer[0]);
                                            } finally {
                                                Object[] holder = {tmpTag};
                                                // The holder array lets freeAndNil clear the
                                                // reference after freeing it.
                                                SBUtils.freeAndNil(holder);
                                                tmpTag = (TElASN1ConstrainedTag) (holder[0]);
                                            }
                                            result = tsResult;
                                        }
                                    } else {
                                        if ((getSigningOptions() & 0x40) == 0) {
                                            result = 8210;
                                        }
                                        failed = true;
                                    }
                                } finally {
                                    Object[] holder = {signer2};
                                    SBUtils.freeAndNil(holder);
                                    signer2 = (TElPKCS7Signer) (holder[0]);
                                }
                            } else {
                                if ((getSigningOptions() & 0x40) == 0) {
                                    result = 8210;
                                }
                                failed = true;
                            }
                        } finally {
                            Object[] holder = {tag};
                            SBUtils.freeAndNil(holder);
                            tag = (TElASN1ConstrainedTag) (holder[0]);
                        }
                    }
                    counter++;
                    // A failure stops the remaining values of this attribute only. The counter has
                    // already advanced, and scanning goes on with the next attribute.
                    if (failed) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public final int timestampMessage(TElPKCS7Message message) {
        byte[] digest;
        TElTSPReply reply = new TElTSPReply();
        int result = 0;
        if (FTSPClient == null || message.getContentType().fpcOrdinal() != 1) {
            return result;
        }

        for (int signerIndex = 0, ub = message.getSignedData().getSignerCount() - 1; signerIndex <= ub; signerIndex++) {
            try {
                // The timestamp covers the hash of the signer's encrypted digest, computed with
                // the TSP client's hash algorithm.
                TElHashFunction hash = new TElHashFunction(FTSPClient.getHashAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                try {
                    hash.update(SBBufferUtils.cloneArray(message.getSignedData().getSigner(signerIndex).getEncryptedDigest()));
                    digest = hash.finish();
                } finally {
                    Object[] holder = {hash};
                    SBUtils.freeAndNil(holder);
                    hash = (TElHashFunction) (holder[0]);
                }
            } catch (EElHashFunctionUnsupportedError e) {
                // Signers handled before this point keep the timestamp attributes already added.
                return 8212;
            }

            result = FTSPClient.timestamp(digest, reply);
            if (result != 0) {
                // With option bit 2 set, a TSP failure returns 0, but the remaining signers are
                // left without timestamps.
                if ((getSigningOptions() & 2) == 2) {
                    return 0;
                }
                return result;
            }
            // An empty token adds no attribute and is not treated as an error.
            if (reply.ReplyCMS != null && reply.ReplyCMS.length > 0) {
                int count = message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().getCount();
                // The list grows by one, and the new slot sits at the old count index.
                message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().setCount(count + 1);
                message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().setAttribute(count, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                message.getSignedData().getSigner(signerIndex).getUnauthenticatedAttributes().getValue(count).add(reply.ReplyCMS);
            }
        }
        return result;
    }

    public final int timestampSignerInfo(TElPKCS7Signer signerInfo) {
        byte[] digest;
        TElTSPReply reply = new TElTSPReply();
        int result = 0;
        try {
            // FTSPClient is not checked for null here, so callers must ensure it is set.
            TElHashFunction hash = new TElHashFunction(FTSPClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
            try {
                hash.update(SBBufferUtils.cloneArray(signerInfo.getEncryptedDigest()));
                digest = hash.finish();
            } finally {
                Object[] holder = {hash};
                SBUtils.freeAndNil(holder);
                hash = (TElHashFunction) (holder[0]);
            }
        } catch (EElHashFunctionUnsupportedError e) {
            return 8212;
        }

        result = FTSPClient.timestamp(digest, reply);
        if (result == 0) {
            if (reply.ReplyCMS != null && reply.ReplyCMS.length > 0) {
                int count = signerInfo.getUnauthenticatedAttributes().getCount();
                signerInfo.getUnauthenticatedAttributes().setCount(count + 1);
                signerInfo.getUnauthenticatedAttributes().setAttribute(count, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                signerInfo.getUnauthenticatedAttributes().getValue(count).add(reply.ReplyCMS);
            }
        } else if ((getSigningOptions() & 2) == 0) {
            return 0;
        }
        return result;
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
