/*
 * Keeps PKCS#11 attribute entries as two parallel lists: integer type codes in FAttributes and
 * byte-array values in FValues, which every mutator grows, shrinks or clears together so indexes
 * line up. The typed add and insert overloads encode numbers and booleans as little-endian bytes
 * and pass them on to add(long, byte[]) or insert(int, long, byte[]). serialize writes the list
 * into a caller's native buffer as a block of attribute structures followed by the aligned value
 * bytes, using the layout sizes given to the constructor. toString names each entry through
 * getAttributeNameByID.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ListEndRemover;
import obnorix.Base.ArrayList;
import obnorix.Base.EObnoRixError;
import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

public class TElPKCS11AttributeList extends DestructibleObject
{

	/**
	 * Attribute type codes stored as Integer, one per entry; -1 marks a slot created by add() or
	 * insert(int) whose type has not been set yet.
	 */
	protected ArrayList FAttributes;

	/**
	 * Value bytes for each entry, at the same index as its type in FAttributes; new slots start as
	 * an empty array.
	 */
	protected TElByteArrayList FValues;

	/**
	 * Packing policy passed unchanged to each TPKCS11Attribute built in serialize.
	 */
	protected int FPlatformAlignment;

	/**
	 * Pointer width passed to TPKCS11Attribute so the attribute structure matches the native
	 * layout.
	 */
	protected int FPlatformPointerSize;

	/**
	 * Width of a native long; selects 4- or 8-byte encoding in the numeric add/insert and is the
	 * alignment step for value data in serialize.
	 */
	protected int FPlatformLongIntSize;

	protected boolean FAnsiCPaddingMode;

	/**
	 * Leaves both lists null and the layout sizes zero, so the list methods need the four-argument
	 * constructor.
	 */
	public TElPKCS11AttributeList()
	{
		super();
	}

	public TElPKCS11AttributeList(int APackPolicy, int AptrSize, int ALongIntSize, boolean AnsiCPaddingMode)
	{
		super();
		this.FAttributes =  new ArrayList() ;
		this.FValues =  new TElByteArrayList() ;
		this.FPlatformAlignment = APackPolicy;
		this.FPlatformPointerSize = AptrSize;
		this.FPlatformLongIntSize = ALongIntSize;
		this.FAnsiCPaddingMode = AnsiCPaddingMode;
	}

	/**
	 * Appends a placeholder entry (type -1, empty value) to both lists and returns the new index
	 * as reported by FValues.
	 */
	public final int add() 
	{
		int result = 0;
		this.FAttributes.add_2(-1);
		result = this.FValues.add(SBUtils.emptyArray());
		return result;
	}

	/**
	 * Inserts a placeholder entry at Index in both lists so later entries shift together.
	 */
	public final void insert(int Index) 
	{
		this.FAttributes.insert(Index, -1);
		this.FValues.insert(Index, SBUtils.emptyArray());
	}

	/**
	 * Trims from the end or pads with placeholders until both lists hold Value entries; for
	 * example, going from 3 to 1 deletes index 2 and then index 1.
	 */
	public final void setCount(int Value) 
	{
		while (this.FValues.getCount() > Value)
		{
			this.FValues.delete(this.FValues.getCount() - 1);
			ListEndRemover.removeFromEnd(this.FAttributes, 1);
		}
		while (this.FValues.getCount() < Value)
		{
			this.FAttributes.add_2(-1);
			this.FValues.add(SBUtils.emptyArray());
		}
	}

	/**
	 * Encodes AValue little-endian in 8 bytes, or in 4 when the native long is 4 bytes, in which
	 * case the upper 32 bits are dropped; 0x01020304 with size 4 becomes 04 03 02 01.
	 */
	public final int add(long AType, long AValue) 
	{
		int result = 0;
		byte[] BArr = new byte[0];
		if (this.FPlatformLongIntSize != 4)
		{
			BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[8], false, true);
			BArr[0] = (byte)(AValue & 0xff);
			BArr[1] = (byte)((AValue >> 8) & 0xff);
			BArr[2] = (byte)((AValue >> 16) & 0xff);
			BArr[3] = (byte)((AValue >> 24) & 0xff);
			BArr[4] = (byte)((AValue >> 32) & 0xff);
			BArr[5] = (byte)((AValue >> 40) & 0xff);
			BArr[6] = (byte)((AValue >> 48) & 0xff);
			BArr[7] = (byte)((AValue >> 56) & 0xff);
		}
		else
		{
			BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[4], false, true);
			BArr[0] = (byte)(AValue & 0xff);
			BArr[1] = (byte)((AValue >> 8) & 0xff);
			BArr[2] = (byte)((AValue >> 16) & 0xff);
			BArr[3] = (byte)((AValue >> 24) & 0xff);
		}
		// The stored value goes through add(long, byte[]), so the type and value are set on the
		// same new index.
		result = this.add(AType, BArr);
		byte[][] __dummyRefCountedVariable0 = new byte[1][];
		ArrayHelper.fillByteArrays(__dummyRefCountedVariable0, 0);
		__dummyRefCountedVariable0[0] = BArr;
		SBUtils.releaseArray(__dummyRefCountedVariable0);
		return result;
	}

	/**
	 * Same encoding as the numeric add, placed at Index instead of appended.
	 */
	public final void insert(int Index, long AType, long AValue) 
	{
		byte[] BArr = new byte[0];
		if (this.FPlatformLongIntSize != 4)
		{
			BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[8], false, true);
			BArr[0] = (byte)(AValue & 0xff);
			BArr[1] = (byte)((AValue >> 8) & 0xff);
			BArr[2] = (byte)((AValue >> 16) & 0xff);
			BArr[3] = (byte)((AValue >> 24) & 0xff);
			BArr[4] = (byte)((AValue >> 32) & 0xff);
			BArr[5] = (byte)((AValue >> 40) & 0xff);
			BArr[6] = (byte)((AValue >> 48) & 0xff);
			BArr[7] = (byte)((AValue >> 56) & 0xff);
		}
		else
		{
			BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[4], false, true);
			BArr[0] = (byte)(AValue & 0xff);
			BArr[1] = (byte)((AValue >> 8) & 0xff);
			BArr[2] = (byte)((AValue >> 16) & 0xff);
			BArr[3] = (byte)((AValue >> 24) & 0xff);
		}
		this.insert(Index, AType, BArr);
		byte[][] __dummyRefCountedVariable1 = new byte[1][];
		ArrayHelper.fillByteArrays(__dummyRefCountedVariable1, 0);
		__dummyRefCountedVariable1[0] = BArr;
		SBUtils.releaseArray(__dummyRefCountedVariable1);
	}

	/**
	 * Stores the flag as one byte, 1 for true and 0 for false.
	 */
	public final int add(long AType, boolean AValue) 
	{
		int result = 0;
		byte[] BArr = new byte[0];
		BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[1], false, true);
		if (!AValue)
			BArr[0] = 0;
		else
			BArr[0] = 1;
		result = this.add(AType, BArr);
		byte[][] __dummyRefCountedVariable2 = new byte[1][];
		ArrayHelper.fillByteArrays(__dummyRefCountedVariable2, 0);
		__dummyRefCountedVariable2[0] = BArr;
		SBUtils.releaseArray(__dummyRefCountedVariable2);
		return result;
	}

	public final void insert(int Index, long AType, boolean AValue) 
	{
		byte[] BArr = new byte[0];
		BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[1], false, true);
		if (!AValue)
			BArr[0] = 0;
		else
			BArr[0] = 1;
		this.insert(Index, AType, BArr);
		byte[][] __dummyRefCountedVariable3 = new byte[1][];
		ArrayHelper.fillByteArrays(__dummyRefCountedVariable3, 0);
		__dummyRefCountedVariable3[0] = BArr;
		SBUtils.releaseArray(__dummyRefCountedVariable3);
	}

	/**
	 * Appends a placeholder, then sets its type (truncated to int by setAttribute) and a
	 * cloneArray of AValue; returns the index used.
	 */
	public final int add(long AType, byte[] AValue) 
	{
		int result = 0;
		result = this.add();
		this.setAttribute(result, AType);
		this.setValue(result, SBBufferUtils.cloneArray(AValue));
		return result;
	}

	/**
	 * Opens a placeholder at Index and overwrites it; the type is cast to int, so codes above
	 * Integer.MAX_VALUE are stored negative.
	 */
	public final void insert(int Index, long AType, byte[] AValue) 
	{
		this.insert(Index);
		this.FAttributes.setItem(Index, (int) AType);
		this.FValues.setItem(Index, SBBufferUtils.cloneArray(AValue));
	}

	/**
	 * Maps a numeric attribute code to its CKA_ name through a chain of exact comparisons, for
	 * example 257 gives "CKA_SUBJECT"; negative codes and any code not listed give "UNKNOWN".
	 */
	public static final String getAttributeNameByID(PKCS11ProviderScopeA __v, long AAttributeID) 
	{
		String result = "";
		String Res = "";
		// Negative codes, including types stored past the int range and read back by getAttribute,
		// are reported as UNKNOWN before any comparison.
		if (AAttributeID < 0)
			Res = "UNKNOWN";
		else
		{
			if (AAttributeID == 0)
				Res = "CKA_CLASS";
			else
				if (AAttributeID == 1)
					Res = "CKA_TOKEN";
				else
					if (AAttributeID == 2)
						Res = "CKA_PRIVATE";
					else
						if (AAttributeID == 3)
							Res = "CKA_LABEL";
						else
							if (AAttributeID == 16)
								Res = "CKA_APPLICATION";
							else
								if (AAttributeID == 17)
									Res = "CKA_VALUE";
								else
									if (AAttributeID == 18)
										Res = "CKA_OBJECT_ID";
									else
										if (AAttributeID == 128)
											Res = "CKA_CERTIFICATE_TYPE";
										else
											if (AAttributeID == 129)
												Res = "CKA_ISSUER";
											else
												if (AAttributeID == 130)
													Res = "CKA_SERIAL_NUMBER";
												else
													if (AAttributeID == 131)
														Res = "CKA_AC_ISSUER";
													else
														if (AAttributeID == 132)
															Res = "CKA_OWNER";
														else
															if (AAttributeID == 133)
																Res = "CKA_ATTR_TYPES";
															else
																if (AAttributeID == 134)
																	Res = "CKA_TRUSTED";
																else
																	if (AAttributeID == 135)
																		Res = "CKA_CERTIFICATE_CATEGORY";
																	else
																		if (AAttributeID == 136)
																			Res = "CKA_URL";
																		else
																			if (AAttributeID == 138)
																				Res = "CKA_HASH_OF_SUBJECT_PUBLIC_KEY";
																			else
																				if (AAttributeID == 139)
																					Res = "CKA_HASH_OF_ISSUER_PUBLIC_KEY";
																				else
																					if (AAttributeID == 144)
																						Res = "CKA_CHECK_VALUE";
																					else
																						if (AAttributeID == 256)
																							Res = "CKA_KEY_TYPE";
																						else
																							if (AAttributeID == 257)
																								Res = "CKA_SUBJECT";
																							else
																								if (AAttributeID == 258)
																									Res = "CKA_ID";
																								else
																									if (AAttributeID == 259)
																										Res = "CKA_SENSITIVE";
																									else
																										if (AAttributeID == 260)
																											Res = "CKA_ENCRYPT";
																										else
																											if (AAttributeID == 261)
																												Res = "CKA_DECRYPT";
																											else
																												if (AAttributeID == 262)
																													Res = "CKA_WRAP";
																												else
																													if (AAttributeID == 263)
																														Res = "CKA_UNWRAP";
																													else
																														if (AAttributeID == 264)
																															Res = "CKA_SIGN";
																														else
																															if (AAttributeID == 265)
																																Res = "CKA_SIGN_RECOVER";
																															else
																																if (AAttributeID == 266)
																																	Res = "CKA_VERIFY";
																																else
																																	if (AAttributeID == 267)
																																		Res = "CKA_VERIFY_RECOVER";
																																	else
																																		if (AAttributeID == 268)
																																			Res = "CKA_DERIVE";
																																		else
																																			if (AAttributeID == 272)
																																				Res = "CKA_START_DATE";
																																			else
																																				if (AAttributeID == 273)
																																					Res = "CKA_END_DATE";
																																				else
																																					if (AAttributeID == 288)
																																						Res = "CKA_MODULUS";
																																					else
																																						if (AAttributeID == 289)
																																							Res = "CKA_MODULUS_BITS";
																																						else
																																							if (AAttributeID == 290)
																																								Res = "CKA_PUBLIC_EXPONENT";
																																							else
																																								if (AAttributeID == 291)
																																									Res = "CKA_PRIVATE_EXPONENT";
																																								else
																																									if (AAttributeID == 292)
																																										Res = "CKA_PRIME_1";
																																									else
																																										if (AAttributeID == 293)
																																											Res = "CKA_PRIME_2";
																																										else
																																											if (AAttributeID == 294)
																																												Res = "CKA_EXPONENT_1";
																																											else
																																												if (AAttributeID == 295)
																																													Res = "CKA_EXPONENT_2";
																																												else
																																													if (AAttributeID == 296)
																																														Res = "CKA_COEFFICIENT";
																																													else
																																														if (AAttributeID == 304)
																																															Res = "CKA_PRIME";
																																														else
																																															if (AAttributeID == 305)
																																																Res = "CKA_SUBPRIME";
																																															else
																																																if (AAttributeID == 306)
																																																	Res = "CKA_BASE";
																																																else
																																																	if (AAttributeID == 307)
																																																		Res = "CKA_PRIME_BITS";
																																																	else
																																																		if (AAttributeID == 308)
																																																			Res = "CKA_SUBPRIME_BITS";
																																																		else
																																																			if (AAttributeID == 353)
																																																				Res = "CKA_VALUE_LEN";
																																																			else
																																																				if (AAttributeID == 354)
																																																					Res = "CKA_EXTRACTABLE";
																																																				else
																																																					if (AAttributeID == 355)
																																																						Res = "CKA_LOCAL";
																																																					else
																																																						if (AAttributeID == 356)
																																																							Res = "CKA_NEVER_EXTRACTABLE";
																																																						else
																																																							if (AAttributeID == 357)
																																																								Res = "CKA_ALWAYS_SENSITIVE";
																																																							else
																																																								if (AAttributeID == 368)
																																																									Res = "CKA_MODIFIABLE";
																																																								else
																																																									if (AAttributeID == 514)
																																																										Res = "CKA_ALWAYS_AUTHENTICATE";
																																																									else
																																																										if (AAttributeID == 528)
																																																											Res = "CKA_WRAP_WITH_TRUSTED";
																																																										else
																																																											Res = "UNKNOWN";
		}
		result = Res;
		return result;
	}

	/**
	 * Frees both lists through freeAndNil and stores back whatever value it leaves in each slot
	 * before the base class teardown runs.
	 */
	@Override
	public void Destroy() 
	{
		Object[] __fieldsForClearing = new Object[] { this.FAttributes };
		SBUtils.freeAndNil(__fieldsForClearing);
		this.FAttributes = (ArrayList) __fieldsForClearing[0];
		Object[] __fieldsForClearing1 = new Object[] { this.FValues };
		SBUtils.freeAndNil(__fieldsForClearing1);
		this.FValues = (TElByteArrayList) __fieldsForClearing1[0];
		super.Destroy();
	}

	/**
	 * Stores a single byte value.
	 */
	public final int addByte(long AType, byte AValue) 
	{
		int result = 0;
		byte[] BArr = new byte[0];
		BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[1], false, true);
		BArr[0] = (byte)(AValue & 0xff);
		result = this.add(AType, BArr);
		byte[][] __dummyRefCountedVariable4 = new byte[1][];
		ArrayHelper.fillByteArrays(__dummyRefCountedVariable4, 0);
		__dummyRefCountedVariable4[0] = BArr;
		SBUtils.releaseArray(__dummyRefCountedVariable4);
		return result;
	}

	/**
	 * Picks the shortest encoding that fits: 300 goes to addWord as 2C 01, 70000 to
	 * addThreeByteInteger as 70 11 01, and values from 16777216 up to the native-long encoding.
	 * Negative values pass the first test and keep only their low byte, so -1 is stored as FF.
	 */
	public final int addIntegerOptEnc(long AType, long AValue) 
	{
		int result = 0;
		if (AValue < 256)
			result = this.addByte(AType,(byte)(AValue & 0xff));
		else if (AValue < 65536)
			result = this.addWord(AType,(short)(AValue & 0xffff));
		else if (AValue < 16777216)
			result = this.addThreeByteInteger(AType, AValue);
		else
			result = this.add(AType, AValue);
		return result;
	}

	/**
	 * Stores the low 24 bits little-endian; higher bits are dropped.
	 */
	public final int addThreeByteInteger(long AType, long AValue) 
	{
		int result = 0;
		byte[] BArr = new byte[0];
		BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[3], false, true);
		BArr[0] = (byte)(AValue & 0xff);
		BArr[1] = (byte)((AValue >> 8) & 0xff);
		BArr[2] = (byte)((AValue >> 16) & 0xff);
		result = this.add(AType, BArr);
		byte[][] __dummyRefCountedVariable5 = new byte[1][];
		ArrayHelper.fillByteArrays(__dummyRefCountedVariable5, 0);
		__dummyRefCountedVariable5[0] = BArr;
		SBUtils.releaseArray(__dummyRefCountedVariable5);
		return result;
	}

	public final int addWord(long AType, short AValue) 
	{
		int result = 0;
		byte[] BArr = new byte[0];
		BArr = (byte[]) ArrayHelper.setLength(BArr, new byte[2], false, true);
		BArr[0] = (byte)(AValue & 0xff);
		// Masking to 16 bits before the shift keeps the high byte correct for negative shorts;
		// (short)0x8001 is stored as 01 80.
		BArr[1] = (byte)((0xffff & AValue) >> 8 & 0xff);
		result = this.add(AType, BArr);
		byte[][] __dummyRefCountedVariable6 = new byte[1][];
		ArrayHelper.fillByteArrays(__dummyRefCountedVariable6, 0);
		__dummyRefCountedVariable6[0] = BArr;
		SBUtils.releaseArray(__dummyRefCountedVariable6);
		return result;
	}

	/**
	 * Clears this list and then copies every type and a cloneArray of every value from ASource, so
	 * indexes match the source. If ASource is this list, clear empties it first and nothing is
	 * copied.
	 */
	public final void assign(TElPKCS11AttributeList ASource) 
	{
		int I = 0;
		this.clear();
		int stop = ASource.getCount() - 1;
		if (stop >= 0)
			for (I = 0; I <= stop; I++)
			{
				int J = this.add();
				this.setAttribute(J, ASource.getAttribute(I));
				this.setValue(J, SBBufferUtils.cloneArray(ASource.getValue(I)));
			}
	}

	public final void clear() 
	{
		this.FAttributes.clear();
		this.FValues.clear();
	}

	/**
	 * Returns the stored int widened to long, so a type saved as 0x80000000 reads back as
	 * -2147483648.
	 */
	public final long getAttribute(int Index) 
	{
		long result = 0;
		result = ((Integer) this.FAttributes.getItem(Index)).intValue();
		return result;
	}

	/**
	 * Count comes from FAttributes; the parallel lists keep it equal to FValues.
	 */
	public final int getCount() 
	{
		int result = 0;
		result = this.FAttributes.getCount();
		return result;
	}

	public final byte[] getValue(int Index) 
	{
		byte[] result = null;
		result = this.FValues.getItem(Index);
		return result;
	}

	/**
	 * Compares after casting AAttr to int, the same truncation used when storing, and returns the
	 * first matching index, or -1 when none match or the list is empty.
	 */
	public final int indexOf(long AAttr) 
	{
		int result = 0;
		int I = 0;
		result =  - 1;
		int stop = this.FAttributes.getCount() - 1;
		if (stop >= 0)
			for (I = 0; I <= stop; I++)
			{
				if (Integer.valueOf((int) AAttr).equals(this.FAttributes.getItem(I)))
				{
					result = I;
					return result;
				}
			}
		return result;
	}

	/**
	 * Removes the entry from both lists so the remaining indexes stay paired.
	 */
	public final void remove(int Index) 
	{
		this.FValues.delete(Index);
		this.FAttributes.removeAt(Index);
	}

	/**
	 * Works in two modes through ASize[0]: when it is 0 nothing is written and the needed size is
	 * returned in it; otherwise the buffer at AStructPtr is checked against the estimate, filled,
	 * and ASize[0] is set to the bytes actually used.
	 */
	public final void serialize(JNI.Pointer AStructPtr, int[] ASize) 
	{
		byte[] SArr = SBUtils.emptyArray();
		JNI.Pointer PVoidPtr = null;
		JNI.Pointer Ptr = null;
		int Buf = 0;
		int X = 0;
		int I = 0;
		// Structure size comes from a temporary TPKCS11Attribute built with the same layout
		// settings as the ones written below.
		int AttrSize = new TPKCS11Attribute(FPlatformAlignment, FPlatformPointerSize, FPlatformLongIntSize, FAnsiCPaddingMode).getSize();
		X = 0;
		int stop = this.getCount() - 1;
		if (stop >= 0)
			for (I = 0; I <= stop; I++)
				X += AttrSize + ((getValue(I) != null) ? getValue(I).length : (0));
		// Adds 8 spare bytes per entry to cover the alignment padding inserted before each value,
		// which is at most one less than the native long width.
		X += ((int)(this.getCount()) << 3);
		// A nonzero size smaller than the estimate raises error 88080 before anything is written.
		if ((ASize[0] != 0) && (ASize[0] < X))
		{
			throw new EObnoRixError(88080, "Buffer is too small");
		}
		if (ASize[0] != 0)
		{
			Buf = 0;
			// value data follows the attribute structures
			PVoidPtr = JNI.Pointer.getInstance(AStructPtr.getValue() + (this.getCount() * AttrSize));
			Ptr = AStructPtr;
			X = 0;
			int stop1 = this.getCount() - 1;
			if (stop1 >= 0)
				for (I = 0; I <= stop1; I++)
				{
					byte[] Value = getValue(I);
					int Len = Value != null ? Value.length : 0;
					// align each value to the platform long size
					long M = FPlatformLongIntSize - ((int)(PVoidPtr.getValue() + X) & 0xffffffffL) % (long)FPlatformLongIntSize;
					// M equals the full width when the position is already aligned, so no padding
					// is added then; with an 8-byte long and a position ending at 75, 75 % 8 = 3,
					// M = 5, and the value starts at 80.
					if ((M > 0) && (M < FPlatformLongIntSize))
						X += (int)(M);
					TPKCS11Attribute A = new TPKCS11Attribute(FPlatformAlignment, FPlatformPointerSize, FPlatformLongIntSize, FAnsiCPaddingMode);
					try
					{
						// Each structure records the type, the address of its aligned value and
						// its length; the structure bytes go to the struct area at offset Buf and
						// the value bytes to the value area at offset X.
						A._type = this.getAttribute(I);
						A.pValue = JNI.Pointer.getInstance(X + PVoidPtr.getValue());
						A.ulValueLen = Len;
						SArr = A.serialize();
						JNI.Pointer.copyToPtr(SBUtils.byteArrayToJByteArray(SArr), 0, Ptr, Buf, SArr != null ? SArr.length : (0));
						JNI.Pointer.copyToPtr(Value, 0, PVoidPtr, X, Len);
						byte[][] __dummyRefCountedVariable7 = new byte[1][];
						ArrayHelper.fillByteArrays(__dummyRefCountedVariable7, 0);
						__dummyRefCountedVariable7[0] = SArr;
						SBUtils.releaseArray(__dummyRefCountedVariable7);
						// Structures are packed back to back at AttrSize steps, while values
						// advance by their own length plus any padding.
						Buf += AttrSize;
						X += Len;
					}
					finally
					{
						// The temporary attribute is freed even when a copy throws.
						Object[] __fieldsForClearing8 = new Object[] { A };
						SBUtils.freeAndNil(__fieldsForClearing8);
						A = (TPKCS11Attribute) __fieldsForClearing8[0];
					}
				}
			// Reported size spans the structure block, all padding and all value bytes, measured
			// from AStructPtr.
			ASize[0] = (int)(PVoidPtr.getValue() + X - AStructPtr.getValue());
		}
		else
		{
			// Query mode returns the padded estimate, which may be larger than the bytes a later
			// write uses.
			ASize[0] = X;
		}
	}

	/**
	 * Stores Value truncated to int, matching how add and insert store types.
	 */
	public final void setAttribute(int Index, long Value) 
	{
		this.FAttributes.setItem(Index, (int) Value);
	}

	/**
	 * Stores the given array directly, without the cloneArray step that add and insert apply.
	 */
	public final void setValue(int Index, byte[] Value) 
	{
		this.FValues.setItem(Index, Value);
	}

	/**
	 * Builds one line per entry in the form name=value followed by CRLF, with the name from
	 * getAttributeNameByID and the value rendered by binaryToString; an empty list gives "".
	 */
	@Override
	public String toString() 
	{
		String result = "";
		PKCS11ProviderScopeA __v = new PKCS11ProviderScopeA();
		int I = 0;
		byte[] BArr = null;
		int stop = this.getCount() - 1;
		result = "";
		if (stop >= 0)
			for (I = 0; I <= stop; I++)
			{
				BArr = this.getValue(I);
				String[] __dummyRefCountedVariable9 = new String[1];
				ArrayHelper.fillStrings(__dummyRefCountedVariable9, 0);
				__dummyRefCountedVariable9[0] = result;
				String[] temp = new String[5];
				ArrayHelper.fillStrings(temp, 0);
				temp[0] = result;
				temp[1] = getAttributeNameByID(__v, getAttribute(I));
				temp[2] = "=";
				temp[3] = SBBufferUtils.binaryToString(BArr);
				temp[4] = "\r\n";
				// The running text and the four new pieces are joined through concatStrings, and
				// the result is read back from the one-element array.
				ArrayHelper.concatStrings(__dummyRefCountedVariable9, temp);
				result = __dummyRefCountedVariable9[0];
			}
		return result;
	}

	/**
	 * Runs the typed-constant helper once when the class loads; the helper has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
