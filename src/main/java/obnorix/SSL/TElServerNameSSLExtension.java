/*
 * Keeps an ordered list of server name entries, each a type plus a string, and converts it to and
 * from the body of an extension whose type number is 0. On the client side getExtensionData writes
 * a two-byte list length followed by one item per host-name entry, and setExtensionData reads the
 * same layout back, appending one entry per item. On the server side the data is empty and nothing
 * is parsed. Entries are created through add and freed by remove, clear and Destroy, so the list
 * owns every item it holds.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElServerNameSSLExtension extends TElCustomSSLExtension
{
    /**
     * Holds TElSSLServerName objects created in add and freed by this class; getExtensionData
     * writes entries in index order, and setExtensionData appends them in the order they are read.
     */
    ArrayList FNames = new ArrayList();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public EnumSet getTLS13SupportedDispositions() 
	{
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet dispositions = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\ua000"); // ClientHello, EncryptedExtensions (RFC 8446, 4.2)
		result.clear();
		result.addAll(dispositions);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() 
	{
		// Entries are freed first because clear still reads FNames, which freeAndNil releases
		// next. The one-slot holder lets the call replace the field, and the field takes back
		// whatever the holder holds afterwards.
		clear();
		Object[] tempVarFNames = new Object[] {
			FNames};
		SBUtils.freeAndNil(tempVarFNames);
		FNames = (ArrayList)tempVarFNames[0];
		super.Destroy();
	}
	
	/**
	 * Appends a fresh empty entry and returns its index, which callers then fill through getName.
	 */
	public final int add() 
	{
		return FNames.add_2(new TElSSLServerName());
	}
	
	@Override
	public void assign(TElCustomSSLExtension extension) 
	{
		try
		{
			// Anything other than this class fails with EConvertError before any state is copied;
			// the catch below passes every throwable on unchanged through sneakyThrow.
			if (!(extension instanceof TElServerNameSSLExtension))
			{
				throw new EConvertError("Invalid object type");
			}
			
			super.assign(extension);
			TElServerNameSSLExtension ext = (TElServerNameSSLExtension)extension;
			
			// Copies the type and string of each source entry into new entries appended after any
			// already held, so the two lists share no entry objects.
			int tempVar = 0;
			int i = -1;
			tempVar = ext.getCount() - 1;
			while (tempVar > i)
			{
				i++;
				int ix = add();
				getName(ix).FNameType = ext.getName(i).FNameType;
				getName(ix).FName = ext.getName(i).FName;
			}
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	@Override
	public void clear() 
	{
		int tempVar = 0;
		int i = -1;
		super.clear();
		
		// Each entry is freed here and then the list is emptied, so no freed object stays
		// reachable through getName.
		tempVar = FNames.getCount() - 1;
		while (tempVar > i)
		{
			i++;
			((TElSSLServerName)FNames.getItem(i)).Free();
		}
		
		FNames.clear();
	}
	
	/**
	 * This property returns number of host names set.
	 */
	public final int getCount()  {
		return FNames.getCount();
	}
	
	
	@Override
	public byte[] getExtensionData() 
	{
		byte[] emptyArray = new byte[0];
		byte[] tmpBuffer = new byte[0];
		byte[] result = new byte[0];
		
		// Only the client side builds data; the two leading bytes are reserved for the total list
		// length, which is filled in after the loop.
		if (!getServer())
		{
			result = (byte[])ArrayHelper.resize(emptyArray, new byte[2], false, true);
			
			int tempVar = 0;
			int i = -1;
			tempVar = getCount() - 1;
			while (tempVar > i)
			{
				i++;
				// Only entries whose type ordinal is 0 are written; others leave no bytes. Each
				// item is a type byte 0, a big-endian two-byte length and the UTF-8 bytes, so for
				// the name "a.b" the array grows from 2 to 8 bytes and gains 0, 0, 3, 'a', '.',
				// 'b'.
				if (getName(i).FNameType.fpcOrdinal() == 0)
				{
					tmpBuffer = SBStrUtils.strToUTF8(getName(i).FName);
					int slen = (tmpBuffer != null ? tmpBuffer.length : 0);
					int dlen = (result != null ? result.length : 0);
					result = (byte[])ArrayHelper.resize(result, new byte[dlen + slen + 3], false, true);
					
					result[dlen] = 0;
					result[dlen + 1] = (byte)((slen >> 8) & 0xff);
					result[dlen + 2] = (byte)(slen & 0xff);
					dlen += 3;
					
					SBBufferUtils.sbMove(tmpBuffer, 0, result, dlen, slen);
				}
			}
			
			// The list length excludes its own two bytes: with that single item the array holds 8
			// bytes and the prefix becomes 0x00 0x06, and with no host names it is two zero bytes.
			int dlen = (result != null ? result.length : 0);
			int slen = dlen - 2;
			result[0] = (byte)((slen >> 8) & 0xff);
			result[1] = (byte)(slen & 0xff);
		}
		else
		{
			result = SBUtils.emptyArray();
		}
		
		byte[][] tempVar2 = new byte[1][];
		ArrayHelper.initHolder(tempVar2, 0);
		tempVar2[0] = tmpBuffer;
		SBUtils.releaseArray(tempVar2);
		
		return result;
	}
	
	
	@Override
	public int getExtensionType() 
	{
		return 0;
	}
	
	
	public final TElSSLServerName getName(int index) 
	{
		return (TElSSLServerName)FNames.getItem(index);
	}
	
	@Override
	public boolean getSupportedByTLS10()  {
		return true;
	}
	
	@Override
	public boolean getSupportedByTLS13()  {
		return true;
	}
	
	@Override
	public boolean getTLS13AllowedInHelloRetryRequest()  {
		return false;
	}
	
	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()  {
		return TSBSSLExtensionDisposition.tedClientHello;
	}
	
	/**
	 * Frees the entry and then drops it from the list, so entries above index shift down by one.
	 */
	public final void remove(int index) 
	{
		((TElSSLServerName)FNames.getItem(index)).Free();
		FNames.removeAt(index);
	}
	
	
	@Override
	public void setExtensionData(byte[] Value) 
	{
		byte[] tmpBuffer = new byte[0];
		int pos = 0;
		int remLen = 0;
		int nameID = 0;
		int nl = 0;
		
		super.setExtensionData(Value);
		
		// Parsing runs only on the client side and adds to whatever entries are already held.
		if (!getServer())
		{
			if (Value != null)
			{
				remLen = Value != null ? Value.length : 0;
			}
			else
			{
				remLen = 0;
			}
			
			// Fewer than two bytes, or a declared list length larger than the bytes after the
			// prefix, adds no entries.
			if (remLen < 2)
			{
				return;
			}
			
			remLen = ((Value[0] & 255) << 8) | (Value[1] & 255);
			if ((Value != null ? Value.length : 0) - 2 < remLen)
			{
				return;
			}
			
			pos = 2;
			do
			{
				// Each item needs its three header bytes inside the declared length; a shorter
				// remainder ends the loop.
				if (remLen < 3)
				{
					break;
				}
				
				nameID = add();
				// A type byte of 0 marks a host name; any other value becomes ntUnknown, and the
				// entry is still kept.
				if ((Value[pos] & 255) != 0)
				{
					getName(nameID).FNameType = TSBSSLServerNameType.ntUnknown;
				}
				else
				{
					getName(nameID).FNameType = TSBSSLServerNameType.ntHostName;
				}
				
				nl = ((Value[pos + 2] & 255) | ((Value[pos + 1] & 255) << 8));
				pos++;
				pos++;
				pos++;
				remLen = remLen - 3;
				// If the stated name length runs past the remaining list length the loop stops,
				// and the entry just added keeps its type but gets no name from this data. With
				// list length 6 and item 0, 0, 3, 'a', '.', 'b', remLen is 3 after the header, the
				// name is read, and remLen ends at 0.
				if (remLen < nl)
				{
					break;
				}
				
				tmpBuffer = SBBufferUtils.cloneArray(Value, pos, nl);
				getName(nameID).FName = SBStrUtils.utf8ToStr(tmpBuffer);
				
				pos += nl;
				remLen -= nl;
			}
			while (true);
		}
		
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initHolder(tempVar, 0);
		tempVar[0] = tmpBuffer;
		SBUtils.releaseArray(tempVar);
	}
	
	
	@Override
	public void setExtensionType(int value) 
	{
		
	}
	
	// Rethrows any exception, including checked ones, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
