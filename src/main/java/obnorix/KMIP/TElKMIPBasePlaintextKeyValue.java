/*
 * Base for plaintext key values that carry their own attribute list alongside the key material.
 * loadAttributesFromNode walks the children of a node. Each attribute-tagged child becomes a
 * stored attribute that then loads its data from that child, and the position of the key-material
 * child is returned. clear and Destroy act on that attribute list, and getAttributes exposes the
 * list object itself rather than a copy.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public abstract class TElKMIPBasePlaintextKeyValue extends TElKMIPKeyValue 
{
	/**
	 * Owned attribute list, created in the constructor and freed in Destroy; getAttributes hands
	 * out this same object.
	 */
	protected TElKMIPAttributesList FAttributes;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElKMIPBasePlaintextKeyValue()
	{
		super();
		FAttributes = new TElKMIPAttributesList();
	}

	@Override
	public void Destroy()
	{
		Object[] tempObjects = new Object[1];
		tempObjects[0] = FAttributes;
		SBUtils.freeAndNil(tempObjects);
		FAttributes = (TElKMIPAttributesList) tempObjects[0];
		super.Destroy();
	}

	public void clear()
	{
		FAttributes.clear();
	}

	public TElKMIPAttributesList getAttributes()
	{
		return FAttributes;
	}

	/**
	 * Returns the position of the last key-material child. If there is none, EElKMIPError is
	 * thrown, but only after every attribute child has already been added to the list.
	 */
	public final int loadAttributesFromNode(TElKMIPNode ANode)
	{
		int result = 0;
		result = - 1;
		TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
		try
		{
			for(int i = 0, stop_ = ANode.getChildNodesCount() - 1; i <= stop_; i++)
			{
				if (SBBufferUtils.compareContent(ANode.getChildNodeAt(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL))
				{
					result = i;
				}
				if (SBBufferUtils.compareContent(ANode.getChildNodeAt(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
				{
					try
					{
						// add returns -1 for a null argument, so a negative index is treated as a
						// child the factory produced no attribute for; otherwise the stored copy
						// is loaded from the child node.
						int attrIndex = FAttributes.add(factory.createInstance(ANode.getChildNodeAt(i)));
						if (attrIndex < 0)
						{
							throw new EElKMIPError("Invalid Key Value");
						}
						FAttributes.getItemAt(attrIndex).loadFromNode(ANode.getChildNodeAt(i));
					}
					catch (Exception e)
					{
						// Failures are logged together with the whole parent node and then
						// rethrown.
						TElDumper _dumper = SBDumper.Dumper;
						if (null != _dumper)
						{
							if (_dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPBasePlaintextKeyValue", "LoadAttributesFromNode", e.getMessage());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPBasePlaintextKeyValue", "LoadAttributesFromNode", "Node with an error:");
								SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPBasePlaintextKeyValue", "LoadAttributesFromNode", ANode);
							}
						}
						throw e;
					}
				}
			}
			if (result == - 1)
			{
				throw new EElKMIPError("Invalid Key Value");
			}
		}
		finally
		{
			Object[] tempObjects = new Object[1];
			tempObjects[0] = factory;
			SBUtils.freeAndNil(tempObjects);
			factory = (TElKMIPAttributeFactory) tempObjects[0];
		}
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
