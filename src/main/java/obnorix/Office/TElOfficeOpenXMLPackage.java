/*
 * Wraps an Office package, either a zip package opened from a stream or one handed in by the
 * caller, and manages its package-level digital signatures. Each open first closes any earlier
 * package and routes the package's temporary-stream events to this object's own event fields. It
 * then walks the package relationships to find the signature origin part and builds one signature
 * handler for each part related to it. addSignature creates the origin part and its package
 * relationship on first use, and removeSignature deletes a signature part together with its origin
 * relationship. FSignatureHandlers lists every handler the document knows of, while
 * FOwnSignatureHandlers holds only the ones this object frees on close or removal.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElStream;

public class TElOfficeOpenXMLPackage extends DestructibleObject
{
	/**
	 * Null until an open call; close frees it and sets it back to null, and flush,
	 * getCoreProperties and getPackageRelatedPartByType throw while it is null.
	 */
	protected TElOfficePackage FPackage;
	protected TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent();
	protected TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent();
	/**
	 * Holds every handler, in the order that public signature indexes refer to.
	 */
	protected ArrayList FSignatureHandlers = new ArrayList();
	/**
	 * Subset of FSignatureHandlers that this object frees; it holds loaded handlers and those
	 * added with autoDestroy set.
	 */
	protected ArrayList FOwnSignatureHandlers = new ArrayList();
	protected TSBOfficeDocumentFormat FDocumentFormat = TSBOfficeDocumentFormat.dfOpenXML;
	/**
	 * Origin part found while opening or created by addSignature; close resets it to null.
	 */
	protected TElOfficePackagePart FOriginPart = null;
	/**
	 * Part name used when addSignature has to create the origin part; if it is empty, a free
	 * "/_xmlsignatures" folder is chosen.
	 */
	protected String FSignatureOriginPartURI = "";
	protected boolean FOpened = false;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static final void extractSignatureInfo(ExtractDocumentInfoVars Vars)
	{
		int i1;
		int i2;
		TElOfficeOpenXMLRelationship rel;
		TElOfficePackagePart part;
		TElOfficeOpenXMLCustomSignatureHandler handler;
		// Later origin relationships overwrite the result of earlier ones, so the last match with
		// a non-empty target decides FOriginPart.
		for (i1 = 0; i1 <= Vars.self.FPackage.getRelationships().getCount() - 1; i1++)
			if (Vars.self.FPackage.getRelationships().getRelationship(i1).getRelationshipType().equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin"))
			{
				rel = Vars.self.FPackage.getRelationships().getRelationship(i1);
				if (!((rel.getTarget() == null) || (rel.getTarget().length() == 0)))
				{
					// Only a target mode of ordinal 0 is resolved to a part inside the package;
					// any other mode throws as a corrupted signature.
					if (rel.getTargetMode().fpcOrdinal() == 0)
					{
						// Package-level targets are resolved against the root "/".
						part = Vars.self.FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", 
								SBOfficeXMLCore.convertPartIRIToURI(rel.getTarget())));
						Vars.self.FOriginPart = part;
						// A missing part throws, but a part with the wrong content type is only
						// dropped, so no signatures are loaded from it.
						if (Vars.self.FOriginPart == null)
							throw new EElOfficeSecurityError(733231, "Digital Signature Origin part not found");
						else
							if (!Vars.self.FOriginPart.getContentType().equals("application/vnd.openxmlformats-package.digital-signature-origin"))
								Vars.self.FOriginPart = null;
					}
					else
						throw new EElOfficeSecurityError(733230, "Package signature corrupted");
				}
			}
		if (Vars.self.FOriginPart != null)
		{
			Vars.self.FSignatureOriginPartURI = Vars.self.FOriginPart.getURI();
			// Each target is resolved relative to the origin part's folder, and targets that match
			// no part are skipped.
			for (i2 = 0; i2 <= Vars.self.FOriginPart.getRelationships().getCount() - 1; i2++)
			{
				part = Vars.self.FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(Vars.self.FOriginPart.getURI()), 
						SBOfficeXMLCore.convertPartIRIToURI(Vars.self.FOriginPart.getRelationships().getRelationship(i2).getTarget())));
				if (part != null)
				{
					// The handler class is chosen by relationship type and document format; an
					// unknown type gets an unsupported placeholder so the signature still appears
					// in the list.
					handler = SBOffice.getOpenXMLSignatureHandler(
						SBOfficeXMLCore.convertPartIRIToURI(Vars.self.FOriginPart.getRelationships().getRelationship(i2).getRelationshipType()), 
						Vars.self.FDocumentFormat);
					if (handler == null)
					{
						handler = new TElOfficeOpenXMLUnsupportedSignatureHandler(null);
						handler.loadFromPart(part);
					}
					else
						try
						{
							// If loading fails and the default exception handler does not ask to
							// rethrow, the failed handler is freed and replaced by an
							// invalid-signature handler that keeps the error message. The
							// signature therefore still counts instead of aborting the open. Only
							// a successful load gets FOriginPart set here.
							handler.loadFromPart(part);
							handler.FOriginPart = Vars.self.FOriginPart;
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, ""))
								throw e;
							{
								Object[] handlerRef = {handler};
								SBUtils.freeAndNil(handlerRef);
								handler = new TElOfficeOpenXMLInvalidSignatureHandler(null);
								handler.loadFromPart(part);
								((TElOfficeOpenXMLInvalidSignatureHandler)(handler)).FErrorMessage = e.getMessage();
							}
						}
					// Loaded handlers go into both lists, so close frees them.
					Vars.self.FSignatureHandlers.add(handler);
					Vars.self.FOwnSignatureHandlers.add(handler);
				}
			}
		}
	}
	
	/**
	 * Adds without ownership, so the caller must free the handler.
	 */
	public final int addSignature(TElOfficeOpenXMLCustomSignatureHandler handler)
	{
		int Result;
		Result = addSignature(handler, false);
		return Result;
	}
	
	/**
	 * Forwards the package's event to the user's handler only when one is assigned; open wires the
	 * package to this method.
	 */
	public final void handleCloseTemporaryStream(DestructibleObject sender, TElStream stream)
	{
		if (FOnCloseTemporaryStream.method.method != null)
			FOnCloseTemporaryStream.invoke(sender, stream);
	}
	
	public final void handleCreateTemporaryStream(DestructibleObject sender, long reserved, TElOfficeCreateTemporaryStreamEventParams e)
	{
		if (FOnCreateTemporaryStream.method.method != null)
			FOnCreateTemporaryStream.invoke(sender, reserved, e);
	}
	
	/**
	 * Opens for writing, and does not ignore missing manifest items.
	 */
	public final void open(TElStream fileStream)
	{
		open(fileStream, false, false);
	}
	
	/**
	 * An index outside the list throws from getSignatureHandler before anything changes. A handler
	 * that already has a signature part has that part removed from the package. The handler is
	 * freed only if this object owns it.
	 */
	public final void removeSignature(int index)
	{
		TElOfficeOpenXMLCustomSignatureHandler handler;
		int i;
		int idx;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
			SBOffice.tickCounter();
		handler = getSignatureHandlers(index);
		if (handler.getSignaturePart() != null)
		{
			if (FOriginPart != null)
			{
				/* remove the signature relationships of the origin part that target the signature part */
				for (i = FOriginPart.getRelationships().getCount() - 1; i >= 0; i--)
					if ((FOriginPart.getRelationships().getRelationship(i).getTargetMode().fpcOrdinal() == 0) && (FOriginPart.getRelationships().getRelationship(i).getRelationshipType().equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature")) && (FOriginPart.getRelationships().getRelationship(i).getTarget().equals(handler.getSignaturePart().getURI()) || FOriginPart.getRelationships().getRelationship(i).getTarget().equals(SBOfficeXMLCore.getRelativePartURI(handler.getSignaturePart().getURI(), SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI())))))
						FOriginPart.getRelationships().delete(i);
			}
			FPackage.deletePart(handler.getSignaturePart().getURI());
			handler.reset();
		}
		// The handler leaves the list even when it never got a signature part.
		FSignatureHandlers.removeAt(index);
		idx = FOwnSignatureHandlers.indexOf(handler);
		if (idx >= 0)
		{
			FOwnSignatureHandlers.removeAt(idx);
			Object[] handlerRef = {handler};
			SBUtils.freeAndNil(handlerRef);
		}
	}
	
	/**
	 * Returns the handler's index in the signature list. The origin part is created only on the
	 * first call for a package that has none.
	 */
	public final int addSignature(TElOfficeOpenXMLCustomSignatureHandler handler, boolean autoDestroy)
	{
		int Result;
		String testPartName = "";
		boolean Unique;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
			SBOffice.tickCounter();
		if (FOriginPart == null)
		{
			// Probes "/_xmlsignatures", then "/_xmlsignatures1", "/_xmlsignatures2" and so on,
			// until neither the folder name nor its "origin.sigs" exists. For example, if
			// "/_xmlsignatures/origin.sigs" exists, dc1 becomes 1 and the origin URI is
			// "/_xmlsignatures1/origin.sigs".
			if ((FSignatureOriginPartURI == null) || (FSignatureOriginPartURI.length() == 0))
			{
				testPartName = "/_xmlsignatures";
				Unique = false;
				int dc1 = 0;
				/* find a signatures folder name that is not used in the package yet */
				while (!Unique){
					if ((FPackage.getPart(testPartName) != null) || (FPackage.getPart(testPartName + "/origin.sigs") != null))
					{
						dc1++;
						testPartName = "/_xmlsignatures";
						testPartName = testPartName + SBStrUtils.intToStr(dc1);
					}
					else
					{
						Unique = true;
						FSignatureOriginPartURI = testPartName + "/origin.sigs";
					}
				}
			}
			// The new origin part is linked from the package root by a relationship with a freshly
			// generated id, which extractSignatureInfo will find on the next open.
			FOriginPart = FPackage.createPart(FSignatureOriginPartURI, "application/vnd.openxmlformats-package.digital-signature-origin");
			FPackage.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(FPackage.getRelationships()), 
					SBOfficeXMLCore.getRelativePartURI(FOriginPart.getURI(), "/"), 
					"http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
			String[] testPartNameRef = {testPartName};
			SBUtils.releaseString(testPartNameRef);
		}
		// The handler is reset and bound to this package and origin part before being listed.
		handler.reset();
		handler.FPackage = getPackage();
		handler.FOriginPart = FOriginPart;
		Result = FSignatureHandlers.add_2(handler);
		// With autoDestroy set, close or removeSignature will free the handler.
		if (autoDestroy)
			FOwnSignatureHandlers.add(handler);
		return Result;
	}
	
	public final void open(TElStream fileStream, boolean readOnly)
	{
		open(fileStream, readOnly, false);
	}
	
	/**
	 * Closing first frees the previous package and any owned handlers. FOpened is set before
	 * extraction, so if extraction throws, close or Destroy still frees the package.
	 */
	public final void open(TElStream fileStream, boolean readOnly, boolean ignoreMissingManifestItems)
	{
		close();
		FPackage = new TElOfficeZipPackage();
		FPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream",
				new Class[]{DestructibleObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
		FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream",
				new Class[]{DestructibleObject.class, TElStream.class}));
		((TElOfficeZipPackage)(FPackage)).open(fileStream, readOnly, ignoreMissingManifestItems);
		FOpened = true;
		extractDocumentInfo();
	}
	
	/**
	 * Takes over the given package: close will free it.
	 */
	public final void open(TElOfficePackage value)
	{
		close();
		FPackage = value;
		FPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream",
				new Class[]{DestructibleObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
		FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream",
				new Class[]{DestructibleObject.class, TElStream.class}));
		FOpened = true;
		extractDocumentInfo();
	}
	
	/**
	 * Closes an open document, which frees owned handlers and the package, then frees both lists.
	 */
	@Override
	public void Destroy()
	{
		if (FOpened)
			close();
		Object[] handlersRef = {FSignatureHandlers};
		SBUtils.freeAndNil(handlersRef);
		FSignatureHandlers = (ArrayList)handlersRef[0];
		Object[] ownHandlersRef = {FOwnSignatureHandlers};
		SBUtils.freeAndNil(ownHandlersRef);
		FOwnSignatureHandlers = (ArrayList)ownHandlersRef[0];
		super.Destroy();
	}
	
	/**
	 * Does nothing if the view already shows this handler. A new handler must not be calculated
	 * yet, must be listed in this document and must not be attached elsewhere. The view's current
	 * handler is detached first, which fails if it is already calculated. Passing null only
	 * detaches.
	 */
	public final void attachSignatureHandlerToSignatureView(TElOfficeOpenXMLCustomSignatureHandler signatureHandler, TElOfficeOpenXMLSignatureView signatureView)
	{
		if (signatureView.getSignatureHandler() != signatureHandler)
		{
			if (signatureHandler != null)
			{
				if (signatureHandler.getIsCalculated())
					throw new EElOfficeDocumentError(733204, "Cannot attach (signature already calculated)");
				if (FSignatureHandlers.indexOf(signatureHandler) < 0)
					throw new EElOfficeDocumentError(733205, "The signature handler is not attached to a document");
				if (signatureHandler.FSignatureView != null)
					throw new EElOfficeDocumentError(733206, "Cannot attach (signature already attached)");
			}
			if (signatureView.getSignatureHandler() != null)
			{
				if (signatureView.getSignatureHandler().getIsCalculated())
					throw new EElOfficeDocumentError(733207, "Cannot detach (signature already calculated)");
				signatureView.getSignatureHandler().detachFromSignatureView(signatureView);
				signatureView.FSignatureHandler = null;
			}
			if (signatureHandler != null)
			{
				signatureHandler.attachToSignatureView(signatureView);
				signatureView.FSignatureHandler = signatureHandler;
			}
		}
	}
	
	/**
	 * Does nothing when not open. Handlers that are not owned are dropped from the list but not
	 * freed.
	 */
	public void close()
	{
		int i;
		if (FOpened)
		{
			for (i = 0; i <= FOwnSignatureHandlers.getCount() - 1; i++)
			{
				((TElOfficeOpenXMLCustomSignatureHandler)(FOwnSignatureHandlers.getItem(i))).Free();
				FOwnSignatureHandlers.setItem(i, null);
			}
			FOwnSignatureHandlers.clear();
			FSignatureHandlers.clear();
			FOriginPart = null;
			String[] originPartURIRef = {FSignatureOriginPartURI};
			SBUtils.releaseString(originPartURIRef);
			FSignatureOriginPartURI = originPartURIRef[0];
			Object[] packageRef = {FPackage};
			SBUtils.freeAndNil(packageRef);
			FPackage = (TElOfficePackage)packageRef[0];
			FOpened = false;
		}
	}
	
	public final void completeAsyncSign(TElOfficeOpenXMLCustomSignatureHandler handler, TElDCAsyncState state)
	{
		handler.completeAsyncSign(state);
	}
	
	/**
	 * Packs this object into a Vars record for the static extractSignatureInfo.
	 */
	public void extractDocumentInfo()
	{
		ExtractDocumentInfoVars Vars = new ExtractDocumentInfoVars();
		Vars.self = this;
		extractSignatureInfo(Vars);
	}
	
	public final void flush()
	{
		if (FPackage == null)
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		FPackage.flush();
	}
	
	public final TElOfficeOpenXMLCoreProperties getCoreProperties()
	{
		TElOfficeOpenXMLCoreProperties Result;
		if (FPackage == null)
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		Result = FPackage.getCoreProperties();
		return Result;
	}
	
	/**
	 * Always false for this class.
	 */
	public boolean getEncryptable()
	{
		boolean Result;
		Result = false;
		return Result;
	}
	
	/**
	 * Counts placeholders for unsupported or invalid signatures, and added handlers that are not
	 * yet calculated.
	 */
	public final boolean getIsSigned()
	{
		boolean Result;
		Result = getSignatureHandlerCount() > 0;
		return Result;
	}
	
	public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
	{
		TSBOfficeCloseTemporaryStreamEvent Result;
		Result = new TSBOfficeCloseTemporaryStreamEvent();
		FOnCloseTemporaryStream.fpcDeepCopy(Result);
		return Result;
	}
	
	public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
	{
		TSBOfficeCreateTemporaryStreamEvent Result;
		Result = new TSBOfficeCreateTemporaryStreamEvent();
		FOnCreateTemporaryStream.fpcDeepCopy(Result);
		return Result;
	}
	
	public TElOfficePackage getPackage()
	{
		TElOfficePackage Result;
		Result = FPackage;
		return Result;
	}
	
	public final TElOfficePackagePart getPackageRelatedPartByType(String relType)
	{
		TElOfficePackagePart Result;
		if (FPackage == null)
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		Result = FPackage.getPackageRelatedPartByType(relType);
		return Result;
	}
	
	public final boolean getSignable()
	{
		boolean Result;
		Result = true;
		return Result;
	}
	
	/**
	 * Valid indexes run from 0 to count - 1; anything else throws with the index in the message.
	 */
	public final TElOfficeOpenXMLCustomSignatureHandler getSignatureHandler(int index)
	{
		TElOfficeOpenXMLCustomSignatureHandler Result;
		if ((index < 0) || (FSignatureHandlers.getCount() <= index))
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
		Result = ((TElOfficeOpenXMLCustomSignatureHandler)(FSignatureHandlers.getItem(index)));
		return Result;
	}
	
	public final int getSignatureHandlerCount()
	{
		int Result;
		Result = FSignatureHandlers.getCount();
		return Result;
	}
	
	public final TElOfficeOpenXMLCustomSignatureHandler getSignatureHandlers(int index)
	{
		TElOfficeOpenXMLCustomSignatureHandler Result;
		Result = getSignatureHandler(index);
		return Result;
	}
	
	public String getSignatureOriginPartURI()
	{
		String Result;
		Result = FSignatureOriginPartURI;
		return Result;
	}
	
	/**
	 * Throws if no package is open, through getPackageRelatedPartByType.
	 */
	public final TElOfficePackagePart getThumbnailPart()
	{
		TElOfficePackagePart Result;
		Result = getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
		return Result;
	}
	
	public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCloseTemporaryStream);
	}
	
	public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCreateTemporaryStream);
	}
	
	/**
	 * Only read by addSignature when no origin part exists; opening a package with an origin part
	 * replaces it with that part's URI.
	 */
	public void setSignatureOriginPartURI(String value)
	{
		FSignatureOriginPartURI = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
}
