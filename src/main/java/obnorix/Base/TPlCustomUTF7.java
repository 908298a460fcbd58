/*
 * Converts between 16-bit code units and a UTF-7 style byte form, where direct characters pass as
 * single bytes and other units travel as base64 runs opened by fShiftIn and ended by any
 * non-base64 byte. Subclasses supply the base64 alphabet and the direct set. fState, fTail and
 * fTailBits carry the mode and the leftover bits between calls, and the buffer decoder, the stream
 * decoder and the encoder all share them. fState is only set to usDirect in initOnCreate, and
 * writeLineEnd closes an open run.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TPlCustomUTF7 extends TPlCharset
{

	protected byte 	fShiftIn;
	protected byte 	fShiftOut;
	TPlUTF7State			fState;
	/**
	 * Bit accumulator: only its low fTailBits bits are pending, and higher bits are masked off
	 * wherever it is read.
	 */
	int					fTail;
	/**
	 * Pending bit count: below 6 after a decoded unit, and 0, 2 or 4 after an encoded one.
	 */
	int					fTailBits;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TPlCustomUTF7() { }
	
	public static boolean allowSerializationData(Class __obj) { 
		return TPlCharset.allowSerializationData(__obj); 
	}
	
	public abstract byte getBase64Char(int Code);
	/**
	 * A negative result marks a byte outside the alphabet, which both decoders treat as the end of
	 * a base64 run.
	 */
	public abstract int getBase64(byte Code);
	public abstract boolean isInDirectSet(int UCS);
	
	/**
	 * Decodes at most one unit into UCS[0] and returns the bytes consumed. If the bytes run out
	 * first, UCS[0] is 0xfffd and the result is 0.
	 */
	@Override
	public int   convertBufferToUCS(byte[] p_Buffer, int p_initPos, int p_Count, boolean EOF, int ECF, int[] UCS)
	{
		int Result = 0;
		UCS[0] = 0;
		int Pos = 0;
		int tail = fTail;
		int tailBits = fTailBits;
		
		while(p_Count > Pos)
		{
			int ch = p_Buffer[p_initPos++] & 0xff;
			Pos++;
			TPlUTF7State ps = fState;
			switch(ps)
			{
				case	usDirect:
					if((fShiftIn&0xff) == ch)
					{
						fState = 	TPlUTF7State.usShift;
					}
					else
					{
						UCS[0] = ch;
						
						fTail = tail;
						fTailBits = tailBits;
						return Pos;
					}	
				break;
						
				case 	usShift:
						if((fShiftOut&0xff) == ch)
						{
							// fShiftIn followed directly by fShiftOut is the escaped form of
							// fShiftIn itself.
							UCS[0] = fShiftIn&0xff;
							
							fState = TPlUTF7State.usDirect;
							fTail = tail;
							fTailBits = tailBits;
							return Pos;
						}
						else
							fState = TPlUTF7State.usBase64;
						
						// no break
				case 	usBase64:
						// Also reached by fall-through from usShift, so the first byte after
						// fShiftIn is decoded as a digit.
						int code = getBase64((byte)ch);
						if (code < 0)
						{
							// A non-digit ends the run. fShiftOut is consumed, but any other byte
							// is left unread (Pos - 1). UCS[0] becomes 0xffff and partial bits are
							// dropped.
							if((fShiftOut&0xff) == ch)
								Result = Pos;
							else
								Result = Pos - 1;
							
							fState 	   =  TPlUTF7State.usDirect;
							fTail 	   =  0;
							fTailBits  =  0;
							UCS[0]	   = 0xffff;
							
							return Result;
						}
						else
						{
							// Example: after three digits tailBits is 18, the unit is bits 17..2
							// of tail, and 2 bits stay pending.
							tail = (tail << 6) | code;
							tailBits += 6;
														
							if (tailBits >= 16)
							{
								// bits left over after taking the top 16 bits
								tailBits -= 16;
								UCS[0] = (tail >>> tailBits) & 0xffff;
								
								fTail     =	tail;
								fTailBits =	tailBits;
								return Pos;	
							}
						}
						break;
			}
		}
		// Result is still 0 here, because the only path that assigns it returns at once.
		UCS[0] = 0xfffd;
		
		return Result;
	
	}

	@Override
	public int convertFromUCS(int UCS)
	{
		int wroteChars = -1;
		// Flipping the sign bit makes signed comparisons act unsigned, so values above 0xFFFF,
		// negative ints included, return -1 with nothing written.
		int utfUCS = UCS^0x80000000;
		
		if(utfUCS > -2147418113/*0x80000000^0x0000ffff*/)
			return wroteChars;
		
		wroteChars = 0;
		
		boolean directSet = false;
		
		// Only units up to 0x7A are offered to isInDirectSet; higher ones always go through
		// base64.
		if(utfUCS<=-2147483526/*0x80000000^0x0000007a*/)
			directSet = isInDirectSet(UCS);
		
		
		// Writes fShiftIn. If the unit is fShiftIn itself, the state stays direct and fShiftOut
		// follows it.
		if(fState == TPlUTF7State.usDirect && !directSet)
		{
			getBuffer().putByte((byte)(fShiftIn&0xff));
			
			wroteChars += 1;
			if((fShiftIn&0xff)!=UCS)	
				fState = TPlUTF7State.usBase64;
			else
				UCS = (fShiftOut&0xff);
		}
		else if(fState == TPlUTF7State.usBase64 && directSet)
		{
			wroteChars = writeLineEnd();
			fState = TPlUTF7State.usDirect;
		}
		
		if(fState == TPlUTF7State.usBase64)
		{
						
			// Puts the pending bits above the new 16 and emits 6-bit groups from the top. With 0
			// pending the shifts are 10 and 4, leaving 4 bits. With 4 pending they are 14, 8 and
			// 2, leaving 2. With 2 pending they are 12, 6 and 0, leaving none, so three units take
			// eight digits.
			int tail = UCS | fTail<<16;
			int tailBits = fTailBits + 10;
			
			while(tailBits >= 0)
			{
				int idx = (tail>>>tailBits)&0x3F;
				byte b = getBase64Char(idx);
				getBuffer().putByte((byte)(b&0xff));
				wroteChars++;
				tailBits -= 6;
			}
			
			fTail = tail;
			fTailBits = tailBits + 6;
		}
		else
		{
			getBuffer().putByte((byte)(UCS&0xff));
			wroteChars++;
		}
		
		return wroteChars;
	}

	/**
	 * Stream decoder. A terminating byte does not end the call. A foreign byte is handed back and
	 * reading continues in direct mode, while fShiftOut sets UCS[0] to 0xffff and reading goes on.
	 */
	@Override
	public int convertToUCS(TElStream stream, int[] UCS)
	{
		int retVal = 0;
		TSBBoolean PlBoolean = new TSBBoolean();
		UCS[0] = 0;
		
		// PlBoolean starts false, and the loop stops once getByte leaves it false.
		TSBBoolean.assign(false).fpcDeepCopy(PlBoolean);		
		boolean cancelled = false;
		
		UCS[0] = 0xfffd;
		int tail = fTail;
		int tailBits = fTailBits;
		int lastRead = 0;
		int ch;
		
		while(true){
			ch = ((int)getBuffer().getByte(stream, PlBoolean)) & 0xff;

			if( TSBBoolean.not(PlBoolean) )
				break;
			
			lastRead++;
			cancelled = false;
			switch(fState)
			{
				case usDirect:					
					if((fShiftIn&0xff)!=ch)
					{
						UCS[0] = ch;
						fTail = tail;
						fTailBits = tailBits;
						return lastRead;
					}
					else
						fState = TPlUTF7State.usShift;
					break;
				case usShift:
					if((fShiftOut&0xff)==ch)
					{
						UCS[0] = fShiftIn&0xff;
						fState = TPlUTF7State.usDirect;
						fTail = tail;
						fTailBits = tailBits;
						return lastRead;
					}
					else
						fState = TPlUTF7State.usBase64;
					// no break;
				case usBase64:
					int code = getBase64((byte)ch);
					if(code<0)
					{
						if((fShiftOut&0xff)!=ch)
						{
							// the byte goes back to the buffer and is not counted
							lastRead--;
							getBuffer().returnByte();
						}
						else
						{
							 UCS[0] = 0xffff;
							 cancelled = true;
						}
						
						fState = TPlUTF7State.usDirect;
						tail = 0;
						tailBits = 0;
					}
					else
					{
						tail = (tail<<6) | code;
						tailBits += 6;
						
						if(tailBits >= 16)
						{
							// bits left over after taking the top 16 bits
							tailBits -= 16;
							UCS[0] = (tail>>>tailBits) & 0xffff;
							
							fTail     =	tail;
							fTailBits =	tailBits;
							return lastRead;
						}
					}
					break;
			}//switch
		
		}
		
		// The loop only exits by break, so this test reduces to !cancelled. Then every byte read
		// is handed back and 0 is returned, unless the stream ended right after fShiftOut.
		if(TSBBoolean.not(PlBoolean) && !cancelled)
		{
			if(lastRead > 0)
				getBuffer().returnBytes(lastRead);
			
			retVal = 0;
		}
		else
		{
			fTail = tail;
			fTailBits = tailBits;
			retVal = lastRead;
		}
		
		return retVal;
	}
	@Override
	public String getClassNameStr()
	{
		return "TPlCustomUTF7";
	}
	/**
	 * Pads the pending bits with zeros into one final digit (4 bits shift left by 2) and then
	 * writes '-'. The state becomes direct in every case.
	 */
	@Override
	public int writeLineEnd()
	{
		int Result = 0;
		if(fState == TPlUTF7State.usBase64)
		{
			if(fTailBits > 0)
			{
				int tail = (fTail<<(6-fTailBits)) & 0x3f;
				byte b = getBase64Char(tail);
				getBuffer().putByte((byte)(b&0xff));
				fTailBits = 0;
				Result = 1;
			}
			
			getBuffer().putByte((byte)'-');
			Result++;
		}
		
		fState = TPlUTF7State.usDirect;
		return Result;		
	}

	@Override
	public void initOnCreate(int cpid) {
		super.initOnCreate(cpid);

		fState = TPlUTF7State.usDirect;
	}
	
	public final static class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object receiver, String methodName,
				@SuppressWarnings("rawtypes") Class[] paramTypes) {
			super(receiver, methodName, paramTypes);
		}

		public CreateInvoker() {
		}
		
		public final TPlCustomUTF7 invoke() {
			return (TPlCustomUTF7) this.invokeObjectFunc(new Object[0]);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static TPlCustomUTF7 create(Class type) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(type, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TPlCustomUTF7 create__fpcvirtualclassmethod__(Class self) { 
		return null;
	}

	
	public static boolean allowSerializationData__fpcvirtualclassmethod__(
			Class self) {
		return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(self);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
