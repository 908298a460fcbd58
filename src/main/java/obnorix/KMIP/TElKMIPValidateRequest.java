/*
 * Validate request batch item holding a list of certificates, a list of unique identifier strings
 * and an optional validity date. Every constructor creates both lists, clear empties them, and
 * Destroy frees them. loadFromNode reports each problem through SBKMIPCommon.parsingError, which
 * receives aIgnoreUnknownTags and one-element arrays so that it can update FLoadResult and
 * FLoadErrorMessage. saveToNode writes the base item and then a request payload holding the set
 * certificates, every identifier and the date when one is flagged.
 */
package obnorix.KMIP;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPValidateRequest extends TElKMIPRequestBatchItem {

	/**
	 * This form hands the caller's first argument to the base constructor.
	 */
	public TElKMIPValidateRequest(int aVersionMajor, byte[] aRequest) {
		super(aVersionMajor, aRequest);
		FCertificates = new TElKMIPCertificateList();
		FUniqueIdentifiers = new TElStringList();
	}

	/**
	 * The base constructor gets the fixed value 23 along with the request bytes, and the validity
	 * date starts unflagged.
	 */
	public TElKMIPValidateRequest(byte[] aRequest) {
		super(23, aRequest);
		FIsSetValidityDate = false;
		FCertificates = new TElKMIPCertificateList();
		FUniqueIdentifiers = new TElStringList();
	}

	/**
	 * Both lists must exist before clear, assign, loadFromNode or saveToNode run, because each of
	 * them uses the lists without a null check.
	 */
	public TElKMIPValidateRequest() {
		super();
		FCertificates = new TElKMIPCertificateList();
		FUniqueIdentifiers = new TElStringList();
	}

	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can replace the slot, and writing the slot
		// back leaves the field as it left it.
		Object[] FCertificates_ = {FCertificates};
		SBUtils.freeAndNil(FCertificates_);
		FCertificates = (TElKMIPCertificateList) FCertificates_[0];

		if (FUniqueIdentifiers.getCount() > 0)
			clearUniqueIdentifiers();

		Object[] FUniqueIdentifiers_ = {FUniqueIdentifiers};
		SBUtils.freeAndNil(FUniqueIdentifiers_);
		FUniqueIdentifiers = (TElStringList) FUniqueIdentifiers_[0];

		// The base teardown runs last, after both lists are freed.
		super.Destroy();
	}

	/**
	 * Returns the index that the list assigns to the new string.
	 */
	public final int addUniqueIdentifier(String aValue) {
		return FUniqueIdentifiers.add(aValue);
	}

	/**
	 * This object keeps its own list instances and calls assign on them, while the Date reference
	 * is copied, so both objects share one Date instance.
	 */
	public void assign(TElKMIPRequestBatchItem source) {
		if (!(source instanceof TElKMIPValidateRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		FCertificates.assign(((TElKMIPValidateRequest) source).getCertificates());
		FUniqueIdentifiers.assign(((TElKMIPValidateRequest) source).FUniqueIdentifiers);
		FValidityDate = ((TElKMIPValidateRequest) source).getValidityDate();
		FIsSetValidityDate = ((TElKMIPValidateRequest) source).getIsSetValidityDate();
	}

	/**
	 * FValidityDate keeps its old reference; only the cleared flag stops saveToNode from writing
	 * it.
	 */
	public void clear() {
		super.clear();
		FIsSetValidityDate = false;
		FCertificates.clear();

		if (FUniqueIdentifiers.getCount() > 0)
			clearUniqueIdentifiers();
	}

	public final void clearUniqueIdentifiers() {
		FUniqueIdentifiers.clear();
	}

	public TElKMIPCertificateList getCertificates() {
		return FCertificates;
	}

	public boolean getIsSetValidityDate() {
		return FIsSetValidityDate;
	}

	public final String getUniqueIdentifier(int i) { return getUniqueIdentifiers(i); }

	/**
	 * Only the upper bound is checked here, so a negative index goes on to getString unchecked.
	 */
	public final String getUniqueIdentifiers(int i) {
		if (FUniqueIdentifiers.getCount() <= i)
			throw new EElKMIPError("List index out of bounds");

		return FUniqueIdentifiers.getString(i);
	}

	public final int getUniqueIdentifiersCount() { return FUniqueIdentifiers.getCount(); }
	public Date getValidityDate() { return FValidityDate; }

	/**
	 * No request-specific field is required, so a payload with no certificates, identifiers or
	 * date still passes.
	 */
	public boolean isSet() {
		return super.isSet();
	}

	public void loadFromNode(TElKMIPNode aNode, boolean aIgnoreUnknownTags) {
		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// A wrong tag returns before clear, so the object keeps whatever it held before.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", aIgnoreUnknownTags, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			return;
		}

		// Earlier content is cleared here so that it does not mix with the newly read fields.
		clear();

		// Returns the index of the payload child, or a negative number when the base part cannot
		// be read.
		int i = baseLoadFromNode(aNode, true);
		// The payload is not read on this branch, but the isSet check at the end still runs.
		if (i <= -1) {
			int[] loadResult= {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", aIgnoreUnknownTags, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else {
			TElKMIPNode ReqPayload = aNode.getChildNode(i);
			boolean dateFound = false;
			// The loop runs i3 from 0 to i2 with the same pre-increment pattern as the count.
			int i2 = ReqPayload.getChildNodesCount() - 1;
			if (i2 >= 0) {
				int i3 = -1;
				do {
					i3++;
					if (SBBufferUtils.compareContent(ReqPayload.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE)) {
						try {
							// add() appends a new entry and returns its index; any exception from
							// loading that entry is caught below, and the loop goes on with the
							// next child.
							FCertificates.getItem(FCertificates.add()).loadFromNode(ReqPayload.getChildNode(i3));
						}
						catch (Throwable ERROR) {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(5, "Invalid Object", aIgnoreUnknownTags, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(ReqPayload.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
						addUniqueIdentifier(ReqPayload.getChildNode(i3).getValueAsString());
					}
					else if (SBBufferUtils.compareContent(ReqPayload.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_DATE))
					{
						// The first date only sets dateFound, and a later one reports a duplicate
						// but still calls setValidityDate, so the last date read is kept.
						if (!dateFound)
							dateFound = true;
						else
						{
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aIgnoreUnknownTags, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}

						setValidityDate(ReqPayload.getChildNode(i3).getValueAsDateTime());
					}
					else {
						// Every tag other than certificate, identifier or date counts as an
						// unknown field.
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", aIgnoreUnknownTags, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
				}
				while (i2 > i3);
			}
		}

		if (!isSet()) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", aIgnoreUnknownTags, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
	}

	public final void removeUniqueIdentifier(int aIndex) {
		FUniqueIdentifiers.removeAt(aIndex);
	}

	public void saveToNode(TElKMIPNode aNode) {
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}

		// The base fields are written before the payload node.
		super.saveToNode(aNode);
		int i = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		int i2 = FCertificates.getCount() - 1;
		if (i2 >= 0) {
			int i3 = -1;
			do {
				i3++;
				if (FCertificates.getItem(i3).isSet()) {
					// Certificates whose isSet is false are skipped without error; each of the
					// others fills a fresh child made by addChildNode(null) and reached by its
					// returned index.
					FCertificates.getItem(i3).saveToNode(aNode.getChildNode(i).getChildNode(aNode.getChildNode(i).addChildNode(null)));
				}
			}
			while (i2 > i3);
		}

		i2 = FUniqueIdentifiers.getCount() - 1;
		if (i2 >= 0) {
			int i3 = -1;
			do {
				i3++;
				// Identifiers are written in list order, one child node per string.
				aNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i3)));
			}
			while (i2 > i3);
		}

		if (FIsSetValidityDate)
			aNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_DATE), FValidityDate));
	}

	public final void setValidityDate(Date aValue) {
		FIsSetValidityDate = true;
		FValidityDate = aValue;
	}

	public final String getUniqueIdentifierAt(int i) { return getUniqueIdentifiers(i); }

	// --- CERTIFICATE ---
	protected TElKMIPCertificateList FCertificates;

	// --- VALIDITY DATE ---
	protected boolean FIsSetValidityDate;
	protected Date FValidityDate;

	// --- UNIQUE IDENTIFIER ---
	protected TElStringList FUniqueIdentifiers;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
