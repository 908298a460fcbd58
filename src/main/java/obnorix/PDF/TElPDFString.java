/*
 * Holds one PDF string token as raw bytes in the inherited FData and converts between that
 * serialized form and its decoded byte value. getBinaryValue parses FData as a parenthesized
 * literal with backslash escapes or as an angle-bracketed hex string, and clears ftypeerr only on
 * success. setBinaryValue goes the other way, rewriting FData in the form FEncoding selects. The
 * string accessors wrap both, and setData reparses at once so that ftypeerr and FEncoding follow
 * the new data.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import obnorix.Base.IntMath;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;

public class TElPDFString extends TElPDFObject 
{
	/**
	 * Selects the form setBinaryValue writes; getBinaryValue sets it to seHexadecimal whenever it
	 * parses a hex token and leaves it alone for literals.
	 */
	protected TPDFStringEncoding FEncoding; 
	protected byte[] FOrigBinaryValue; 

	public TElPDFString(TElPDFFile AParent)
	{
		super(AParent);
		FEncoding = TPDFStringEncoding.seBinary;
		FOrigBinaryValue = SBUtils.emptyArray();
	}

	public TElPDFString()
	{
		super();
		FEncoding = TPDFStringEncoding.seBinary;
	}

	@Override
	public void Destroy() 
	{
		// releaseArray works on a one-element holder, and whatever it leaves there is written back
		// to the field before the base teardown.
		byte[][] Ref = new byte[1][];
		ArrayHelper.initByteArrayRef(Ref, 0);
		Ref[0] = FOrigBinaryValue;
		SBUtils.releaseArray(Ref);
		FOrigBinaryValue = Ref[0];
		super.Destroy();
	}

	@Override
	public TElPDFObject createCopy()
	{
		TElPDFString result;
		result = new TElPDFString ( FFile);
		copyBaseProps(result);
		result.FEncoding = FEncoding;
		result.FOrigBinaryValue = SBBufferUtils.cloneArray(FOrigBinaryValue);
		// Rebuilds the copy's FData from the decoded value using the encoding copied just above,
		// which setBinaryValue reads; if the source does not parse, the copy gets an empty token
		// of that form.
		result.setBinaryValue(getBinaryValue());

		return result;
	}

	public final byte[] getBinaryValue()
	{
		byte[]result = SBUtils.emptyArray();
		byte ch;
		int Cnt;
		int SI;
		int DI;
		int RDI;
		byte[] Result1 ;
		byte[] Result2 ;
		int HexTmp;
		byte[][] Ref;
		Result1 = new byte[0];
		Result2 = new byte[0];
		// ftypeerr starts true and is cleared only on the two success paths, so every early return
		// leaves it set and yields an empty array.
		ftypeerr = true;
		if (FData == null || FData.length < 2)
			return result;
		try
		{
			// literal string: ( ... ) with backslash escapes
			if ((FData[0] & 0xFF) == 40)
			{
				// Each output byte consumes at least one input byte between the delimiters, so
				// length minus two is enough; e.g. "(ab)" gets 4 - 2 = 2 slots.
				Result1 = (byte[]) ArrayHelper.resizeArray(Result1, new byte[((FData == null) ? 0 : FData.length)-2], false, true);
				DI = 0;
				SI = 1;
				Cnt = 0;
				// SI walks FData from just after the opening parenthesis, DI counts bytes written,
				// and Cnt is how many unescaped inner '(' are still open.
				ScanLoop:
				while (true)
				{
					if (!(((FData == null) ? 0 : FData.length)> SI)) break;
					ch = (byte)(FData[SI] & 0xFF);
					switch (ch & 0xFF)
					{
						case 41: 
							// a ')' ends the string unless it closes a nested '(' and is not the last byte
							if (Cnt < 1 || SI + 1 == ((FData == null) ? 0 : FData.length))
								break ScanLoop;
							// A balanced inner ')' is kept as data; e.g. "(a(b)c)" decodes to
							// a(b)c.
							Cnt--;
							// addB gets the buffer through a one-element holder and returns the
							// next write index; the holder's array is read back because that is
							// the one to use next.
							Ref = new byte[1][];
							ArrayHelper.initByteArrayRef(Ref, 0);
							Ref[0] = Result1;
							DI = SBPDFCore.addB(Ref, DI, (byte)(FData[SI] & 0xFF));
							Result1 = Ref[0];
							break;
						case 40: 
							Cnt++;
							Ref = new byte[1][];
							ArrayHelper.initByteArrayRef(Ref, 0);
							Ref[0] = Result1;
							DI = SBPDFCore.addB(Ref, DI, (byte)(FData[SI] & 0xFF));
							Result1 = Ref[0];
							break;
						case 92: 
							// A backslash as the final byte leaves nothing to escape, so the whole
							// parse fails.
							if (((FData == null) ? 0 : FData.length)> (SI+1))
							{
								SI++;
								switch (FData[SI] & 0xFF)
								{
									case 110: 
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Result1;
										DI = SBPDFCore.addB(Ref, DI, (byte)10);
										Result1 = Ref[0];
										break;
									case 114: 
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Result1;
										DI = SBPDFCore.addB(Ref, DI, (byte)13);
										Result1 = Ref[0];
										break;
									case 116: 
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Result1;
										DI = SBPDFCore.addB(Ref, DI, (byte)9);
										Result1 = Ref[0];
										break;
									case 98: 
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Result1;
										DI = SBPDFCore.addB(Ref, DI, (byte)8);
										Result1 = Ref[0];
										break;
									case 102: 
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Result1;
										DI = SBPDFCore.addB(Ref, DI, (byte)12);
										Result1 = Ref[0];
										break;
									case 10: 
										break;
									// SI moves past an LF that follows the CR; otherwise it steps
									// back so the outer increment lands just after the CR.
									case 13: 
										SI++;
										if (((FData == null) ? 0 : FData.length) > SI && ((byte)(FData[SI] & 0xFF) == 10))
										{
											// backslash followed by CR LF: both bytes are skipped
										}
										else
											SI--;
										break;
									default: 
										// An escaped byte that is not octal and not one of the
										// letters above stands for itself, so "\(" gives '('.
										if (!SBPDFCore.isoct((byte)(FData[SI] & 0xFF)))
										{
											Ref = new byte[1][];
											ArrayHelper.initByteArrayRef(Ref, 0);
											Ref[0] = Result1;
											DI = SBPDFCore.addB(Ref, DI, (byte)(FData[SI] & 0xFF));
											Result1 = Ref[0];
											break;
										}
										// octal escape of up to three digits
										RDI = 3;
										// RDI caps the digits at three and HexTmp builds the value
										// in base eight; e.g. "\101" gives 1*64 + 0*8 + 1 = 65,
										// and only its low byte is stored.
										HexTmp = 0;
										while(true)
										{
											if (!(((FData == null) ? 0 : FData.length)> SI && SBPDFCore.isdigit((byte)(FData[SI] & 0xFF)) && RDI > 0)) break;
											HexTmp = (HexTmp << 3)+(FData[SI] & 0xFF)-48;
											SI++;
											RDI--;
										}
										// The digit loop stops on the first unused byte, so
										// stepping back one lets the outer SI++ land there.
										SI--;
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Result1;
										DI = SBPDFCore.addB(Ref, DI, (byte)(HexTmp & 0xFF));
										Result1 = Ref[0];
										break;
								}
							}
							else
								return result;
							break;
						case 10: 
						case 13: 
							// line breaks become a single LF
							Ref = new byte[1][];
							ArrayHelper.initByteArrayRef(Ref, 0);
							Ref[0] = Result1;
							DI = SBPDFCore.addB(Ref, DI, (byte)10);
							Result1 = Ref[0];
							if (SI + 1 < ((FData == null) ? 0 : FData.length) && (FData[SI] & 0xFF) == 13 && (FData[SI + 1] & 0xFF) == 10)
								SI++;
							break;
						default: 
							Ref = new byte[1][];
							ArrayHelper.initByteArrayRef(Ref, 0);
							Ref[0] = Result1;
							DI = SBPDFCore.addB(Ref, DI, (byte)(FData[SI] & 0xFF));
							Result1 = Ref[0];
							break;
					}
					SI++;
				}
				// The scan ends on a closing ')' or by running off the end; only the first case is
				// valid, and just the DI bytes written are returned.
				if (((FData == null) ? 0 : FData.length)> SI && (byte)(FData[SI] & 0xFF) == 41)
				{
					ftypeerr = false;
					result = SBBufferUtils.cloneArray(Result1, 0, DI);
				}
				else
					return result;
			}
			else
			{
				// hexadecimal string: < ... >
				if ((byte)(FData[0] & 0xFF) == 60 && (byte)(FData[1] & 0xFF) != 60)
				{
					// A second '<' would open a dictionary and is rejected above. Hex digits pack
					// two per byte, so half of length minus one is enough; e.g. "<7>" gets one
					// slot.
					Result2 = (byte[]) ArrayHelper.resizeArray(Result2, new byte[((FData == null) ? 0 : FData.length)-1 >>> 1], false, true);
					DI = 0;
					SI = 1;
					// RDI is 1 while a high nibble is awaited and 0 once one is held in HexTmp.
					RDI = 1;
					HexTmp = 0;
					while (true)
					{
						if (((FData == null) ? 0 : FData.length)> SI && SBPDFCore.ishex((byte)(FData[SI] & 0xFF)))
						{
							if (RDI == 1)
							{
								// Maps an ASCII hex digit to its value without a table: bit 6 is
								// clear for '0'-'9' and set for letters, so digits give c&15 and
								// letters 9 + (c&15); e.g. 'A' (0x41) gives 10, '7' gives 7.
								HexTmp = ((byte)(FData[SI] & 0xFF) >>> 6)+((byte)(FData[SI] & 0xFF)&15)+(((byte)(FData[SI] & 0xFF) >>> 6) << 3);
								RDI--;
							}
							else
							{
								// Shifts the held high nibble up and adds this digit by the same
								// formula; e.g. "4A" gives (4<<4) + 10 = 74.
								HexTmp = IntMath.sumFour(HexTmp << 4, (byte)(FData[SI] & 0xFF)&15, (byte)(FData[SI] & 0xFF) >>> 6, ((byte)(FData[SI] & 0xFF) >>> 6) << 3);
								Ref = new byte[1][];
								ArrayHelper.initByteArrayRef(Ref, 0);
								Ref[0] = Result2;
								DI = SBPDFCore.addB(Ref, DI, (byte)(HexTmp& 0xFF));
								Result2 = Ref[0];
								RDI++;
							}
						}
						else
							if (((FData == null) ? 0 : FData.length)> SI && (byte)(FData[SI] & 0xFF) == 62)
							{
								// an odd trailing digit is padded with zero
								if (RDI != 1)
								{
									// E.g. "<7>" gives 7<<4 = 0x70 = 112.
									Ref = new byte[1][];
									ArrayHelper.initByteArrayRef(Ref, 0);
									Ref[0] = Result2;
									DI = SBPDFCore.addB(Ref, DI, (byte)((HexTmp << 4)& 0xFF));
									Result2 = Ref[0];
								}
								FEncoding = TPDFStringEncoding.seHexadecimal;
								ftypeerr = false;
								result = SBBufferUtils.cloneArray(Result2, 0, DI);
								return result;
							}
							else
								return result;
						SI++;
					}
				}
			}
		}
		finally
		{
			Ref = new byte[1][];
			ArrayHelper.initByteArrayRef(Ref, 0);
			Ref[0] = Result1;
			SBUtils.releaseArray(Ref);
			Result1 = Ref[0];
			Ref = new byte[1][];
			ArrayHelper.initByteArrayRef(Ref, 0);
			Ref[0] = Result2;
			SBUtils.releaseArray(Ref);
			Result2 = Ref[0];
		}
		return result;
	}

	public TPDFStringEncoding getEncoding()
	{
		TPDFStringEncoding result;
		result = TPDFStringEncoding.seBinary;
		result = FEncoding;
		return result;
	}

	/**
	 * Returns the held array itself, so a caller's changes to it reach this object.
	 */
	public byte[] getOrigBinaryValue()
	{
		byte[]result;
		result = FOrigBinaryValue;
		return result;
	}

	public final String getStr()
	{
		return rStr();
	}

	/**
	 * Decodes FData on every call, so the effects of getBinaryValue on ftypeerr and FEncoding
	 * happen here too; a token that fails to parse gives the string of an empty array.
	 */
	public final String rStr()
	{
		return SBUtils.stringOfBytes(getBinaryValue());
	}

	/**
	 * Builds the token in Atom and keeps its first DI bytes in FData; FEncoding picks the form and
	 * is not changed here, and a null or empty Value writes just the two delimiters.
	 */
	public final void setBinaryValue(byte[] Value)
	{
		byte[]Atom = new byte[0];
		int Cnt;
		int DI;
		byte[][] Ref;
		Atom = (byte[]) ArrayHelper.resizeArray(Atom, new byte[128], false, true);
		try 
		{
			// Ordinal 1 writes hex; every other ordinal writes a literal, and ordinal 2 also turns
			// unprintable bytes into octal escapes.
			switch (FEncoding.fpcOrdinal())
			{
				case 1: 
					Ref = new byte[1][];
					ArrayHelper.initByteArrayRef(Ref, 0);
					Ref[0] = Atom;
					DI = SBPDFCore.addB(Ref, 0, (byte)60);
					Atom = Ref[0];
					for (int i = 0, _end_ = (((Value == null) ? 0 : Value.length)-1); i <= _end_; i++)
					{
						// Each byte becomes two HexChars entries, high nibble first; e.g. 0x4A
						// uses HexChars[4] then HexChars[10].
						Cnt = Value[i] & 0xFF;
						Ref = new byte[1][];
						ArrayHelper.initByteArrayRef(Ref, 0);
						Ref[0] = Atom;
						DI = SBPDFCore.addB(Ref, DI, (byte)(SBConstants.HexChars[Cnt >>> 4] & 0xFF));
						Atom = Ref[0];
						Ref = new byte[1][];
						ArrayHelper.initByteArrayRef(Ref, 0);
						Ref[0] = Atom;
						DI = SBPDFCore.addB(Ref, DI, (byte)(SBConstants.HexChars[(short)(((byte)(Cnt & 0xFF))&15) & 0xFFFF] & 0xFF));
						Atom = Ref[0];
					}
					Ref = new byte[1][];
					ArrayHelper.initByteArrayRef(Ref, 0);
					Ref[0] = Atom;
					DI = SBPDFCore.addB(Ref, DI, (byte)62);
					Atom = Ref[0];
					break;
				default: 
					Ref = new byte[1][];
					ArrayHelper.initByteArrayRef(Ref, 0);
					Ref[0] = Atom;
					DI = SBPDFCore.addB(Ref, 0, (byte)40);
					Atom = Ref[0];
					for (int i = 0, _end_ = (((Value == null) ? 0 : Value.length)-1); i <= _end_; i++)
					{
						byte[] Apper = new byte[0];
						// Backspace, tab, LF, form feed, CR, both parentheses and backslash always
						// get a two-byte escape, so no parenthesis is left unescaped.
						switch (Value[i] & 0xFF)
						{
							case 8: 
								Apper = SBUtils.bytesOfString("\\b");
								break;
							case 9: 
								Apper = SBUtils.bytesOfString("\\t");
								break;
							case 10: 
								Apper = SBUtils.bytesOfString("\\n");
								break;
							case 12: 
								Apper = SBUtils.bytesOfString("\\f");
								break;
							case 13: 
								Apper = SBUtils.bytesOfString("\\r");
								break;
							case 40: 
								Apper = SBUtils.bytesOfString("\\(");
								break;
							case 41: 
								Apper = SBUtils.bytesOfString("\\)");
								break;
							case 92: 
								Apper = SBUtils.bytesOfString("\\\\");
								break;
							default: 
								if (FEncoding.fpcOrdinal() == 2)
								{
									// non-printable bytes are written as octal escapes
									if ((Value[i] & 0xFF) < 32 || (Value[i] & 0xFF) > 126)
									{
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Atom;
										// The backslash goes in here and the digits from tooct
										// follow through the Apper path below.
										DI = SBPDFCore.addB(Ref, DI, (byte)92);
										Atom = Ref[0];
										Apper = SBPDFCore.tooct(((byte)(Value[i] & 0xFF)));
									}
									else
									{
										Ref = new byte[1][];
										ArrayHelper.initByteArrayRef(Ref, 0);
										Ref[0] = Atom;
										DI = SBPDFCore.addB(Ref, DI, (byte)(Value[i] & 0xFF));
										Atom = Ref[0];
									}
								}
								else
								{
									Ref = new byte[1][];
									ArrayHelper.initByteArrayRef(Ref, 0);
									Ref[0] = Atom;
									DI = SBPDFCore.addB(Ref, DI, (byte)(Value[i] & 0xFF));
									Atom = Ref[0];
								}
								break;
						}
						if (Apper != null && Apper.length > 0)
						{
							Ref = new byte[1][];
							ArrayHelper.initByteArrayRef(Ref, 0);
							Ref[0] = Atom;
							DI = SBPDFCore.addB(Ref, DI, Apper);
							Atom = Ref[0];
							Ref = new byte[1][];
							ArrayHelper.initByteArrayRef(Ref, 0);
							Ref[0] = Apper;
							SBUtils.releaseArray(Ref);
							Apper = Ref[0];
						}
					}
					Ref = new byte[1][];
					ArrayHelper.initByteArrayRef(Ref, 0);
					Ref[0] = Atom;
					DI = SBPDFCore.addB(Ref, DI, (byte)41);
					Atom = Ref[0];
					break;
			}
			FData = SBBufferUtils.cloneArray(Atom, 0, DI);
		}
		finally
		{
			Ref = new byte[1][];
			ArrayHelper.initByteArrayRef(Ref, 0);
			Ref[0] = Atom;
			SBUtils.releaseArray(Ref);
			Atom = Ref[0];
		}
	}

	@Override
	public void setData(byte[] Value) 
	{
		super.setData(Value);
		// Decodes right away and discards the string, so ftypeerr reports whether the new data
		// parses and a hex token switches FEncoding to seHexadecimal.
		rStr();
	}

	public void setEncoding(TPDFStringEncoding Value)
	{
		FEncoding = Value;
	}

	public void setOrigBinaryValue(byte[] Value)
	{
		// Stores the caller's array without copying it.
		FOrigBinaryValue = Value;
	}

	public final void setStr(String Value)
	{
		wStr(Value);
	}

	public final void wStr(String Value)
	{
		setBinaryValue(SBUtils.bytesOfString(Value));
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
