/*
 * Holds optional derivation settings and reads and writes them as a KMIP structure node: nested
 * cryptographic parameters, three byte strings and an iteration count. loadFromNode clears the
 * object and then fills fields from whichever recognised children it finds, and saveToNode writes
 * back only the fields that carry a value. Byte strings are stored through SBUtils.cloneArray, and
 * nested parameters are rebuilt through assign. The iteration count has a separate presence flag
 * because any int, including 0, is a possible value. isSet returns true unconditionally, so the
 * isSet checks in loadFromNode and saveToNode always pass.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPDerivationParameters extends TSBBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Null when absent; replacements go through setCryptographicParameters, which frees the old
	 * instance.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters = null;
	protected byte[] FInitializationVector, FDerivationData, FSalt;
	/**
	 * Only meaningful while FIsSetIterationCount is true, because clear lowers the flag but leaves
	 * this value.
	 */
	protected int FIterationCount;
	protected boolean FIsSetIterationCount;
	
	public final void loadFromNode(TElKMIPNode Node)
	{
		int i;
		int c;
		
		// parse
		if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS)))
			throw new EElKMIPError("Wrong Tag Name");

		// Clearing first means fields whose children are missing from the node end up empty or
		// unset, not left over from earlier.
		clear();		
		c = Node.getChildNodesCount() - 1;
		i = -1;
		// Without this guard the do-while would read child 0 of an empty node; i runs from 0 to c.
		if (c >= 0)
			do
			{
				i++;

				// Each tag is tested separately rather than in an else-if chain. Children with any
				// other tag are skipped without error, and a repeated tag overwrites the earlier
				// value.
				if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)))
				{
					FCryptographicParameters = new TElKMIPCryptographicParameters();
					FCryptographicParameters.loadFromNode(Node.getChildNode(i), false);
				}

				if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INITIALIZATION_VECTOR)))
				{
					FInitializationVector = KMIPByteValueReader.readByteValue(Node, i);
				}

				if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_DATA)))
				{
					FDerivationData = KMIPByteValueReader.readByteValue(Node, i);
				}

				if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SALT)))
				{
					FSalt = KMIPByteValueReader.readByteValue(Node, i);
				}

				if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ITERATION_COUNT)))
				{
					// Goes through the setter so the presence flag is raised along with the value.
					setIterationCount(Node.getChildNode(i).getValueAsInteger());
				}
			}
			while (c > i);
		
		
			if (!isSet())
				throw new EElKMIPError("Invalid Derivation Parameters");
		}
	
	public TElKMIPDerivationParameters()
	{
		super();
		// Starts with empty byte arrays and no iteration count, so the byte-array getters do not
		// return null before any load or set.
		clear();
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	
	}
	
	public final void assign(TElKMIPDerivationParameters Source)
	{
		clear();
		setInitializationVector(Source.getInitializationVector());
		setDerivationData(Source.getDerivationData());
		setSalt(Source.getSalt());
		// The count and its flag are copied directly, because setIterationCount would raise the
		// flag even when Source never had a count.
		FIterationCount = Source.getIterationCount();
		FIsSetIterationCount = Source.getIsSetIterationCount();
		// Builds a fresh nested parameters object from Source's, or leaves none when Source has
		// none.
		setCryptographicParameters(Source.getCryptographicParameters());
	}

	public final void clear()
	{
		if (getCryptographicParameters()!= null)
		{
			Object[] os = {FCryptographicParameters};
			SBUtils.freeAndNil(os);
			FCryptographicParameters = (TElKMIPCryptographicParameters)os[0];
		}
		// The old count stays in FIterationCount, but with the flag down saveToNode does not write
		// it.
		FIsSetIterationCount = false;
		
		FInitializationVector = SBUtils.emptyArray();
		FDerivationData = SBUtils.emptyArray();
		FSalt = SBUtils.emptyArray();
	}
	
	public TElKMIPCryptographicParameters getCryptographicParameters()
    {      
      return FCryptographicParameters;
    }
	
	public byte[] getDerivationData()
    {      
      return FDerivationData;
    }
	
	public byte[] getInitializationVector()
    {      
      return FInitializationVector;
    }
	
	public boolean getIsSetIterationCount()
    {      
      return FIsSetIterationCount;
    }
	
	public int getIterationCount()
    {      
      return FIterationCount;
    }
	
	public byte[] getSalt()
    {      
      return FSalt;
    }
		
	public final boolean isSet()
	{
		boolean result;
		
		result = true;
		return result;
	}

	/**
	* The method to generate the derivation parameter
	* structure.
	* 
	* @param Node Structure for the derivation parameters.
	*/
	
	public final void saveToNode(TElKMIPNode Node)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Derivation Parameters");
		}

		Node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS));
		Node.setTagType(1);
		// Nested parameters go into a new child added with null, into which their saveToNode
		// writes; an instance that is present but not set is left out.
		if (FCryptographicParameters != null && FCryptographicParameters.isSet())
		{
			FCryptographicParameters.saveToNode(Node.getChildNode(Node.addChildNode(null)), false);
		}
		// Empty and null byte strings are both omitted, so an empty initialization vector saves
		// the same as none.
		if ((FInitializationVector != null ? FInitializationVector.length : 0) > 0)
		{
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INITIALIZATION_VECTOR),
											8, FInitializationVector));
		}
		if ((FDerivationData != null ? FDerivationData.length : 0) > 0)
		{
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_DATA),
											8, FDerivationData));
		}
		if ((FSalt != null ? FSalt.length : 0) > 0)
		{
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SALT), 8, FSalt));
		}
		// Example: after setIterationCount(0) the count 0 is written, but after clear nothing is
		// written even if the old value was 1000.
		if (FIsSetIterationCount)
		{
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ITERATION_COUNT), 
				2, FIterationCount, null));
		}
	}
	

	public final void setCryptographicParameters(TElKMIPCryptographicParameters Value)
    {      
		if (getCryptographicParameters()!= null)
		{
			Object[] os = {FCryptographicParameters};
			SBUtils.freeAndNil(os);
			FCryptographicParameters = (TElKMIPCryptographicParameters)os[0];
		}
		if (Value != null)
		{
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			// The nested object is a new instance filled by assign rather than Value itself.
			FCryptographicParameters.assign(Value);
		}
    }
	
	public final void setDerivationData(byte[] Value)
    {      
		// These setters store what SBUtils.cloneArray returns for Value, not the caller's array
		// reference.
		FDerivationData = SBUtils.cloneArray(Value);
    }
	
	public final void setInitializationVector(byte[] Value)
    {      
		FInitializationVector = SBUtils.cloneArray(Value);
    }
	
	public final void setIterationCount(int Value)
    {      
		FIsSetIterationCount = true;
		FIterationCount = Value;
    }
	
    public final void setSalt(byte[] Value)
    {      
		FSalt = SBUtils.cloneArray(Value);
    }
	
}
