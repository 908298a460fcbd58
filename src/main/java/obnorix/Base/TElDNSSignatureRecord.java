/*
 * Holds the fields of a DNS signature record, converts them to and from the record's raw data
 * bytes, and checks them against the current time. A static block fills the shared
 * supportedAlgorithms set, and validate reads that set. read parses FData after the base class has
 * filled it, and prepare builds FData from the fields in the same byte order. The covered code and
 * covered type are two views of one value, and their setters keep them in step. create builds
 * instances through a class-method invoker bound to selfClass_.
 */
package obnorix.Base;

import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.BitSet;
import java.util.Date;

public class TElDNSSignatureRecord extends TElDNSResourceRecord
{
	// Signature (RRSIG) resource record.
	
	
	static AlgorithmBitSet supportedAlgorithms = new AlgorithmBitSet();
	static
	{
		AlgorithmBitSet val = ArrayHelper.setFromString("\u57a4");
		BitSet st = supportedAlgorithms;
		// The set is cleared and then or-ed with the parsed set, so it ends up holding exactly the
		// bits from the string.
		st.clear();
		st.or(val);
		fpc_init_typed_consts_helper();
	}


	protected byte FAlgorithm;
	/**
	 * Mirrors FCoveredType; setCoveredCode and setCoveredType each recompute the other field, and
	 * read sets the code through setCoveredCode so the two stay paired.
	 */
	protected int FCoveredCode;
	protected TSBDNSResourceType FCoveredType;
	protected Date FExpiration;
	protected Date FInception;
	protected int FKeyTag;
	protected byte FLabels;
	protected int FOriginalTTL;
	protected byte[] FSignature;
	protected String FSigner;

	/**
	 * Returns 0 when every check passes, else the code of the first failing check, in this order:
	 * algorithm not in supportedAlgorithms; record name not under the signer, or label count
	 * greater than the name's; expiration already past; inception still ahead. Times are compared
	 * as OLE date numbers against UTC now, so an expiration equal to now still passes.
	 */
	public final int validate()
	{
		int res = 0;
		if (!supportedAlgorithms.get(FAlgorithm & 0xFF))
		{
			res = 42773;
		}
		else if (!(SBDNSSECUtils.isSubdomain(getName(), getSigner())) || ((int)(getLabels() & 0xFF) > SBDNSSECUtils.labelCount(getName())))
		{
			res = 42770;
		}
		else
		{
			java.util.Date now = SBDateUtils.utcNow();
			if (SBDateUtils.dateTimeToOADate(getExpiration()) < SBDateUtils.dateTimeToOADate(now))
			{
				res = 42771;
			}
			else
			{
				if (SBDateUtils.dateTimeToOADate(getInception()) > SBDateUtils.dateTimeToOADate(now))
				{
					res = 42772;
				}
			}
		}

		return res;
	}
	
	/**
	 * Builds an invoker for the method named create__fpcvirtualclassmethod__ looked up on
	 * selfClass_, copies its state into varInvoker, and then calls that with no arguments to get
	 * the new record.
	 */
	public static TElDNSSignatureRecord create(  Class selfClass_)
	{
		final class CreateInvoker extends VirtualClassMethodInvoker
		{
			public CreateInvoker(MethodRecord record)
			{ super(record); }

			public CreateInvoker(Object target, String declaredMethodName, java.lang.Class<?> []args)
			{ super(target, declaredMethodName, args); }

			public CreateInvoker()
			{}

			public final TElDNSSignatureRecord invoke()
			{ return (TElDNSSignatureRecord)invokeObjectFunc(new Object []{}); }

		}

		CreateInvoker varInvoker = new CreateInvoker();
		CreateInvoker staticInvoker = new CreateInvoker(selfClass_, "create__fpcvirtualclassmethod__", new java.lang.Class<?>[]{((java.lang.Class<?>)Class.class)});
		staticInvoker.fpcDeepCopy(varInvoker);
		return varInvoker.invoke();
	}
	
	public static TElDNSSignatureRecord create__fpcvirtualclassmethod__(  Class selfClass_)
	{
		return new TElDNSSignatureRecord();
	}

	
	public static void fpc_init_typed_consts_helper(){}
	
