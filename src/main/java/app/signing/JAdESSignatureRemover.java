/*
 * Removes one JAdES signature, chosen by label, from the signature processor this class inherits.
 * removeEntity loads the input and resolves the label to an index in entries. It then finds the
 * same signature object by reference identity, either among its owner's countersignatures or among
 * the processor's top-level signatures, and removes it by position. finishSave runs in a finally
 * block and receives whether the removal completed. OperationException passes through unchanged,
 * and any other exception is rewrapped with the text "Operation failed".
 */
package app.signing;

import obnorix.PKI.TElJAdESSignatureInfo;

public final class JAdESSignatureRemover extends AbstractJAdESSigner
{  
    /**
     * Resolves the label through entries and removes that signature. A countersignature is
     * detached from its owner, and a top-level signature is removed from the processor.
     */
    public final void removeEntity(String label)
    {
        boolean success = false;
        // Each call starts with an empty payload before any input is loaded.
        payload = ValueUtils.resizeBytes(0, null);
        try
        {               
            loadInput(true, true);
            try
            {
                int idx = entries.indexOfName(CodecUtils.toSequenceName(label));
                if (idx < 0)
                    ValueUtils.throwHexError(0x100001, "Invalid entity label");

                int nIdx = -1;
                // Rejects an index at or past the end of entries.
                if (idx < -1 || idx >= entries.items.size())
                    ValueUtils.throwError("Index out of bounds");

                if (idx >= 0)
                {
                    TElJAdESSignatureInfo sig = getSignatureInfo(idx);

                    // A signature with an owner is a countersignature, so it must be detached from
                    // that owner rather than from the processor.
                    if (sig.getOwnerSignature() != null)
                    {
                    	TElJAdESSignatureInfo sigOwner = sig.getOwnerSignature();

                        int count = sigOwner.getCountersignatureCount();
                        // The search compares references with ==, so only the exact object
                        // returned by getSignatureInfo matches. A missing match leaves nIdx at -1
                        // and reaches the error branch.
                        for (int i = 0; i < count; i++)
                        {
                            TElJAdESSignatureInfo tmpSig = sigOwner.getCountersignature(i);
                            if (tmpSig == sig)
                            {
                                nIdx = i;
                                break;
                            }
                        }
                        if (nIdx >= 0)
                            sigOwner.removeCountersignature(nIdx);
                        else
                            ValueUtils.throwError("Index out of bounds");
                    }
                    else
                    {
                        int count = signatureProcessor.getSignatureCount();
                        for (int i = 0; i < count; i++)
                        {
                            TElJAdESSignatureInfo tmpSig = signatureProcessor.getSignature(i);
                            if (tmpSig == sig)
                            {
                                nIdx = i;
                                break;
                            }
                        }
                        if (nIdx >= 0)
                            signatureProcessor.removeSignature(nIdx);
                        else                
                            ValueUtils.throwError("Index out of bounds");
                    }
                }
                else
                {
                    signatureProcessor.clearSignatures();
                }

                if (openCount > 1)
                    clearState();
                success = true;
            }
            finally
            {	  
                // Runs whether or not the removal threw. success stays false unless every step
                // before it completed.
                finishSave(success);
            }
        }
        catch (OperationException ex)
        {
            // Rethrowing keeps the code and message already set. Other exceptions go through
            // throwWithMessage, which takes the code from the exception.
            throw ex;
        }
        catch (Exception ex)
        {
        	CodeUtils.throwWithMessage(ex, "Operation failed");
        }
    }

    /**
     * componentName and verifyOnLoad are set after the super call, so these values replace any the
     * base constructor assigned.
     */
    public JAdESSignatureRemover(Object initOwner, Object initListener)
	{
		super(initOwner, initListener);
		// The owner becomes userListener only when it implements JAdESVerifierEvents.
		if (initOwner instanceof JAdESVerifierEvents)	{
			userListener = (JAdESVerifierEvents)(initOwner instanceof JAdESVerifierEvents ? (JAdESVerifierEvents)initOwner : null);
		}
		componentName = "JAdESVerifier";
		verifyOnLoad = true;
	}

}
