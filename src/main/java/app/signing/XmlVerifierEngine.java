/*
 * Verifies the signatures of an XML document on top of XmlSignatureProcessor and routes its
 * callbacks to listeners. Each event goes to eventListener when one is set, otherwise to
 * fallbackListener, so only one of them receives a given event. loadDocument opens the document
 * only at the outermost call, verifies each signature and selects the last entry;
 * removeSignatureByLabel edits inside beginUpdate/finishEdit. Both hold a failure, finish their
 * cleanup, then rethrow it.
 */
package app.signing;

import obnorix.XML.Security.TElXMLVerifier;

public class XmlVerifierEngine extends XmlSignatureProcessor
{
    /**
     * Used only while eventListener is null; set from the constructor's first argument or through
     * setListener.
     */
    public XMLVerifierEvents fallbackListener;

    @Override
    public final void reportError(int errorCode, String errorMsg)
    {
    	if (eventListener != null)
    		eventListener.fireError(errorCode, errorMsg);
    	else if (fallbackListener != null)
    		fallbackListener.fireError(errorCode, errorMsg);
    }

    @Override
    public final void onEntryChanged(int entryType, String entryName)
    {
    	if (eventListener != null)
    		(!(eventListener instanceof VerifierEventListener) ? null : (VerifierEventListener)eventListener).fireResolveReference(entryType, entryName);
    	else if (fallbackListener != null)
    		fallbackListener.fireResolveReference(entryType, entryName);
    }
    
    public final void loadDocument(boolean reloadFile)
    {
        // Cleared first, so if opening fails the flag stays false.
        signaturesFound = false;
        
        // Only the outermost call, at loadDepth 0, opens the document and reloads signatures;
        // nested calls go straight to verification.
        if (loadDepth == 0)
        {
            openDocument();
            try
            {
                reloadSignatures();
                notify("DocumentLoaded", "");
                boolean [] cancel = new boolean[] {false};
                fireDocumentLoaded2(cancel);
                // A handler that sets cancel[0] during the document-loaded event makes the load
                // end with error 1048582, "Cancelled by the user".
                if (ValueUtils.unpackBoolRef(cancel))
                	ValueUtils.throwHexError(1048582, "Cancelled by the user");
            }
            catch (OperationException ex)
            {
            	throw ex;
            }
            catch (java.lang.Exception ex)
            {
                CodeUtils.throwWithMessage(ex, "Failed to load the file");
            }
        }
        Throwable ex0 = null;
        // The depth is raised around verification so nested calls skip reopening, and it is
        // lowered again before any held error is rethrown.
        loadDepth ++;
        try
        {
            signaturesFound = verifiers.getCount() > 0;
            for (int i = 0,cnt = verifiers.getCount(); i < cnt; i++)
                verifySignatureAt(i, reloadFile);
            int signatureCount = entries.items.size();
            if (signatureCount > 0)
            {
            	// The last entry becomes currentSignature; with three entries that is index 2,
            	// whose policy tag and name, joined by a colon, are then verified with flag
            	// 131072.
            	currentSignature = entries.getEntry(entries.items.size() - 1);
            	resetSelection();
            	SignatureConfig sc = currentSignature;
            	verifySignatureByLabelFlags(CodecUtils.joinWithColon(sc.policyTag, sc.policyName), 131072);
            }
        }
        catch (Throwable e)
        {
            ex0 = e;
        }
        loadDepth --;
        // Runs even after a verification failure, since the error waits in ex0 until afterwards.
        finishLoading();

        // When the data came from a file name or an input stream, dataBytes is reset with
        // resizeBytes(0, null); data supplied only as bytes is kept.
        if (!ValueUtils.isNullOrEmpty(this.dataFileName) || this.dataInputStream != null)
        	this.dataBytes = ValueUtils.resizeBytes(0, (byte[])null);
        if (ex0 != null)
            throw rethrow(ex0);
    }
    
