/*
 * Holds the client's TElSSLKeyShare entries and converts them to and from the payload, a 2-byte
 * big-endian total length followed by each share's encoding. getExtensionData concatenates
 * encodeForExtension results and prefixes the length. setExtensionData clears the list and parses
 * the entries back out. The list owns its entries: clearShares, removeShare and Destroy free them,
 * and assign rebuilds the list from the source's groups and share bytes.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElClientKeyShareSSLExtension extends TElCustomSSLExtension
{     

protected ArrayList FShares = new ArrayList(); // <TElSSLKeyShare> 
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	public final int  addShare()
	{
		int result = 0; 
		result = FShares .add_2(new TElSSLKeyShare()); 
	return result; }
	public final int  addShare(int Group, byte[] Share)
	{
		int result = 0;
		// The new entry gets its group and its share bytes after it is created; the bytes pass
		// through cloneArray.
		result = addShare ();
		((TElSSLKeyShare)(FShares .getItem(result))).setNamedGroup(Group);
		((TElSSLKeyShare)(FShares .getItem(result))).setShare(SBBufferUtils.cloneArray (Share));
		return result;
	}
	@Override
	public EnumSet getTLS13SupportedDispositions() { EnumSet result = EnumSet.noneOf(obnorix.SSL.TSBSSLExtensionDisposition.class);{
	EnumSet allowed = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\u8400"); EnumSet replacement = allowed; result.clear(); result.addAll(replacement);}return result; }
	@Override
	public void  Destroy()
	{
		clearShares ();
		Object[] ref = {FShares};
		SBUtils.freeAndNil(ref);
		FShares = (ArrayList) ref[0];
		super.Destroy();
	}

	@Override
	public void  assign(obnorix.SSL.TElCustomSSLExtension source) throws EConvertError
	{
		  int i = 0;
		if (! (source instanceof TElClientKeyShareSSLExtension))
			throw new EConvertError ("Invalid object type");

		super.assign (source);
		// Current entries are freed before the source's are appended, so the result matches the
		// source's count and order.
		clearShares ();
		{ i = 0; int stop = ((TElClientKeyShareSSLExtension)(source)).FShares .getCount() - 1;
			for ( ; i <= stop; i++)
			{
				addShare (((TElClientKeyShareSSLExtension)(source)).getShares(i) .getNamedGroup(), ((TElClientKeyShareSSLExtension)(source)).getShares(i) .getShare());
			}
		}
	}

	public final void  clearShares()
	{
		  int i = 0;
		try
		{
			// The finally block empties the list even if freeing an entry throws.
			for (i = 0; i <= FShares .getCount() - 1; i++)
			{
				((TElSSLKeyShare)(FShares .getItem(i))).Free ();
			}

		}
		finally
		{
		FShares .clear ();
		}
	}

	public final int  getCount() { return FShares .getCount(); }
	@Override
	public byte[] getExtensionData() { byte[] result = null; 
		  int i = 0;
	
		result = SBUtils.emptyArray();
		// Shares are encoded in list order.
		for (i = 0; i <= FShares .getCount() - 1; i++)
		{
			result = SBBufferUtils.sbConcatArrays(result, ((TElSSLKeyShare)(FShares .getItem(i))).encodeForExtension());
		}
	
		// Only the low 16 bits of the body length are written; e.g. encodings of 6 and 36 bytes
		// give 42, prefixed as 0x00 0x2A.
		result = SBBufferUtils.sbConcatArrays((byte)((result == null ? 0 : result .length) >>> 8 & 0xFF), (byte)((result == null ? 0 : result .length) & 0xFF), result);
	return result; }
	@Override
	public int getExtensionType() { int result = 0;
		// Fixed at 51, and setExtensionType ignores its argument, so the type cannot change.
		result = 51;
		return result; }

	public final obnorix.SSL.TElSSLKeyShare  getShare(int Index) { return(TElSSLKeyShare)FShares.getItem(Index); }

	public final obnorix.SSL.TElSSLKeyShare  getShares(int Index) { return getShare(Index); }

	@Override
	public boolean getSupportedByTLS10() { boolean result = false;
		// Only getSupportedByTLS13 reports true for this extension.
		result = false;
		return result; }
	@Override
	public boolean getSupportedByTLS13() { boolean result = false;
		result = true;
		return result; }
	@Override
	public boolean getTLS13AllowedInHelloRetryRequest() { boolean result = false;
		result = false;
		return result; }
	@Override
	public obnorix.SSL.TSBSSLExtensionDisposition getTLS13Disposition() { TSBSSLExtensionDisposition result = TSBSSLExtensionDisposition.tedClientHello;
		result = TSBSSLExtensionDisposition.tedClientHello;
		return result; }

	public final void  removeShare(int Index)
	{
		try
		{
			((TElSSLKeyShare)(FShares .getItem(Index))).Free ();
		}
	finally
	{
	// The slot is removed in finally, so it goes away even if Free throws.
	FShares .removeAt(Index);
	}
	}
	@Override
	public void  setExtensionData(byte[] value)
	{
		  int i = 0;
	  int p = 0;
	  int len = 0;
	  int grp = 0;
	
		super.setExtensionData (value);
		// Every call drops the current shares first, so a payload that fails the length checks
		// below leaves the list empty.
		clearShares ();
	
		if ((value == null ? 0 : value .length) < 2) return;    
		len = (value [p] & 0xFF) << 8;
		len = len | value [p + 1] & 0xFF;
		p = p + 2;
		// The declared length must equal the remaining byte count exactly; e.g. 00 06 must be
		// followed by exactly six bytes.
		if ((value == null ? 0 : value .length) - 2 != len) return;    
		// each entry: 2-byte named group, 2-byte length, key exchange data
		do
		{
			// Fewer than two bytes left for a group or a length ends parsing; a declared length of
			// zero ends it on the first pass.
			if (len >= 2) grp = (value [p] & 0xFF) << 8;
			else break;
	
			grp = grp | value [p + 1] & 0xFF;
			p = p + 2;
			len = len - 2;
			if (len >= 2) i = (value [p] & 0xFF) << 8;
			else break;
	
			i = i | value [p + 1] & 0xFF;
			p = p + 2;
			len = len - 2;
			// A share length larger than the bytes that remain ends parsing, and the shares read
			// before it stay in the list.
			if (i > len) break;
	
			// Trace for 00 06 00 1D 00 02 AB CD: group 0x001D leaves len 4, share length 2 leaves
			// len 2, then AB CD is added and len reaches 0, ending the loop.
			addShare (grp, SBBufferUtils.cloneArray(value, p, i));
			p = p + i;
			len = len - i;
		}
		while (! (len == 0));
	}

	@Override
	public void  setExtensionType(int value)
	{
	}

	public static void  fpc_init_typed_consts_helper()
	{
	    // Do nothing
	}    

}
