package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;

import java.util.IdentityHashMap;

public class TElPDFDocument extends TSBBaseObject {
	
	protected TSBPDFBeforeSignDocumentEvent FOnBeforeSign = new TSBPDFBeforeSignDocumentEvent();

	protected TElPDFFile FPDFFile = new TElPDFFile(null);
	protected TElPDFSecurityHandler FHandler = null;
	protected boolean FActivateSecurityHandlers = true;
	protected boolean FEncrypted = false;
	protected boolean FDecrypted = false;
	protected ArrayList FDocumentRequirements;
	protected ArrayList FPageInfos;
	protected boolean FCompress;
	protected ArrayList FEmptySigFields;
	protected ArrayList FAttachedFiles;
	protected int FAssemblyOptions;
	protected short FDecryptionMode;
	protected boolean FAdobe8Compatibility;
	protected boolean FExtractSignaturesFromPages;
	protected TElPDFLegalContentAttestation FLegalContentAttestation;
	protected TElPDFPublicKeyRevocationInfo FDSSRevocationInfo;

	public final void extractPagesInformation() {
		TElPDFDictionary dict = null;
		TElPDFObject obj = null;
		TElPDFObject kid = null;
		TElPDFArray mbox = null;
		TElPDFArray cbox = null;
		TElPDFArray arr = null;
		String type = "";
		int i = 0;
		int j = 0;
		int rotate = 0;
		ArrayList candidates = null;
		TElPDFPageInfo pi = null;
		IdentityHashMap<Object, Object> expanded = new IdentityHashMap<Object, Object>();
		IdentityHashMap<Object, Object> chain = new IdentityHashMap<Object, Object>();
		clearPageInfos();
		dict = getDocumentCatalog();
		if (dict == null) {
			return;
		}
		obj = dict.getItemByName("Pages");
		if (obj instanceof TElPDFRef) {
			if (((TElPDFRef) obj).getObj() != null) {
				obj = ((TElPDFRef) obj).getObj().getObj();
			}
		}
		if (!(obj instanceof TElPDFDictionary)) {
			return;
		}
		candidates = new ArrayList();
		try
		{
			candidates.add_2(obj);
			i = 0;
			// Flatten the page tree: each Pages node is replaced by its kids
			while (candidates.getCount() > i) {
				dict = (TElPDFDictionary)candidates.getItem(i);
				// A node with no Type defaults to "Pages", so it is expanded as an intermediate
				// node rather than kept as a page.
				type = SBPDFCore.getNameObjectFromDictionary(dict, "Type", "Pages", false);
				if (SBStrUtils.compareStr(type, "Pages") == 0) {
					// A Pages node reached a second time (listed twice or in a Kids cycle) gets
					// null here instead of its Kids, so it is only removed and cannot be expanded
					// again without end.
					obj = (expanded.put(dict, dict) == null) ? SBPDFCore.getArrayObjectFromDictionary(dict, "Kids", false) : null;
					if (obj instanceof TElPDFRef) {
						if (((TElPDFRef) obj).getObj() != null) {
							obj = ((TElPDFRef) obj).getObj().getObj();
						}
					}
					if (obj instanceof TElPDFArray) {
						arr = (TElPDFArray)obj;
						// Kids are inserted right after position i, in their array order, and the
						// parent is then removed. For example, [A] where A has Kids [P1, B, P2]
						// becomes [P1, B, P2], with i still 0. The flattened list therefore keeps
						// document page order.
						j = i + 1;
						int stop1 = (int)(arr.getCount() - 1L);
						for (int idx1 = 0; idx1 <= stop1; idx1++) {
							kid = arr.getItem(idx1);
							if (kid instanceof TElPDFRef) {
								if (((TElPDFRef) kid).getObj() != null) {
									kid = ((TElPDFRef) kid).getObj().getObj();
								}
							}
							// Kids that do not resolve to a dictionary, such as dangling
							// references, are dropped and never become pages.
							if (kid instanceof TElPDFDictionary) {
								candidates.insert(j, kid);
								j++;
							}
						}
					}
					// The Pages node is removed even when it has no usable Kids, so each pass
					// either shrinks the list or advances i.
					candidates.removeAt(i);
				}
				else {
					// Only non-Pages entries advance i, so everything left in candidates when the
					// loop ends is a leaf page.
					i++;
				}
			}
			int stop2 = candidates.getCount() - 1;
			for (int idx2 = 0; idx2 <= stop2; idx2++) {
				pi = new TElPDFPageInfo();
				pi.FPageObj = (TElPDFDictionary)candidates.getItem(idx2);
				// The walk starts at the page itself, so the page's own MediaBox wins over an
				// inherited one.
				obj = (TElPDFObject)candidates.getItem(idx2);
				pi.FUserUnit = SBPDFCore.getRealObjectFromDictionary(pi.FPageObj, "UserUnit", 1.0, false);
				mbox = null;
				cbox = null;
				rotate = 0;
				// Walk up the Parent chain until a MediaBox is found
				chain.clear();
				// The walk climbs Parent links until a node has a MediaBox, or until a node's Type
				// is neither Page nor Pages. CropBox and Rotate are taken from the node where the
				// walk stops.
				while (obj != null) {
					if (chain.put(obj, obj) != null) {
						break;
					}
					if (obj instanceof TElPDFDictionary) {
						type = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj, "Type", "", false);
						mbox = SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary)obj, "MediaBox", false);
						cbox = SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary)obj, "CropBox", false);
						rotate = SBPDFCore.getIntObjectFromDictionary((TElPDFDictionary)obj, "Rotate", (int)0, false);
						if ((mbox == null) && ((SBStrUtils.compareStr(type, "Page") == 0) || (SBStrUtils.compareStr(type, "Pages") == 0))) {
							obj = ((TElPDFDictionary)obj).getItemByName("Parent");
							continue;
						}
						break;
					}
					// Parent values that are not dictionaries are followed only while they are
					// resolvable references. Anything else ends the walk.
					if (!(obj instanceof TElPDFRef) || (((TElPDFRef) obj).getObj() == null)) {
						break;
					}
					obj = ((TElPDFRef) obj).getObj().getObj();
				}
				// Java's % keeps the sign, so negative values are shifted up: -90 becomes 270, and
				// 450 becomes 90.
				rotate = rotate % 360;
				if (rotate < 0) {
					rotate += 360;
				}
				// The box is used only when it has exactly four TElPDFReal items. Otherwise the
				// media fields, the size and the rotation keep their defaults.
				if ((mbox != null) && (mbox.getCount() == 4) && (mbox.getItem(0) instanceof TElPDFReal) && (mbox.getItem(1) instanceof TElPDFReal) && (mbox.getItem(2) instanceof TElPDFReal) && (mbox.getItem(3) instanceof TElPDFReal)) {
					pi.FMediaLLX = ((TElPDFReal)mbox.getItem(0)).getRealValue();
					pi.FMediaLLY = ((TElPDFReal)mbox.getItem(1)).getRealValue();
					pi.FMediaURX = ((TElPDFReal)mbox.getItem(2)).getRealValue();
					pi.FMediaURY = ((TElPDFReal)mbox.getItem(3)).getRealValue();
					// abs makes the size independent of corner order. [0 0 612 792] and [612 0 0
					// 792] both give 612 x 792. The size uses the integer values, so fractional
					// parts are not kept.
					pi.FWidth = (int)Math.abs(((TElPDFReal)mbox.getItem(2)).getIntValue() - ((TElPDFReal)mbox.getItem(0)).getIntValue());
					pi.FHeight = (int)Math.abs(((TElPDFReal)mbox.getItem(3)).getIntValue() - ((TElPDFReal)mbox.getItem(1)).getIntValue());
					pi.FRotate = rotate;
				}
				if ((cbox != null) && (cbox.getCount() == 4) && (cbox.getItem(0) instanceof TElPDFReal) && (cbox.getItem(1) instanceof TElPDFReal) && (cbox.getItem(2) instanceof TElPDFReal) && (cbox.getItem(3) instanceof TElPDFReal)) {
					pi.FCropLLX = ((TElPDFReal)cbox.getItem(0)).getRealValue();
					pi.FCropLLY = ((TElPDFReal)cbox.getItem(1)).getRealValue();
					pi.FCropURX = ((TElPDFReal)cbox.getItem(2)).getRealValue();
					pi.FCropURY = ((TElPDFReal)cbox.getItem(3)).getRealValue();
				}
				FPageInfos.add_2(pi);
			}
		}
		finally
		{
			Object[] tempVar = new Object[1];
			tempVar[0] = candidates;
			SBUtils.freeAndNil(tempVar);
			candidates = (ArrayList)tempVar[0];
			String[] tempVar_1 = new String[1];
			tempVar_1[0] = type;
			SBUtils.releaseString(tempVar_1);
		}
	}

	public final void extractRequirementsInformation() {
		RequirementsVars vars = new RequirementsVars();
		TElPDFArray reqarr = null;
		TElPDFDictionary dict = null;
		TElPDFObject obj = null;
		TElPDFObject obj2 = null;
		TElPDFArray arr = null;
		String type = "";
		TElPDFRequirement len = null;
		TElPDFRequirementHandler i = null;
		vars.owner = this;
		clearDocumentRequirements();
		reqarr = getDocumentRequirementsArray(vars);
		if (reqarr != null) {
			try
			{
				int stop1 = (int)(reqarr.getCount() - 1L);
				for (int idx1 = 0; idx1 <= stop1; idx1++) {
					obj = reqarr.getItem(idx1);
					if (obj instanceof TElPDFRef) {
						if (((TElPDFRef) obj).getObj() != null) {
							obj = ((TElPDFRef) obj).getObj().getObj();
						}
					}
					if (obj instanceof TElPDFDictionary) {
						dict = (TElPDFDictionary)obj;
						type = SBPDFCore.getNameObjectFromDictionary(dict, "S", "", false);
						// A requirement without an S name is skipped, together with all of its
						// handlers.
						if ((type != null) && (type.length() > 0)) {
							len = new TElPDFRequirement();
							len.FReqType = type;
							// The requirement is added to the list before its handlers are filled
							// in; the handlers are appended to that same object.
							vars.owner.FDocumentRequirements.add_2(len);
							obj2 = null;
							arr = SBPDFCore.getArrayObjectFromDictionary(dict, "RH", false);
							if (arr != null) {
								int stop2 = (int)(arr.getCount() - 1L);
								for (int idx2 = 0; idx2 <= stop2; idx2++) {
									obj2 = arr.getItem(idx2);
									if (obj2 instanceof TElPDFRef) {
										if (((TElPDFRef) obj2).getObj() != null) {
											obj2 = ((TElPDFRef) obj2).getObj().getObj();
										}
									}
									if (obj2 instanceof TElPDFDictionary) {
										i = new TElPDFRequirementHandler();
										i.FHandlerType = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj2, "S", "", false);
										i.FScriptName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj2, "Script", false));
										len.FReqHandlers.add_2(i);
									}
								}
							}
						}
					}
				}
			}
			finally
			{
				String[] tempVar = new String[1];
				tempVar[0] = type;
				SBUtils.releaseString(tempVar);
			}
		}
	}

	public final void extractRevocationInfoFromDSS(TElPDFPublicKeyRevocationInfo info) {
		TElPDFDictionary dssDict = null;
		TElPDFArray arr = null;
		TElPDFStream strm = null;
		byte[] data = {};
		TElX509Certificate cert = null;
		int l = 0;
		try
		{
			// The info is cleared first, so a document without a DSS leaves it empty.
			info.clear();
			dssDict = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "DSS", false);
			if (dssDict != null) {
				arr = SBPDFCore.getArrayObjectFromDictionary(dssDict, "Certs", false);
				if (arr != null) {
					int stop1 = (int)(arr.getCount() - 1L);
					for (int idx1 = 0; idx1 <= stop1; idx1++) {
						// Only indirect references that resolve to streams are read; any other
						// entry is skipped silently.
						if (!(arr.getItem(idx1) instanceof TElPDFRef) || (((TElPDFRef) arr.getItem(idx1)).getObj() == null) || !(((TElPDFRef) arr.getItem(idx1)).getObj().getObj() instanceof TElPDFStream)) {
							continue;
						}
						strm = (TElPDFStream)((TElPDFRef) arr.getItem(idx1)).getObj().getObj();
						data = strm.getDecompressedStream();
						cert = new TElX509Certificate(null);
						try
						{
							// A null stream result is passed on as a zero-length buffer.
							cert.loadFromBuffer(data, 0, (data != null) ? data.length : 0);
							info.getCertificates().add(cert, true);
						}
						catch (Exception e)
						{
							// The exception is rethrown only if the default handler asks for it.
							// Otherwise this certificate is skipped and the loop goes on.
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
								throw e;
							}
						}
						finally
						{
							// The local certificate is freed whether or not loading succeeded.
							Object[] tempVar = new Object[1];
							tempVar[0] = cert;
							SBUtils.freeAndNil(tempVar);
							cert = (TElX509Certificate)tempVar[0];
						}
					}
				}
				arr = SBPDFCore.getArrayObjectFromDictionary(dssDict, "OCSPs", false);
				if (arr != null) {
					int stop2 = (int)(arr.getCount() - 1L);
					for (int idx2 = 0; idx2 <= stop2; idx2++) {
						if (!(arr.getItem(idx2) instanceof TElPDFRef) || (((TElPDFRef) arr.getItem(idx2)).getObj() == null) || !(((TElPDFRef) arr.getItem(idx2)).getObj().getObj() instanceof TElPDFStream)) {
							continue;
						}
						strm = (TElPDFStream)((TElPDFRef) arr.getItem(idx2)).getObj().getObj();
						data = strm.getDecompressedStream();
						// The OCSP bytes are stored as read, without being parsed here.
						info.setOCSPResponse(info.addOCSPResponse(), data);
					}
				}
				arr = SBPDFCore.getArrayObjectFromDictionary(dssDict, "CRLs", false);
				if (arr != null) {
					int stop3 = (int)(arr.getCount() - 1L);
					for (int idx3 = 0; idx3 <= stop3; idx3++) {
						if (!(arr.getItem(idx3) instanceof TElPDFRef) || (((TElPDFRef) arr.getItem(idx3)).getObj() == null) || !(((TElPDFRef) arr.getItem(idx3)).getObj().getObj() instanceof TElPDFStream)) {
							continue;
						}
						strm = (TElPDFStream)((TElPDFRef) arr.getItem(idx3)).getObj().getObj();
						data = strm.getDecompressedStream();
						l = info.addCRL();
						try
						{
							// A result of 0 keeps the new CRL slot. Any other result, or an
							// exception that is swallowed, falls through to the removal below, so
							// only CRLs that load cleanly remain.
							if (info.getCRL(l).loadFromBuffer(data) == 0) {
								continue;
							}
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
								// The slot is removed before rethrowing, so a failed CRL never
								// stays in the info.
								info.removeCRL(l);
								throw e;
							}
						}
						info.removeCRL(l);
					}
				}
			}
		}
		finally
		{
			byte[][] tempVar = new byte[1][];
			tempVar[0] = data;
			SBUtils.releaseArray(tempVar);
		}
	}

	public final void extractSecurityInformation(boolean force) {
		TElPDFDictionary dict = null;
		TElPDFObject obj = null;
		// Without force, previously extracted security state is kept and only added to.
		if (force) {
			clearSecurityInformation();
		}
		obj = FPDFFile.getTrailer().getItemByName("Encrypt");
		if (obj != null) {
			// A reference to Encrypt that does not resolve does not mark the document as
			// encrypted.
			if (((obj instanceof TElPDFRef) && (((TElPDFRef) obj).getObj() != null)) || (obj instanceof TElPDFDictionary)) {
				FEncrypted = true;
				if (obj instanceof TElPDFRef) {
					if (((TElPDFRef) obj).getObj() != null) {
						obj = ((TElPDFRef) obj).getObj().getObj();
					}
				}
				if ((obj != null) && (obj instanceof TElPDFDictionary)) {
					dict = (TElPDFDictionary)obj;
					extractEncryptionInformation(dict, FHandler);
				}
			}
		}
		// File signature information is extracted only for documents that are not encrypted.
		if (!FEncrypted) {
			extractFileSignatureInformation();
		}
	}
	
	public boolean getActivateSecurityHandlers() {
        return FActivateSecurityHandlers;
    }
	
	public boolean getAdobe8Compatibility() {
        return FAdobe8Compatibility;
    }
	
	public int getAssemblyOptions() {
        return FAssemblyOptions;
    }

	/**
	 * Valid indexes run from 0 to getAttachedFileCount() - 1; anything else throws EElPDFError.
	 */
	public final TElPDFFileAttachment getAttachedFile(int index) {
		if ((index < 0) || (FAttachedFiles.getCount() <= index)) {
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		}
		return (TElPDFFileAttachment)FAttachedFiles.getItem(index);
	}

	public final int getAttachedFileCount() {
		return FAttachedFiles.getCount();
	}
	
	public boolean getCompress() {
        return FCompress;
    }

	public TElPDFPublicKeyRevocationInfo getDSSRevocationInfo() {
        return FDSSRevocationInfo;
    }
	
	public boolean getDecrypted() {
        return FDecrypted;
    }

	public short getDecryptionMode() {
		return FDecryptionMode;
	}

	public final TElPDFDictionary getDocumentCatalog() {
		TElPDFObject obj = null;
		obj = FPDFFile.getTrailer().getItemByName("Root");
		// A missing Root gives null, but a Root that resolves to anything other than a dictionary,
		// including a dangling reference, throws.
		if (obj == null) {
			return null;
		}
		while (obj instanceof TElPDFRef) {
			if (((TElPDFRef) obj).getObj() == null) {
				break;
			}
			obj = ((TElPDFRef) obj).getObj().getObj();
		}
		if (obj instanceof TElPDFDictionary) {
			return (TElPDFDictionary)obj;
		}
		else {
			throw new EElPDFDocumentError(720973, "Invalid document (%s)", "Bad document catalog");
		}
	}

	public final TElPDFArray getDocumentID() {
		DocumentIdVars vars = new DocumentIdVars();
		TElPDFArray result = null;
		TElPDFDictionary trailer = null;
		TElPDFObject idObj = null;
		vars.owner = this;
		trailer = FPDFFile.getTrailer();
		idObj = trailer.getItemByName("ID");
		// An ID that exists but is not an array throws. A missing ID is generated and written into
		// the trailer, but only for unencrypted documents. An encrypted document with no ID
		// returns null.
		if ((idObj == null) || !(idObj instanceof TElPDFArray)) {
			if (idObj != null) {
				throw new EElPDFDocumentError(720972, "Invalid document ID");
			}
			if (!vars.owner.FEncrypted) {
				result = new TElPDFArray(vars.owner.FPDFFile);
				generateDocumentID(vars, result);
				trailer.setItemByName("ID", result);
			}
		}
		else {
			result = (TElPDFArray)idObj;
		}
		return result;
	}

	public final TElPDFDictionary getDocumentInfoDictionary() {
		TElPDFObject obj = null;
		obj = FPDFFile.getTrailer().getItemByName("Info");
		// A missing Info gives null; an Info that is not a dictionary throws.
		if (obj == null) {
			return null;
		}
		while (obj instanceof TElPDFRef) {
			if (((TElPDFRef) obj).getObj() == null) {
				break;
			}
			obj = ((TElPDFRef) obj).getObj().getObj();
		}
		if (obj instanceof TElPDFDictionary) {
			return (TElPDFDictionary)obj;
		}
		else {
			throw new EElPDFDocumentError(720974, "Invalid document (%s)", "Bad information dictionary");
		}
	}

	/**
	 * Unlike the catalog getter, a Names entry that is not a dictionary gives null instead of
	 * throwing.
	 */
	public final TElPDFDictionary getDocumentNameDictionary() {
		TElPDFDictionary result = null;
		TElPDFDictionary root = null;
		TElPDFObject obj = null;
		root = getDocumentCatalog();
		if (root != null) {
			obj = SBPDFCore.getDictionaryObjectFromDictionary(root, "Names", false);
			if (obj != null) {
				while (obj instanceof TElPDFRef) {
					if (((TElPDFRef) obj).getObj() == null) {
						break;
					}
					obj = ((TElPDFRef) obj).getObj().getObj();
				}
				if (obj instanceof TElPDFDictionary) {
					result = (TElPDFDictionary)obj;
				}
			}
		}
		return result;
	}

	public final TElPDFRequirement getDocumentRequirement(int index) {
		if ((index < 0) || (FDocumentRequirements.getCount() <= index)) {
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		}
		return (TElPDFRequirement)FDocumentRequirements.getItem(index);
	}

	public final int getDocumentRequirementCount() {
		return FDocumentRequirements.getCount();
	}

	public final TElPDFArray getDocumentRoot() {
		return FPDFFile.getRoot();
	}

	public final int getDocumentVersion() {
		return FPDFFile.getVersion();
	}

	public final TElPDFSignatureInfo getEmptySignatureField(int index) {
		if ((index < 0) || (FEmptySigFields.getCount() <= index)) {
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		}
		return (TElPDFSignatureInfo)FEmptySigFields.getItem(index);
	}

	public final int getEmptySignatureFieldCount() {
		return FEmptySigFields.getCount();
	}

	public final boolean getEncrypted() {
		return FEncrypted;
	}

	public TElPDFSecurityHandler getEncryptionHandler() {
		return FHandler;
	}

	public boolean getExtractSignaturesFromPages() {
		return FExtractSignaturesFromPages;
	}

	public TElPDFLegalContentAttestation getLegalContentAttestation() {
		return FLegalContentAttestation;
	}

	public TSBPDFBeforeSignDocumentEvent getOnBeforeSign() {
		// A copy is returned, so changing the result does not change the handler stored in the
		// document.
		TSBPDFBeforeSignDocumentEvent result = new TSBPDFBeforeSignDocumentEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}
}