	/**
	 * Starts with zero numbers, both dates at the Unix epoch, an empty signature and signer, and
	 * the covered type unknown to match covered code 0.
	 */
	public  TElDNSSignatureRecord()
	{
		super();
		FAlgorithm = (byte)(0 & 0xFF);
		FCoveredCode = 0;
		FCoveredType = TSBDNSResourceType.dnsUnknownResource;
		FExpiration = new java.util.Date(0L);
		FInception = new java.util.Date(0L);
		FKeyTag = 0;
		FLabels = (byte)(0 & 0xFF);
		FOriginalTTL = 0;
		FSignature = new byte[0];
		FSigner = "";
	}
	
	/**
	 * Copies the base fields first, then the signature fields only when value is also a signature
	 * record. The signature goes through cloneArray, while the Date objects and the signer string
	 * are shared by reference.
	 */
	@Override
	public void assign(TElDNSResourceRecord value)
	{
		super.assign(value);
		if (value instanceof TElDNSSignatureRecord)
		{
			TElDNSSignatureRecord rec = (TElDNSSignatureRecord)value;
			FAlgorithm = (byte)(rec.FAlgorithm & 0xFF);
			FCoveredCode = rec.FCoveredCode;
			FCoveredType = rec.FCoveredType;
			FExpiration = rec.FExpiration;
			FInception = rec.FInception;
			FKeyTag = rec.FKeyTag;
			FLabels = (byte)(rec.FLabels & 0xFF);
			FOriginalTTL = rec.FOriginalTTL;
			FSignature = SBBufferUtils.cloneArray(rec.FSignature);
			FSigner = rec.FSigner;
		}
	}
	
	public byte getAlgorithm(){ return (byte)(FAlgorithm & 0xFF); }
	
	public int getCoveredCode(){ return FCoveredCode; }
	
	public TSBDNSResourceType getCoveredType(){ return FCoveredType; }
	
	public Date getExpiration(){ return FExpiration; }
	
	public Date getInception(){ return FInception; }
	
	public int getKeyTag(){ return FKeyTag; }
	
	public byte getLabels(){ return (byte)(FLabels & 0xFF); }
	
	public int getOriginalTTL(){ return FOriginalTTL; }
	
	public byte[] getSignature(){ return FSignature; }
	
