/*
 * Reads and writes the CMC status-info control attribute as an ASN.1 tree. loadFromBuffer checks
 * the expected shape, in which the outer element holds one sequence made of a status INTEGER, a
 * SEQUENCE of body-list INTEGERs, an optional UTF8String and an optional fail or pend item, and
 * copies the values into the fields. The static read helpers get the instance to fill through a
 * CMCStatusInfoScope whose owner is this object. saveToBuffer builds a SEQUENCE from the same
 * fields, and create builds an instance through a virtual class-method invoker.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElCMCStatusInfoAttribute extends TElControlAttribute {

	int FCMCStatus;
	/**
	 * Body-list integers in element order; loadFromBuffer does not write the slots whose element
	 * is constructed.
	 */
	int[] FBodyList;

	String FStatusString;

	/**
	 * Each reader sets one flag and clears the other, but the setters allow both to be true, and
	 * saveToBuffer then writes only the fail info.
	 */
	boolean FHasFailInfo;
	boolean FHasPendInfo;

	int FFailInfo;
	/**
	 * setPendInfo stores the reference it is given, and Destroy frees it, so this object owns the
	 * pend info.
	 */
	TElPendInfo FPendInfo;

	static {
		fpc_init_typed_consts_helper();
	}

	public final int[] getBodyList() {
		return FBodyList;
	}

	public final int getCMCStatus() {
		return FCMCStatus;
	}

	public final int getFailInfo() {
		return FFailInfo;
	}

	public final boolean getHasFailInfo() {
		return FHasFailInfo;
	}

	public final boolean getHasPendInfo() {
		return FHasPendInfo;
	}

	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_STATUS_INFO);
	}

	public final TElPendInfo getPendInfo() {
		return FPendInfo;
	}

	public final String getStatusString() {
		return FStatusString;
	}

	@Override
	public void loadFromBuffer(byte[] source, int srcoffset, int size) {
		// A scope object is used because the static helpers need a way to write into this
		// instance.
		final CMCStatusInfoScope vars = new CMCStatusInfoScope();
		vars.owner = this;
		int i;
		TElASN1ConstrainedTag outerTag;
		TElASN1ConstrainedTag statusInfo;
		TElASN1ConstrainedTag bodyList;
		TElASN1SimpleTag statusTag;
		TElASN1CustomTag auxTag;
		outerTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!outerTag.loadFromBuffer(source, srcoffset, size))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// The outer element must wrap exactly one constructed child, the status-info sequence
			// itself.
			if ((outerTag.getCount() != 1) || !outerTag.getField(0).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			statusInfo = (TElASN1ConstrainedTag)outerTag.getField(0);
			// At least two children are needed: a primitive status value followed by a constructed
			// body list.
			if ((statusInfo.getCount() < 2) || statusInfo.getField(0).getIsConstrained() || !statusInfo.getField(1).getIsConstrained())
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			statusTag = (TElASN1SimpleTag)statusInfo.getField(0);
			// 0x02 is the INTEGER tag; 0x30 below is SEQUENCE and 0x0C is UTF8String.
			if (!statusTag.checkType((byte)0x02, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			vars.owner.FCMCStatus = SBASN1Tree.asn1ReadInteger(statusTag);
			bodyList = (TElASN1ConstrainedTag)statusInfo.getField(1);
			if (!bodyList.checkType((byte)0x30, true))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// Sizes the array to the element count, so a body list of three entries gives a
			// length-3 array.
			vars.owner.FBodyList = (int[])(Object)ArrayHelper.resizeArray(vars.owner.FBodyList, new int[bodyList.getCount()], false, true);
			for (i = 0; i <= bodyList.getCount() - 1; i++) {
				if (!bodyList.getField(i).getIsConstrained())
					vars.owner.FBodyList[i] = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)bodyList.getField(i));
			}
			// The third child is either a UTF8String or the fail/pend item. A fourth child is read
			// only when the third was a string, so with three children and an INTEGER third, that
			// INTEGER becomes fail info.
			if (statusInfo.getCount() > 2) {
				auxTag = statusInfo.getField(2);
				if (!auxTag.checkType((byte)0x0C, false))
					readOtherStatusInfo(vars,auxTag);
				else {
					vars.owner.FStatusString = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)auxTag).getContent());
					if (statusInfo.getCount() == 4)
						readOtherStatusInfo(vars,statusInfo.getField(3));
				}
			}
		}
		finally {
			// Runs on both success and error, so the parsed tree is always freed before leaving.
			Object[] tempArray0 = new Object[] { outerTag };
			SBUtils.freeAndNil(tempArray0);
			outerTag = (TElASN1ConstrainedTag)tempArray0[0];
		}
	}

	/**
	 * Records the fail code and switches the attribute into fail mode, clearing any pend flag.
	 */
	public static final void readFailInfo(final CMCStatusInfoScope vars, TElASN1SimpleTag tag) {
		int val;
		val = SBASN1Tree.asn1ReadInteger(tag);
		vars.owner.FFailInfo = val;
		vars.owner.FHasPendInfo = false;
		vars.owner.FHasFailInfo = true;
	}

	/**
	 * A tag that is neither INTEGER nor SEQUENCE is passed over without error, and no flag
	 * changes.
	 */
	public static final void readOtherStatusInfo(final CMCStatusInfoScope vars, TElASN1CustomTag tag) {
		if (tag.checkType((byte)0x02, false))
			readFailInfo(vars,(TElASN1SimpleTag)tag);
		else
			if (tag.checkType((byte)0x30, true)) {
				TElASN1ConstrainedTag ct;
				ct = (TElASN1ConstrainedTag)tag;
				// Pend info needs exactly two fields, an OCTET STRING token and then a time.
				if (ct.getCount() != 2)
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				if (!ct.getField(0).checkType((byte)0x04, false))
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				readPendInfo(vars,ct);
			}
	}

	public static final void readPendInfo(final CMCStatusInfoScope vars, TElASN1ConstrainedTag source) {
		vars.owner.FPendInfo = new TElPendInfo();
		try {
			{
				TElASN1SimpleTag sst;
				sst = (TElASN1SimpleTag)source.getField(0);
				if (!sst.checkType((byte)0x04, false))
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				vars.owner.FPendInfo.FPendToken = sst.getContent();
				sst = (TElASN1SimpleTag)source.getField(1);
				// 0x18 is GeneralizedTime; its content bytes are turned into a string and parsed
				// into a Date.
				if (!sst.checkType((byte)0x18, false))
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				vars.owner.FPendInfo.FPendTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(sst.getContent()));
				vars.owner.FHasPendInfo = true;
				vars.owner.FHasFailInfo = false;
			}
		}
		catch (Throwable e) {
			// On any failure the half-built pend info is freed and the field reset before
			// rethrowing; the flags stay as they were, because they are set only after both fields
			// are read.
			Object[] tempArray1 = new Object[] {
				vars.owner.FPendInfo };
			SBUtils.freeAndNil(tempArray1);
			vars.owner.FPendInfo = (TElPendInfo)tempArray1[0];
			throw e;
		}
	}

	@Override
	public boolean saveToBuffer(byte[] dest, int destiff, TSBInteger size) {
		boolean result;
		TElASN1ConstrainedTag outerTag;
		TElASN1ConstrainedTag statusInfo;
		TElASN1ConstrainedTag bodyList;
		TElASN1SimpleTag auxTag;

		int i;
		result = false;
		outerTag = TElASN1ConstrainedTag.createInstance();
		try {
			// outerTag is itself the status-info SEQUENCE, and each item is appended to it as a
			// direct child.
			outerTag.setTagId((byte)0x30);
			auxTag = (TElASN1SimpleTag)outerTag.getField(outerTag.addField(false));
			SBASN1Tree.asn1WriteInteger(auxTag, FCMCStatus);
			// An empty body list is rejected before anything is written to dest.
			if ((FBodyList == null) || (FBodyList.length == 0))
				throw new EElCertificateRequestError("BodyList property should contain at least one value");
			bodyList = (TElASN1ConstrainedTag)outerTag.getField(outerTag.addField(true));
			bodyList.setTagId((byte)0x30);
			for (i = 0; i <= ((FBodyList != null) ? FBodyList.length : 0) - 1; i++) {
				auxTag = (TElASN1SimpleTag)bodyList.getField(bodyList.addField(false));
				SBASN1Tree.asn1WriteInteger(auxTag, FBodyList[i]);
			}
			if ((FStatusString != null) && (FStatusString.length() > 0)) {
				auxTag = (TElASN1SimpleTag)outerTag.getField(outerTag.addField(false));
				// With header writing off, the bytes from writeUTF8String are emitted as given, so
				// no second header is added.
				auxTag.setWriteHeader(false);
				auxTag.setContent(SBASN1.writeUTF8String(FStatusString));
			}
			// Fail info wins over pend info. FPendInfo must be non-null whenever FHasPendInfo is
			// set here, because its token and time are read.
			if (!FHasFailInfo) {
				if (FHasPendInfo) {
					bodyList = (TElASN1ConstrainedTag)outerTag.getField(outerTag.addField(true));
					bodyList.setTagId((byte)0x30);
					{
						auxTag = (TElASN1SimpleTag)bodyList.getField(bodyList.addField(false));
						auxTag.setWriteHeader(false);
						auxTag.setContent(SBASN1.writeOctetString(FPendInfo.getPendToken()));
						auxTag = (TElASN1SimpleTag)bodyList.getField(bodyList.addField(false));
						auxTag.setWriteHeader(false);
						auxTag.setContent(SBASN1.writeGeneralizedTime(FPendInfo.getPendTime()));
					}
				}
			} else {
				auxTag = (TElASN1SimpleTag)outerTag.getField(outerTag.addField(false));
				SBASN1Tree.asn1WriteInteger(auxTag, FFailInfo);
			}
			// The success flag and the written size come from the tree's own saveToBuffer.
			result = outerTag.saveToBuffer(dest, destiff, size);
			return result;
		}
		finally {
			Object[] tempArray0 = new Object[] { outerTag };
			SBUtils.freeAndNil(tempArray0);
			outerTag = (TElASN1ConstrainedTag)tempArray0[0];
		}
	}

	public final void setBodyList(int[] value) {
		FBodyList = (int[])SBBufferUtils.cloneArray(value);
	}

	public final void setCMCStatus(int value) {
		// Both setters store into FCMCStatus.
		setCMSStatus(value);
	}

	public final void setCMSStatus(int value) {
		FCMCStatus = value;
	}

	public final void setFailInfo(int value) {
		FFailInfo = value;
	}

	public final void setHasFailInfo(boolean value) {
		FHasFailInfo = value;
	}

	public final void setHasPendInfo(boolean value) {
		FHasPendInfo = value;
	}

	public final void setPendInfo(TElPendInfo value) {
		FPendInfo = value;
	}

	public final void setStatusString(String value) {
		FStatusString = value;
	}

	@Override
	public void Destroy() {
		if (FPendInfo != null) {
			Object[] tempArray0 = new Object[] { FPendInfo };
			SBUtils.freeAndNil(tempArray0);
			FPendInfo = (TElPendInfo)tempArray0[0];
		}
		super.Destroy();
	}

	public TElCMCStatusInfoAttribute() {
		super();
		FCMCStatus = 0;
		// The body list starts out empty, so saveToBuffer throws until a non-empty list is set.
		FBodyList = new int[0];
		FStatusString = "";
		FHasFailInfo = false;
		FHasPendInfo = false;
		FFailInfo = 0;
		FPendInfo = null;
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ by name on cls, copies that set-up into invoker and
	 * calls it, so the given class chooses the factory that runs.
	 */
	public static TElCMCStatusInfoAttribute create(Class cls) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElCMCStatusInfoAttribute create__fpcvirtualclassmethod__(Class cls) {
		return new TElCMCStatusInfoAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Wraps the reflective call and casts its object result to the attribute type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker() {
			super();
		}

		public CreateInvoker(Object refType, String name, Class[] args) {
			super(refType, name, args);
		}

		public CreateInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}

		public final TElCMCStatusInfoAttribute invoke() {
			return (TElCMCStatusInfoAttribute)invokeObjectFunc(new Object[0]);
		}

	}

}
