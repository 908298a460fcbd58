package obnorix.Base;

public class TElMessageSigner extends TElMessageProcessor {

    protected TElCustomCertStorage FCertStorage;
    protected TElCustomTSPClient FTSPClient;
    protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
    protected boolean FIncludeChain = false;
    protected TSBSignOperationType FOperationType;
    protected int FExtraSpace;

    public final int internalCompleteAsyncSignPKCS7(byte[] inBuffer, int inStartIndex, int inSize, byte[] outBuffer, int outStartIndex, TSBInteger outSize, TElStream inStream, TElStream outStream, long inCount, TElDCAsyncState state) {
        int result = 0;
        TElPKCS7Message msg = null;
        TElDCOperationResponseMessage responseMsg = null;
        byte[] blob = null;
        boolean reignMsg;
        PreSignedBlobContext context = new PreSignedBlobContext();

        context.hiddenDataOffset = 0L;
        context.hiddenDataSize = 0L;

        context.InCount = inCount;
        context.InStartIndex = inStartIndex;
        context.InBuffer = inBuffer;
        context.InSize = inSize;
        context.InStream = inStream;


        responseMsg = null;
        // An error message found before the matching response aborts the whole operation.
        for (int internalresponseIndex = 0; internalresponseIndex <= state.getMessages().getCount() - 1; internalresponseIndex++) {
            if ((state.getMessages().getMessage(internalresponseIndex) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) state.getMessages().getMessage(internalresponseIndex)).getOperation().fpcOrdinal() == 2)) {
                // store it for future reference
                responseMsg = (TElDCOperationResponseMessage) state.getMessages().getMessage(internalresponseIndex);
                break;
            }
            if (state.getMessages().getMessage(internalresponseIndex) instanceof TElDCErrorMessage) {
                FErrorInfo = ((TElDCErrorMessage) state.getMessages().getMessage(internalresponseIndex)).getErrorMessage();
                result = ((TElDCErrorMessage) state.getMessages().getMessage(internalresponseIndex)).getCode();
                // An error code of zero is replaced, so a reported error never looks like success.
                if (result == 0) {
                    result = 8225;
                }
                return result;
            }
        }

        // Returns 8224 when there is no response, or when the response has no originating request
        // message.
        if ((responseMsg == null) || (responseMsg.getOriginalMessage() == null) || (!(responseMsg.getOriginalMessage() instanceof TElDCOperationRequestMessage))) {
            return 8224;
        }

        // everything seems fine
        // let's process the result

        blob = responseMsg.getOperationResult();
        msg = new TElPKCS7Message();
        try {
            result = msg.loadFromBuffer(blob);
            if (result != 0) {
                return result;
            }

            if (msg.getContentType().fpcOrdinal() != 1) {
                return 8203;
            }

            // here we have to perform the following:
            // 1) set signer's value
            // 2) set data

            reignMsg = processPreSignedBlob(context);

            // check for buffer sizes as well
            if (context.InStream == null) {
                // This is an estimate of the output size. For example, a 1000-byte blob with one
                // 800-byte certificate gives 1000 + 820 = 1820. Re-signed data adds DataSize + 16,
                // and a TSP client adds 6144 + FExtraSpace.
                int needed = (blob != null ? blob.length : 0);

                if (reignMsg) {
                    needed += (int)(context.DataSize + 16);
                }

                if (FTSPClient != null) {
                    needed += 6144 + FExtraSpace;
                }

                if (getIncludeCertificates() && FCertStorage != null) {
                    for (int internali = 0; internali <= FCertStorage.getCount() - 1; internali++) {
                        needed += FCertStorage.getCertificate(internali).getCertificateSize() + 20;
                    }

                    // The chain is counted only when storage holds exactly one certificate. Chain
                    // entries equal to that certificate are skipped because it was already counted
                    // above.
                    if (FIncludeChain && FCertStorage.getCount() == 1 && FCertStorage.getCertificate(0).getChain() != null) {
                        for (int internali = 0; internali <= FCertStorage.getCertificate(0).getChain().getCount() - 1;
                                internali++) {
                            if (!FCertStorage.getCertificate(0).getChain().getCertificate(internali).equals(FCertStorage.getCertificate(0))) {
                                needed += FCertStorage.getCertificate(0).getChain().getCertificate(internali).getCertificateSize() + 20;
                            }
                        }
                    }
                }

                // Each attribute is counted as 32 bytes plus its own length. Each of its values
                // adds its length plus 8.
                for (int internali = 0; internali <= FUAttributes.getCount() - 1; internali++) {
                    needed += 32;
                    needed += FUAttributes.getAttribute(internali) != null ? FUAttributes.getAttribute(internali).length : 0;
                    for (int j = 0; j <= FUAttributes.getValue(internali).getCount() - 1; j++) {
                        needed += (FUAttributes.getValue(internali).getItem(j) != null ? FUAttributes.getValue(internali).getItem(j).length : 0) + 8;
                    }
                }

                // The size check happens only in buffer mode, before anything is written. If the
                // buffer is too small, the required size is written back into outSize and 8196 is
                // returned, so the caller can retry with a larger buffer.
                if (TSBInteger.lower(outSize, needed)) {
                    TSBInteger.assign(needed).fpcDeepCopy(outSize);
                    return 8196;
                }
            }

            // and now fill in the values
            if (reignMsg) {
                if (context.InStream != null) {
                    msg.getSignedData().getDataSource().init(context.InStream, context.DataOffset, context.DataSize);
                } else {
                    msg.getSignedData().getDataSource().init(context.InBuffer, (int)(context.InStartIndex + context.DataOffset), (int) context.DataSize);
                }
                reignMsg = true;
            }

            // copy the certificates if applicable
            if (FCertStorage != null && FCertStorage.getCount() > 0) {
                FCertStorage.exportTo(msg.getSignedData().getCertificates());
                reignMsg = true;
            }

            // copy unauth attrs if applicable
            if (FUAttributes.getCount() > 0) {
                FUAttributes.copy(msg.getSignedData().getSigner(0).getUnauthenticatedAttributes());
                reignMsg = true;
            }

            // now timestamp the message
            if (FTSPClient != null) {
                result = timestampMessage(msg);
                reignMsg = true;
            }

            // A timestamping failure is returned only when bit 2 of the signing options is clear.
            // With that bit set, the error is ignored and the message is still saved without a
            // timestamp.
            if ((result != 0) && ((short) (getSigningOptions() & 2) == 0)) {
                return result;
            }

            // When nothing was added or re-signed, the blob from the response is passed through
            // unchanged.
            if (!reignMsg) {
                if (context.InStream != null) {
                    SBStreams.streamWrite(outStream, blob);
                    return 0;
                } else {
                    if (TSBInteger.lower(outSize, (blob != null ? blob.length : 0))) {
                        return 8196;
                    } else {
                        TSBInteger.assign((blob != null ? blob.length : 0)).fpcDeepCopy(outSize);
                        SBBufferUtils.sbMove(blob, 0, outBuffer, outStartIndex, TSBInteger.assign(outSize));
                        return 0;
                    }
                }
            }


            // now save the message
            if (context.InStream != null) {
                msg.saveToStream(outStream);
                return 0;
            } else {
                if (msg.saveToBuffer(outBuffer, outSize)) {
                    return 0;
                } else {
                    return 8196;
                }
            }
        } finally {
            // This runs on every return path, including the early error returns. It always resets
            // the operation type to generic and frees the loaded message.
            FOperationType = TSBSignOperationType.sotGeneric;
            Object[] freed = {msg};
            SBUtils.freeAndNil(freed);
            msg = (TElPKCS7Message) freed[0];
        }
    }
}
