package obnorix.Base;

import java.nio.charset.StandardCharsets;

/**
 * Parameters handed to crypto providers and contexts: an ordered list of name (OID) / value pairs
 * with a tag, kept and encoded as a relative distinguished name is. Names given as strings or
 * byte-array constants are the SB_KEYPROP_ / SB_CTXPROP_ constants of SBCryptoProv, one char per
 * byte.
 */
public class TElCPParameters extends TElRelativeDistinguishedName
{
	public TElCPParameters()
	{
		super();
	}

	public final int add(String name, byte[] value, byte tag)
	{
		return add(nameBytes(name), value, tag);
	}

	public final int add(TByteArrayConst name, byte[] value, byte tag)
	{
		return add(TByteArrayConst.assign_2(name), value, tag);
	}

	public final byte[] getFirstValueByOID(String name)
	{
		return getFirstValueByOID(nameBytes(name));
	}

	static byte[] nameBytes(String name)
	{
		return name == null ? new byte[0] : name.getBytes(StandardCharsets.ISO_8859_1);
	}
}