    public final void removeSignatureByLabel(String label)
    {
        boolean commitUpdate = false;
        Throwable ex0 = null;
        savedBuffer = ValueUtils.resizeBytes(0, (byte[])null);
        try
        {
            this.beginUpdate();
            try
            {
                // The label goes through toSequenceName before lookup; an unknown label raises
                // error 1048577, "Invalid entity label".
                int index = entries.indexOfName(CodecUtils.toSequenceName(label));
                if (index < 0)
                	ValueUtils.throwHexError(1048577, "Invalid entity label");
                if (index < -1 || index >= verifiers.getCount())
                	ValueUtils.throwError("Failed to load signature data");
                if (index >= 0)
                    (!(verifiers.get(index) instanceof TElXMLVerifier) ? null : (TElXMLVerifier)verifiers.get(index)).removeSignature();
                else
                	for (int i = verifiers.getCount() - 1; i <= 0; i++)
                        (!(verifiers.get(i) instanceof TElXMLVerifier) ? null : (TElXMLVerifier)verifiers.get(i)).removeSignature();
                if (loadDepth > 1)
                    reloadSignatures();
                // Becomes true only when every step above succeeded, so any failure leads to
                // finishEdit(false).
                commitUpdate = true;
            }
            catch (Throwable ex)
            {
                ex0 = ex;
            }
            // Once beginUpdate has returned, finishEdit runs before the held error is rethrown.
            finishEdit(commitUpdate);
            if (ex0 != null)
                throw rethrow(ex0);
        }
        catch (OperationException ex)
        {
        	throw ex;
        }
        catch (Exception ex)
        {
        	CodeUtils.throwWithMessage(ex,"Operation failed");
        }
    }

    @Override
    public final void notifySignatureFound(int index, String location, String subject, byte[] txHash,byte[] certificate, boolean isCAdES, boolean[] isPAdES, boolean[] isATS)
    {
    	if (eventListener != null)
    		(!(eventListener instanceof VerifierEventListener) ? null : (VerifierEventListener)eventListener).fireSignatureFound(index, location, subject, txHash,certificate, isCAdES, isPAdES, isATS);
    	else if (fallbackListener != null)
    		fallbackListener.fireSignatureFound(index, location, subject, txHash,certificate, isCAdES, isPAdES, isATS);
    }

    @Override
    public final void notifySignatureValidated(int entryIndex,String label, String subject, byte[] messageHash, byte[] certificate,int legalityErrors, boolean[] extError)
    {
    	if (eventListener != null)
    		(!(eventListener instanceof VerifierEventListener) ? null : (VerifierEventListener)eventListener).fireSignatureValidated(entryIndex,label, subject, messageHash, certificate, legalityErrors, extError);
    	else if (fallbackListener != null)
    		fallbackListener.fireSignatureValidated(entryIndex,label, subject, messageHash, certificate, legalityErrors, extError);
    }
    
    @Override
    public final void notifyReferenceValidated(int index,String label, String uri, String description, boolean result)
    {
    	if (eventListener != null)
    		(!(eventListener instanceof VerifierEventListener) ? null : (VerifierEventListener)eventListener).fireReferenceValidated(index,label, uri, description, result);
    	else if (fallbackListener != null)
    		fallbackListener.fireReferenceValidated(index,label, uri, description, result);
    }

    public void setListener(Object listener)
    {
        // An argument that is not a XMLVerifierEvents is ignored, and the current fallbackListener
        // is kept.
        if (listener instanceof XMLVerifierEvents)
        	this.fallbackListener = (XMLVerifierEvents)listener;
    }
    
    @Override
    public final void fireDocumentLoaded2(boolean [] cancel)
    {
    	// The cancel slot is passed on so the chosen listener can set it; loadDocument reads it
    	// afterwards.
    	if (eventListener != null)
    		(!(eventListener instanceof VerifierEventListener) ? null : (VerifierEventListener)eventListener).fireDocumentLoaded(cancel);
    	else if (fallbackListener != null)
    		fallbackListener.fireDocumentLoaded(cancel);
    }

    @Override
    public final void notify(String text, String data)
    {
    	if (eventListener != null)
    		eventListener.fireNotification(text, data);
    	else if (fallbackListener != null)
    		fallbackListener.fireNotification(text, data);
    }
    
    @Override
    public final void reset5() throws ClassNotFoundException
    {
        super.reset5();
    }


    @Override
    public final String getProperty(String name)
    {
        // "SignatureCompliance", in any case, is answered with getFormatName(); every other name
        // goes to the base class.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "SignatureCompliance"))
            return this.getFormatName();
        else
        	return super.getProperty(name);
    }

    public XmlVerifierEngine(Object fbListener, Object docListener)
    {
        super(fbListener, docListener);
        // The first constructor argument is also kept as fallbackListener when it is a
        // XMLVerifierEvents.
        setListener(fbListener);
        componentName = "XMLVerifier";
        updateEnabled = true;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable propagates without being
        // wrapped.
        throw (T) thrown;
    }
}