	public String getSigner(){ return FSigner; }

	
	/**
	 * Writes the record data in wire order: covered code (2 bytes), algorithm, labels, original
	 * TTL (4), expiration (4), inception (4), key tag (2), then the signer name. These are offsets
	 * 0, 2, 3, 4, 8, 12, 16 and 18, the same offsets read parses.
	 */
	@Override
	public void prepare(String name, int aclass)
	{
		// Twenty fixed bytes plus one byte per signer character; for signer "example." (8
		// characters) FData is sized to 28.
		int reqLen = 20 + (FSigner == null ? 0 : FSigner.length());		
        FData = (byte[]) ArrayHelper.resizeArray(FData, new byte[reqLen], false, true); 
		final int [] position = {0};

		{
			 
			{
				short val = (short)(FCoveredCode & 0xFFFF);
				final byte[][] dataArray = new byte[1][];
				ArrayHelper.initByteArrays(dataArray, 0);
				dataArray[0] = FData;
				// Each helper takes FData and the offset in one-element arrays, so it can replace
				// the buffer and advance position; FData is reloaded after every call.
				SBUtils.swapUInt16(val, dataArray, position);
				FData = dataArray[0];
				 
			}
			FData[position[0]] = (byte)(FAlgorithm & 0xFF);
			FData[position[0] + 1] = (byte)(FLabels & 0xFF);
			position[0] += 2;
			 
			{
				int val = FOriginalTTL;
				final byte[][] dataArray = new byte[1][];
				ArrayHelper.initByteArrays(dataArray, 0);
				dataArray[0] = FData;
				SBUtils.swapUInt32(val, dataArray, position);
				FData = dataArray[0];
				 
			}
			 
			{
				// Dates are stored as 32-bit Unix seconds; the int cast keeps only the low 32
				// bits.
				int val = (int)(SBDateUtils.dateTimeToUnixTime(FExpiration));
				final byte[][] dataArray = new byte[1][];
				ArrayHelper.initByteArrays(dataArray, 0);
				dataArray[0] = FData;
				SBUtils.swapUInt32(val, dataArray, position);
				FData = dataArray[0];
				 
			}
			 
			{
				int val = (int)(SBDateUtils.dateTimeToUnixTime(FInception));
				final byte[][] dataArray = new byte[1][];
				ArrayHelper.initByteArrays(dataArray, 0);
				dataArray[0] = FData;
				SBUtils.swapUInt32(val, dataArray, position);
				FData = dataArray[0];
				 
			}
			 
			{
				short val = (short)(FKeyTag & 0xFFFF);
				final byte[][] dataArray = new byte[1][];
				ArrayHelper.initByteArrays(dataArray, 0);
				dataArray[0] = FData;
				SBUtils.swapUInt16(val, dataArray, position);
				FData = dataArray[0];
				 
			}
			
			{
				String val = FSigner;
				final byte[][] dataArray = new byte[1][];
				ArrayHelper.initByteArrays(dataArray, 0);
				dataArray[0] = FData;
				SBDNSSECUtils.writeDomainName(val, dataArray, position);
				FData = dataArray[0];
			}
		}
	}

	
	@Override
	public void read(byte[] buffer, final int [] position)
	{
		int[] p = {position[0]};
		super.read(buffer, p); 
        position[0] = p[0];
        
		// 18 fixed bytes plus at least one byte for the signer name; anything shorter raises
		// EElDNSSECError.
		if ((FData == null) || (FData.length < 19))
		{
			throw new EElDNSSECError(42811, "Invalid Signature (RRSIG) record data size: %d (expected at least 19 bytes)", FData != null ? FData.length : 0);
		}
		 
		{
			 
			{
				int val = SBUtils.swapUInt16(FData, 0);
				 
				{
					final int tmp = val;
					setCoveredCode(tmp & 0xFFFF);
				 }
			}
			FAlgorithm = (byte)(FData[2] & 0xFF);
			FLabels = (byte)(FData[3] & 0xFF);
			FOriginalTTL = SBUtils.swapUInt32(FData, 4);
			// The mask reads the field as unsigned, so raw 0x80000000 becomes 2147483648 seconds
			// instead of a negative time.
			FExpiration = SBDateUtils.unixTimeToDateTime(SBUtils.swapUInt32(FData, 8) & 0xFFFFFFFFL);
			FInception = SBDateUtils.unixTimeToDateTime(SBUtils.swapUInt32(FData, 12) & 0xFFFFFFFFL);
			 
			{
				int val = SBUtils.swapUInt16(FData, 16);
				FKeyTag = val & 0xFFFF;
			}
			
			{
				final int [] pos = {18};
				String val = SBDNSSECUtils.readDomainName(FData, pos);
				FSigner = val;
				// The signature is whatever follows the signer name; with FData of 150 bytes and
				// the name ending at offset 30, it gets 120 bytes.
				byte[] signature = (byte[]) ArrayHelper.resizeArray(FSignature, new byte[(FData != null ? FData.length : 0) - pos[0]], false, true);
				FSignature = signature;
				SBBufferUtils.sbMove(FData, pos[0], signature, 0, signature != null ? signature.length : 0);
			}

		}
	}

	
	public void setAlgorithm(byte value){ FAlgorithm = (byte)(value & 0xFF); }
	
	/**
	 * The type is looked up only when the code changes; setting the current code again leaves both
	 * fields alone.
	 */
	public  final void setCoveredCode(int value)
	{
		if (FCoveredCode != value)
		{
			FCoveredType = SBDNSSECUtils.resourceCodeToType(value);
			FCoveredCode = value;
		}
	}
	
	/**
	 * Compares by ordinal and, on a change, derives the numeric code from the type.
	 */
	public final void setCoveredType(TSBDNSResourceType value)
	{
		if (value.fpcOrdinal() != FCoveredType.fpcOrdinal())
		{
			FCoveredCode = SBDNSSECUtils.resourceTypeToCode(value);
			FCoveredType = value;
		}
	}
	
	public void setExpiration(Date value){ FExpiration = value; }
	
	public void setInception(Date value){ FInception = value; }
	
	public void setKeyTag(int value){ FKeyTag = value; }
	
	public void setLabels(byte value){ FLabels = (byte)(value & 0xFF); }
	
	public void setOriginalTTL(int value){ FOriginalTTL = value; }
	
	/**
	 * Stored through cloneArray, the same way assign handles the signature.
	 */
	public final void setSignature(byte[] value){ FSignature = SBBufferUtils.cloneArray(value); }
	
	public void setSigner(String value){ FSigner = value; }

}
