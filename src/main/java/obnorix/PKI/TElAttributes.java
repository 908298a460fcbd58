/*
 * Serializes an array of PKCS11 attributes as a TElDynStruct, writing each entry in array order;
 * deserializing is not supported and throws.
 */
package obnorix.PKI;

import obnorix.Base.TElDynStruct;

public class TElAttributes extends TElDynStruct
{
	public TPKCS11Attribute []Attribs;

	public TElAttributes(int algId, int ID, int alignment, boolean bigEndian)
	{
		super(algId, ID, alignment, bigEndian);
	}

	public TElAttributes(int algId, int ID, int alignment, boolean bigEndian, TPKCS11Attribute []Attribs)
	{
		super(algId, ID, alignment, bigEndian);
		// Overrides the alignment passed to super, so this constructor always uses an alignment of
		// 1.
		FAlignment = 1;
		this.Attribs = Attribs;
	}

	public TElAttributes()
	{
	}

	@Override
	public void doSerialize() 
	{
		int i, cnt = 0;
		// A null array is treated as empty, and nothing is written.
		if (Attribs != null) 
			cnt = Attribs.length;
		for (i = 0; i <= cnt - 1; i++) 
			writeStruct(Attribs[i]);
	}

	@Override
	public void doDeserialize() 
	{
		throw new EElPKCS11Error("Not implemented");
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}	
}
