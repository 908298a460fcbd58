/*
 * Holds a DNS message: the ID, the header flags, four sections (questions, answers, authorities
 * and additionals) and the extension settings. read parses a wire-format byte array by decoding
 * the 12-byte header, then walks each section with one running offset through readQuestion and
 * readResourceRecord. Finally it lifts the first extensions record out of the additionals into
 * FExtensions. write does the reverse into an in-memory stream and appends an extensions record
 * when extensions are enabled, while packFlags and unpackFlags convert the flag word in both
 * directions. The numeric codes FOpCode and FRCode are paired with enum fields that the setters
 * keep in step.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public  class TElDNSMessage extends TSBBaseObject 
{
	
	protected boolean FAuthenticated;
	protected boolean FAuthoritative;
	protected boolean FCheckingDisabled;
	protected TElDNSMessageExtensions FExtensions;
	protected int FID;
	/**
	 * Raw 4-bit operation code. setOpCode and setOperation update it together with FOperation,
	 * while assign and unpackFlags set both directly.
	 */
	protected byte FOpCode;
	protected TSBDNSOperationCode FOperation;
	/**
	 * After read, this may include bits merged from the extensions record's response code.
	 * packFlags writes only its low 4 bits.
	 */
	protected int FRCode;
	protected boolean FRecursionAvailable;
	protected boolean FRecursionDesired;
	protected TSBDNSResponseCode FResponseCode;
	protected boolean FTruncated;
	protected TSBDNSMessageType FType;
	protected TElDNSQuestionList FQuestions;
	protected TElDNSResourceRecordSet FAnswers;
	protected TElDNSResourceRecordSet FAuthorities;
	protected TElDNSResourceRecordSet FAdditionals;
	protected boolean FZ;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

	@Override
	public void Destroy()
	{
		// Each owned child goes through a one-element holder so that freeAndNil can release it and
		// hand back the cleared reference, which is then stored in the field.
		Object[] extensionsRef = new Object[] { FExtensions };
		SBUtils.freeAndNil(extensionsRef);
		FExtensions =  (TElDNSMessageExtensions) extensionsRef[0];
		Object[] additionalsRef = new Object[] { FAdditionals };
		SBUtils.freeAndNil(additionalsRef);
		FAdditionals =  (TElDNSResourceRecordSet) additionalsRef[0];
		Object[] authoritiesRef = new Object[] { FAuthorities };
		SBUtils.freeAndNil(authoritiesRef);
		FAuthorities =  (TElDNSResourceRecordSet) authoritiesRef[0];
		Object[] answersRef = new Object[] { FAnswers };
		SBUtils.freeAndNil(answersRef);
		FAnswers =  (TElDNSResourceRecordSet) answersRef[0];
		Object[] questionsRef = new Object[] { FQuestions };
		SBUtils.freeAndNil(questionsRef);
		FQuestions =  (TElDNSQuestionList) questionsRef[0];
		super.Destroy();
	}

	/**
	 * Copies every header field, and copies the extensions and all four sections into this
	 * message's existing child objects rather than replacing them. For this to work, source and
	 * its children must be non-null.
	 */
	public void assign( TElDNSMessage source)
	{
		FAuthenticated = source.FAuthenticated;
		FAuthoritative = source.FAuthoritative;
		FCheckingDisabled = source.FCheckingDisabled;
		FExtensions.assign( source.FExtensions);
		FID = source.FID;
		FOpCode = (byte)(source.FOpCode & 255);
		FOperation = source.FOperation;
		FRCode = source.FRCode;
		FRecursionAvailable = source.FRecursionAvailable;
		FRecursionDesired = source.FRecursionDesired;
		FResponseCode = source.FResponseCode;
		FTruncated = source.FTruncated;
		FType = source.FType;
		FQuestions.assign( source.FQuestions);
		FAnswers.assign( source.FAnswers);
		FAuthorities.assign( source.FAuthorities);
		FAdditionals.assign( source.FAdditionals);
	}

	/**
	 * Starts as a standard query with no error. FOpCode, FRCode, FAuthenticated and
	 * FCheckingDisabled keep Java's defaults of 0 and false, unlike clear, which sets the
	 * operation and response code to their unknown values.
	 */
	public  TElDNSMessage()
	{
		super();
		FAuthoritative = false;
		FOperation = TSBDNSOperationCode.dnsStandardQuery;
		FResponseCode = TSBDNSResponseCode.dnsNoError;
		FTruncated = false;
		FExtensions = new TElDNSMessageExtensions();
		FRecursionAvailable = false;
		FRecursionDesired = false;
		FType = TSBDNSMessageType.dnsQuery;
		FQuestions = new TElDNSQuestionList();
		FAnswers = new TElDNSResourceRecordSet();
		FAuthorities = new TElDNSResourceRecordSet();
		FAdditionals = new TElDNSResourceRecordSet();
		FZ = false;
		FID = 0;
	}

	public void clear()
	{
		FAuthenticated = false;
		FAuthoritative = false;
		FCheckingDisabled = false;
		// Children are emptied in place, so references handed out earlier by the getters still
		// point at this message's sets.
		FExtensions.clear();
		FID = 0;
		FOpCode = 0;
		FOperation = TSBDNSOperationCode.dnsUnknownOperation;
		FRCode = 0;
		FRecursionAvailable = false;
		FRecursionDesired = false;
		FResponseCode = TSBDNSResponseCode.dnsUnknownResponse;
		FTruncated = false;
		FType = TSBDNSMessageType.dnsQuery;
		FQuestions.clear();
		FAnswers.clear();
		FAuthorities.clear();
		FAdditionals.clear();
	}

	public TElDNSResourceRecordSet getAdditionals()
	{
		return FAdditionals;
	}

	public TElDNSResourceRecordSet getAnswers()
	{
		return FAnswers;
	}

	public boolean getAuthenticated()
	{
		return FAuthenticated;
	}

	public boolean getAuthoritative()
	{
		return FAuthoritative;
	}

	public TElDNSResourceRecordSet getAuthorities()
	{
		return FAuthorities;
	}

	public boolean getCheckingDisabled()
	{
		return FCheckingDisabled;
	}

	public TElDNSMessageExtensions getExtensions()
	{
		return FExtensions;
	}

	public int getID()
	{
		return FID;
	}

	public TSBDNSMessageType getMessageType()
	{
		TSBDNSMessageType result;
		result = TSBDNSMessageType.dnsQuery;
		result = FType;
		return result;
	}

	public byte getOpCode()
	{
		return (byte)(FOpCode & 255);
	}

	public TSBDNSOperationCode getOperation()
	{
		TSBDNSOperationCode result;
		result = TSBDNSOperationCode.dnsUnknownOperation;
		result = FOperation;
		return result;
	}

	public TElDNSQuestionList getQuestions()
	{
		return FQuestions;
	}

	public int getRCode()
	{
		return FRCode;
	}

	public boolean getRecursionAvailable()
	{
		return FRecursionAvailable;
	}

	public boolean getRecursionDesired()
	{
		return FRecursionDesired;
	}

	public TSBDNSResponseCode getResponseCode()
	{
		TSBDNSResponseCode result;
		result = TSBDNSResponseCode.dnsUnknownResponse;
		result = FResponseCode;
		return result;
	}

	public boolean getTruncated()
	{
		return FTruncated;
	}

	public boolean getZ()
	{
		return FZ;
	}


	/**
	 * Builds the 16-bit header flag word: QR in bit 15, the low 4 bits of FOpCode in bits 11 to
	 * 14, one bit per flag from bit 10 down to bit 4, and the low 4 bits of FRCode. For a response
	 * with opcode 0, recursion desired and available, and FRCode 3, the result is 0x8000 | 0x0100
	 * | 0x0080 | 3 = 0x8183.
	 */
	public int packFlags()
	{
		int result;
		short flags;

		result = 0x0000;

		// message type ordinal 1 marks a response (QR bit)
		if (FType.fpcOrdinal() == 1)
			result |= 0x8000;

		flags = (short)(FOpCode & 255);
		// Opcode 2 gives 2 << 11 = 0x1000. Bits above the low four are masked off, so they cannot
		// spill into the QR bit.
		result |= (int)(((int)(short)(flags & 15)) << 11);

		if (FAuthoritative)
			result |= 0x0400;
		if (FTruncated)
			result |= 0x0200;
		if (FRecursionDesired)
			result |= 0x0100;
		if (FRecursionAvailable)
			result |= 0x0080;
		if (FZ)
			result |= 0x0040;
		if (FAuthenticated)
			result |= 0x0020;
		if (FCheckingDisabled)
			result |= 0x0010;

		result |= (FRCode & 15);
		return result;
	}

	public void read( byte[] input)
	{
		int i;
		int itemCount;
		int offset;
		int flags;
		// Cleared before validation, so even a size error leaves this message emptied.
		clear();
		if (input == null || input.length < 12)
			throw new EElDNSSECError(42801, "Invalid DNS message size: %d (expected at least 12 bytes)", (input != null ? input.length : 0));
		offset = 0;
		// Header layout: the ID at byte 0 and the flags at byte 2, followed by the question,
		// answer, authority and additional counts at bytes 4, 6, 8 and 10. Each is a 16-bit value
		// masked to 0..65535.
		FID = SBUtils.swapUInt16( input, offset) & 65535;
		flags = SBUtils.swapUInt16( input, offset + 2) & 65535;
		itemCount = SBUtils.swapUInt16( input, offset + 4) & 65535;
		unpackFlags( flags);

		// Sections follow the 12-byte header and are read in order with one running offset, with
		// each item advancing the offset past its own bytes.
		offset = 12;

		for (i = 1; i <= itemCount; i++)
		{
			SBDNSSECUtils.checkBufferBounds( input, offset);
			int[] itemOffset = new int[] { offset };
			readQuestion( input,  itemOffset);
			offset = itemOffset[0];
		}

		itemCount = SBUtils.swapUInt16( input, 6) & 65535;
		for (i = 1; i<=itemCount; i++)
		{
			SBDNSSECUtils.checkBufferBounds( input, offset);
			int[] itemOffset = new int[] { offset };
			readResourceRecord( input,  itemOffset, FAnswers);
			offset = itemOffset[0];
		}

		itemCount = SBUtils.swapUInt16( input, 8) & 65535;
		for (i = 1; i<=itemCount; i++)
		{
			SBDNSSECUtils.checkBufferBounds( input, offset);
			int[] itemOffset = new int[] { offset };
			readResourceRecord( input,  itemOffset, FAuthorities);
			offset = itemOffset[0];
		}

		itemCount = SBUtils.swapUInt16( input, 10) & 65535;
		for (i = 1; i<=itemCount; i++)
		{
			SBDNSSECUtils.checkBufferBounds( input, offset);
			int[] itemOffset = new int[] { offset };
			readResourceRecord( input,  itemOffset, FAdditionals);
			offset = itemOffset[0];
		}

		// Only the first extensions record is merged. Its response code is ORed into FRCode and
		// written back to FExtensions, and the record is removed from the additionals, so write
		// emits it again only through FExtensions. The break stops the index loop right after
		// delete changes the set.
		for (i = 0; i<=FAdditionals.getCount() - 1; i++)
		{
			// resource type ordinal 13 is the extensions record
			if (FAdditionals.getItem(i).getResourceType().fpcOrdinal() == 13)
			{
				FExtensions.assign( ((TElDNSExtensionsRecord) FAdditionals.getItem(i)));
				FRCode = (FExtensions.getResponseCode() & 0xFFFF) | FRCode;
				FExtensions.setResponseCode((short)(FRCode & 0xFFFF));
				FAdditionals.delete(i);
				break;
			}
		}
	}

	public void readQuestion( byte[] input,  int[] offset)
	{
		// Adds the question to FQuestions first and parses into it, then hands the advanced offset
		// back through offset[0].
		TElDNSQuestion question = FQuestions.add();
		int[] questionOffset = new int[] { offset[0] };
		question.read( input,  questionOffset);
		offset[0] = questionOffset[0];
	}

	public void readResourceRecord( byte[] input,  int[] offset,  TElDNSResourceRecordSet container)
	{
		String name;
		int resourceCode;
		int resourceClass;
		int timeToLive;
		int dataLength;
		TElDNSResourceRecord record;
		// Reads the owner name, then the 2-byte type, the 2-byte class and the 4-byte TTL, which
		// leaves offset[0] at the 2-byte data length for either branch below.
		SBDNSSECUtils.checkBufferBounds( input, offset[0]);
		int[] nameOffset = new int[] { offset[0] };
		name = SBDNSSECUtils.readDomainName( input,  nameOffset);
		offset[0] = nameOffset[0];
		SBDNSSECUtils.checkBufferBounds( input, offset[0]);
		resourceCode = SBUtils.swapUInt16( input, offset[0]) & 65535;
		offset[0] += 2;
		SBDNSSECUtils.checkBufferBounds( input, offset[0]);
		resourceClass = SBUtils.swapUInt16( input, offset[0]) & 65535;
		offset[0] += 2;
		SBDNSSECUtils.checkBufferBounds( input, offset[0]);
		timeToLive = SBUtils.swapUInt32( input, offset[0]);
		offset[0] += 4;
		// OPT records (code 41) and records of class IN (1) are parsed, all others are skipped
		if (resourceCode == 41 || resourceClass == 1)
		{
			// The record object is chosen from the type code and filled with the header values. It
			// then reads from the data length onward and reports where it stopped.
			record = container.add(SBDNSSECUtils.resourceCodeToType(resourceCode));
			record.setName(name);
			record.setResourceClass(resourceClass);
			record.setResourceCode(resourceCode);
			record.setTimeToLive(timeToLive);
			int[] recordOffset = new int[] { offset[0] };
			record.read( input,  recordOffset);
			offset[0] = recordOffset[0];
		}
		else
		{
			SBDNSSECUtils.checkBufferBounds( input, offset[0]);
			// Records of any other class are skipped by length. For example, a data length of 4
			// moves the offset 2 + 4 = 6 bytes on.
			dataLength = SBUtils.swapUInt16( input, offset[0]) & 65535;
			offset[0] += 2;
			offset[0] += dataLength;
		}
		String[] nameRef = new String[1];
		ArrayHelper.initStringElement(nameRef, 0);
		nameRef[0] = name;
		SBUtils.releaseString(nameRef);
	}

	public final void setAdditionals( TElDNSResourceRecordSet value)
	{
		// Copies the contents of value into the owned set instead of keeping value, so the caller
		// keeps ownership of what it passes. The other section and extension setters work the same
		// way.
		FAdditionals.assign( value);
	}

	public final void setAnswers( TElDNSResourceRecordSet value)
	{
		FAnswers.assign( value);
	}

	public void setAuthenticated( boolean value)
	{
		FAuthenticated = value;
	}

	public void setAuthoritative( boolean value)
	{
		FAuthoritative = value;
	}

	public final void setAuthorities( TElDNSResourceRecordSet value)
	{
		FAuthorities.assign( value);
	}

	public void setCheckingDisabled( boolean value)
	{
		FCheckingDisabled = value;
	}

	public final void setExtensions( TElDNSMessageExtensions value)
	{
		FExtensions.assign( value);
	}

	public void setID( int value)
	{
		FID = value;
	}

	public void setMessageType( TSBDNSMessageType value)
	{
		FType = value;
	}

	/**
	 * Only a changed code updates FOperation, so setting the same code again does no conversion.
	 */
	public final void setOpCode( byte value)
	{
		if ((FOpCode & 255) != (value & 255))
		{
			FOperation = SBDNSSECUtils.opCodeToOperationCode(value);
			FOpCode = value;
		}
	}

	public final void setOperation( TSBDNSOperationCode value)
	{
		if (value.fpcOrdinal() != FOperation.fpcOrdinal())
		{
			FOpCode = (byte)((int)SBDNSSECUtils.operationCodeToOpCode(value) & 255);
			FOperation = value;
		}
	}

	public final void setQuestions( TElDNSQuestionList value)
	{
		FQuestions.assign( value);
	}

	public final void setRCode( int value)
	{
		// Mirrors setOpCode: FRCode and FResponseCode change together, and only when the value
		// differs.
		if (FRCode != value)
		{
			FResponseCode = SBDNSSECUtils.rCodeToResponseCode(value, true);
			FRCode = value;
		}
	}

	public void setRecursionAvailable( boolean value)
	{
		FRecursionAvailable = value;
	}

	public void setRecursionDesired( boolean value)
	{
		FRecursionDesired = value;
	}

	public final void setResponseCode( TSBDNSResponseCode value)
	{
		if (value.fpcOrdinal() != FResponseCode.fpcOrdinal())
		{
			FRCode = SBDNSSECUtils.responseCodeToRCode(value);
			FResponseCode = value;
		}
	}

	public void setTruncated( boolean value)
	{
		FTruncated = value;
	}

	public void setZ( boolean value)
	{
		FZ = value;
	}

	/**
	 * Reverses packFlags. For example, 0x8183 decodes as a response with opcode 0, AA and TC
	 * clear, RD and RA set, and FRCode 3. Every field is assigned outright, so no value from
	 * before the call survives.
	 */
	public void unpackFlags( int flags)
	{
		long flagBit = ((long)flags & 0xFFFFFFFFL) & 0x8000;
		if (flagBit == 0)
			FType = TSBDNSMessageType.dnsQuery;
		else
			FType = TSBDNSMessageType.dnsResponse;
		// Bits 11 to 14, shifted down, give the 4-bit opcode; for example, 0x1000 yields 2.
		FOpCode = (byte)(((flags & 0x7800) >>> 11) & 255);
		FOperation = SBDNSSECUtils.opCodeToOperationCode(FOpCode);
		flagBit = ((long)flags & 0xFFFFFFFFL) & 0x400;
		if (flagBit == 0)
			FAuthoritative = false;
		else
			FAuthoritative = true;
		flagBit = ((long)flags & 0xFFFFFFFFL) & 0x200;
		if (flagBit == 0)
			FTruncated = false;
		else
			FTruncated = true;
		flagBit = ((long)flags & 0xFFFFFFFFL) & 0x100;
		if (flagBit == 0)
			FRecursionDesired = false;
		else
			FRecursionDesired = true;
		flagBit = ((long)flags & 0xFFFFFFFFL) & 0x80;
		if (flagBit == 0)
			FRecursionAvailable = false;
		else
			FRecursionAvailable = true;
		flagBit = ((long)flags & 0xFFFFFFFFL) & 0x40;
		if (flagBit == 0)
			FZ = false;
		else
			FZ = true;
		flagBit = ((long)flags & 0xFFFFFFFFL) & 0x20;
		if (flagBit == 0)
			FAuthenticated = false;
		else
			FAuthenticated = true;
		flagBit = ((long)flags & 0xFFFFFFFFL) & 0x10;
		if (flagBit == 0)
			FCheckingDisabled = false;
		else
			FCheckingDisabled = true;
		FRCode = (flags & 15);
		FResponseCode = SBDNSSECUtils.rCodeToResponseCode(FRCode, true);
	}

	/**
	 * Builds the whole message in a memory stream and copies it to destination only at the end, so
	 * an error while building leaves destination untouched. The stream is freed in every case.
	 */
	public void write( TElStream destination)
	{
		int i;
		// One buffer is reused for each 16-bit header field. swapUInt16 fills it through a
		// one-element holder, its first two bytes are written, and releaseArray frees it once the
		// header is done.
		byte[] buffer = SBUtils.emptyArray();
		byte[][] idRef;
		byte[][] flagsRef;
		byte[][] questionCountRef;
		byte[][] answerCountRef;
		byte[][] authorityCountRef;
		byte[][] additionalCountRef;
		byte[][] extendedCountRef;
		byte[][] releaseRef;
		TElMemoryStream questions = new TElMemoryStream();
		try
		{
			idRef = new byte[1][];
			ArrayHelper.initElement(idRef, 0);
			idRef[0] = buffer;
			SBUtils.swapUInt16( (short)(FID & 65535),  idRef);
			buffer = idRef[0];
			questions.write(buffer, 0, 2);
			flagsRef = new byte[1][];
			ArrayHelper.initElement(flagsRef, 0);
			flagsRef[0] = buffer;
			SBUtils.swapUInt16( (short)(packFlags() & 65535),  flagsRef);
			buffer = flagsRef[0];
			questions.write(buffer, 0, 2);
			questionCountRef = new byte[1][];
			ArrayHelper.initElement(questionCountRef, 0);
			questionCountRef[0] = buffer;
			SBUtils.swapUInt16( (short)(FQuestions.getCount() & 65535),  questionCountRef);
			buffer = questionCountRef[0];
			questions.write(buffer, 0, 2);
			answerCountRef = new byte[1][];
			ArrayHelper.initElement(answerCountRef, 0);
			answerCountRef[0] = buffer;
			SBUtils.swapUInt16( (short)(FAnswers.getCount() & 65535),  answerCountRef);
			buffer = answerCountRef[0];
			questions.write(buffer, 0, 2);
			authorityCountRef = new byte[1][];
			ArrayHelper.initElement(authorityCountRef, 0);
			authorityCountRef[0] = buffer;
			SBUtils.swapUInt16( (short)(FAuthorities.getCount() & 65535),  authorityCountRef);
			buffer = authorityCountRef[0];
			questions.write(buffer, 0, 2);
			if (!FExtensions.getEnabled())
			{
				additionalCountRef = new byte[1][];
				ArrayHelper.initElement(additionalCountRef, 0);
				additionalCountRef[0] = buffer;
				SBUtils.swapUInt16( (short)(FAdditionals.getCount() & 65535),  additionalCountRef);
				buffer = additionalCountRef[0];
			}
			else
			{
				// one more additional record for the extensions record written below
				extendedCountRef = new byte[1][];
				ArrayHelper.initElement(extendedCountRef, 0);
				extendedCountRef[0] = buffer;
				SBUtils.swapUInt16( (short)((FAdditionals.getCount() + 1) & 65535),  extendedCountRef);
				buffer = extendedCountRef[0];
			}
			questions.write(buffer, 0, 2);
			releaseRef = new byte[1][];
			ArrayHelper.initElement(releaseRef, 0);
			releaseRef[0] = buffer;
			SBUtils.releaseArray(releaseRef);
			for (i = 0; i <= FQuestions.getCount() - 1; i++)
				FQuestions.getItem(i).write( questions);
			for (i = 0; i <= FAnswers.getCount() - 1; i++)
				FAnswers.getItem(i).write( questions);
			for (i = 0; i <= FAuthorities.getCount() - 1; i++)
				FAuthorities.getItem(i).write( questions);
			for (i = 0; i <= FAdditionals.getCount() - 1; i++)
				FAdditionals.getItem(i).write( questions);
			// The extensions record is built from FExtensions and written after every stored
			// additional record, which matches the additional count raised by one above. read
			// turns such a record back into FExtensions.
			if (FExtensions.getEnabled())
			{
				TElDNSExtensionsRecord tmpRecord = new TElDNSExtensionsRecord();
				tmpRecord.setFlags(FExtensions.getFlags() & 65535);
				tmpRecord.setPayloadSize(FExtensions.getPayloadSize() & 65535);
				tmpRecord.setResponseCode(FExtensions.getResponseCode() & 65535);
				tmpRecord.setVersion((byte)(FExtensions.getVersion() & 255));
				tmpRecord.write( questions);
			}
			SBStreams.copyStream( questions, destination, 0L, SBStreams.streamSize( questions), false);
		}
		finally
		{
			Object[] questionsRef = new Object[] { questions };
			SBUtils.freeAndNil(questionsRef);
			questions = (TElMemoryStream) questionsRef[0];
		}
	}

	public static TElDNSMessage create(Class vclasstype)
	{
		CreateInvoker invoker = new CreateInvoker();
		// Looks up the static method create__fpcvirtualclassmethod__ on vclasstype, copies that
		// lookup into a fresh invoker, and calls it with no arguments, returning the result cast
		// to this class.
		CreateInvoker lookup = new CreateInvoker( vclasstype, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class });
		lookup.fpcDeepCopy( invoker);
		return invoker.invoke();
	}

	public static TElDNSMessage create__fpcvirtualclassmethod__(Class vclasstype)
	{
		return new TElDNSMessage();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord _methodRecord)
		{
			super(_methodRecord);
		}

		public CreateInvoker(Object _invokeTarget, String _name, Class[] params)
		{
			super(_invokeTarget,_name,params);
		}

		public CreateInvoker()
		{
		}

		public final TElDNSMessage invoke()
		{
			return (TElDNSMessage) invokeObjectFunc(new Object[] { });
		}
	}
}
