/*
 * Maps OIDs to integer algorithm codes through two index-aligned lists: addKnownOID appends to
 * both, and getAlgorithmByOID scans them in insertion order.
 */
package obnorix.Base;

class TElOIDAlgorithmList extends TSBBaseObject
{

	static
	{
		fpc_init_typed_consts_helper();
	}

    protected TElByteArrayList FOIDs;
    protected ArrayList FValues;

	public TElOIDAlgorithmList()
	{
		super();
        FOIDs = new TElByteArrayList();
        FValues = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void Destroy() 
	{
		Object temp0[] = {FOIDs};
		SBUtils.freeAndNil(temp0);
		FOIDs = (TElByteArrayList)temp0[0];
    
		Object temp1[] = {FValues};
		SBUtils.freeAndNil(temp1);
		FValues = (ArrayList)temp1[0];
    
		super.Destroy();
	}

    public final void addKnownOID(byte[] oid, int algorithm)
	{
		// No duplicate check is made, so for an OID added twice the lookup returns the code paired
		// with its first entry.
		FOIDs.add(oid);
		FValues.add_2(Integer.valueOf(algorithm));
	}

    public final int getAlgorithmByOID(byte[] oid)
	{
		int temp0 = FOIDs.getCount() - 1;int i = 0;
		if (temp0 >= i)
		{
			do
			{
				if(i <= temp0)
				{
					byte[] temp1;
					temp1 = oid;
					if(SBBufferUtils.compareContent(temp1, FOIDs.getItem(i)))
					{
						return ((Integer)FValues.getItem(i)).intValue();
					}
					else
					{
						if(temp0 <= i)
						{
							break;
						}
					}
				}
				else
				{
					break;
				}
			} 
			while(temp0 != i++);
		}
		// Reached for an empty list or when no stored OID matches; 32767 is the not-found result.
		return 32767;
    }
}
