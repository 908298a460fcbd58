/*
 * Keeps the text lines of a DNS TXT record in an owned string list and converts them to and from
 * length-prefixed record data. read splits FData into lines, saveRData writes each line back in
 * list order, and calcRData sums the bytes that takes. Destroy frees the list, so the list must
 * not be used after it.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSTextStringsRecord extends TElDNSResourceRecord
{
	// TXT resource record.
	//
	// This class represents the TXT resource record used in the DNS system.
	// Each text line is stored as a length-prefixed string.


	protected TElStringList FLines;

	static
	{
		fpc_init_typed_consts_helper();
	}

	
	public static TElDNSTextStringsRecord create(  Class selfClass_)
	{
		final class CreateInvoker extends VirtualClassMethodInvoker
		{
			public CreateInvoker(MethodRecord record)
			{ super(record); }

			public CreateInvoker(Object target, String declaredMethodName, java.lang.Class<?> []args)
			{ super(target, declaredMethodName, args); }

			public CreateInvoker()
			{}

			public final TElDNSTextStringsRecord invoke()
			{ return (TElDNSTextStringsRecord)invokeObjectFunc(new Object []{}); }

		}

		CreateInvoker varInvoker = new CreateInvoker();
		CreateInvoker staticInvoker = new CreateInvoker(selfClass_, "create__fpcvirtualclassmethod__", new java.lang.Class<?>[]{((java.lang.Class<?>)Class.class)});
		staticInvoker.fpcDeepCopy(varInvoker);
		return varInvoker.invoke();
	}
	
	public static TElDNSTextStringsRecord create__fpcvirtualclassmethod__(  Class selfClass_)
	{
		return new TElDNSTextStringsRecord();
	}

	
	public static void fpc_init_typed_consts_helper(){}
	
	/**
	 * Frees FLines and nils it before the base teardown, so the list must not be used after
	 * Destroy.
	 */
	@Override
	public void Destroy()
	{
		{
			final Object[] tmpObject = new Object[]{FLines}; SBUtils.freeAndNil(tmpObject); FLines = (TElStringList)tmpObject[0];
		}
		super.Destroy();
	}

	
	public final int add(String line)
	{
		return FLines.add(line);
	}
	
	/**
	 * The line list is created before the resource type is set, and it lives until Destroy.
	 */
	public  TElDNSTextStringsRecord()
	{
		super();
		FLines = new TElStringList();
		setResourceType(TSBDNSResourceType.dnsTextStrings);
	}
	
	/**
	 * Keeps this record's own list object and hands the source list to its assign, rather than
	 * sharing the source list.
	 */
	@Override
	public void assign(TElDNSResourceRecord value)
	{
		super.assign(value);
		if (value instanceof TElDNSTextStringsRecord)
		{
			TElDNSTextStringsRecord rec = (TElDNSTextStringsRecord)value;
			FLines.assign(rec.FLines);
		}
	}
	
	/**
	 * One length byte plus the characters of each line; lines "abc" and "de" give 4 + 3 = 7, and
	 * an empty list gives 0.
	 */
	@Override
	public int calcRData()
	{
		int res = 0;
		int tempValue1 = FLines.getCount() - 1;
		if (tempValue1 >= 0)
		{
			int i = -1;
			do {
				i = i + 1;
				String line = FLines.getString(i);
				res = res + 1 + (line == null ? 0 : line.length());
			}
			while (!(tempValue1 <= i));
		}
        
		return res;
	}
	
	public final void clear()
	{
		FLines.clear();
	}
	
	public final void delete(int index)
	{
		FLines.remove(index);
	}
	
	public final int getCount()
	{
		return FLines.getCount();
	}
	
	public final String getLine(int index)
	{
		return FLines.getString(index);
	}

	
	@Override
	public void read(byte[] buffer, final int [] position)
	{
		int[] p = {position[0]};
		super.read(buffer, p); 
        position[0] = p[0];
                
		int ptr = 0;
		 
		// Walks length-prefixed strings: for bytes 03 'a' 'b' 'c' 02 'h' 'i', "abc" is read at
		// 1..3, ptr jumps to 4, then "hi" is read at 5..6. Lines are appended to whatever FLines
		// already holds.
		while (!((FData != null ? FData.length : 0) <= ptr))
		{
			int len = (int)(FData[ptr] & 0xFF);
			// A zero length byte adds no line and only moves ptr one byte forward.
			if (len > 0)
			{
				SBDNSSECUtils.checkBufferBounds(FData, ptr + len);
				String line = SBUtils.stringOfBytes(FData, ptr + 1, len);
				FLines.add(line);
				final String[] tmpString = new String[1]; ArrayHelper.initStrings(tmpString, 0); tmpString[0] = line; SBUtils.releaseString(tmpString);
				ptr += (int)(FData[ptr] & 0xFF);
			}
			
			ptr = ptr + 1;
		}
                
		// The raw bytes are dropped once parsed, so the lines become the only copy of the data.
		FData = new byte[0];
	}
        
        /**
         * Writes every line in list order at position, advancing it each time; an empty list
         * writes nothing.
         */
        @Override
        public void saveRData(byte[][] dataRef, final int [] position)
        {
		final int [] pos = {0};
		int tempValue1 = FLines.getCount() - 1;
		if (tempValue1 >= 0)
		{
			int i = -1;
			do {
				i = i + 1;
				{
					String val = FLines.getString(i);
					final byte[][] dataArray = new byte[1][];
					ArrayHelper.initByteArrays(dataArray, 0);
					dataArray[0] = dataRef[0];
					pos[0] = position[0];
					SBDNSSECUtils.writeString(val, dataArray, pos);
					dataRef[0] = dataArray[0];
					position[0] = pos[0];
				}
			}
			while (!(tempValue1 <= i));
		}
        }

	
	public final void setLine(int index, String value)
	{
		FLines.setString(index, value);
	}

}
