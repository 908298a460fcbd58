package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 *  Contains the fields of the Message Extension structure.
 **/
public class TElKMIPMessageExtension extends TSBBaseObject 
{
	/**
	 *  Contains the fields of the Message Extension structure.
	 **/
	public  TElKMIPMessageExtension() 
	{
		// This constructor does not call clear(), so the identifier and extension start as null
		// until clear() or loadFromNode runs. saveToNode treats both nulls as empty.
		super();
	}

	/**
	 *  Contains the fields of the Message Extension structure.
	 **/
	public  TElKMIPMessageExtension(String VendorIdentification) 
	{
		super();
		// clear() runs first so the criticality indicator and extension get their defaults. Then
		// the identifier is set.
		clear();
		FVendorIdentification = VendorIdentification;
	}

	/**
	 *  Assigns the Message Extension object to the current object.
	 **/
	/* public */ public final void assign(TElKMIPMessageExtension ME) 
	{
		// The identifier and indicator are assigned directly. The extension goes through its
		// setter.
		FVendorIdentification = ME.getVendorIdentification();
		FCriticalityIndicator = ME.getCriticalityIndicator();
		setVendorExtension(ME.getVendorExtension());
	}

	/**
	 *  Clears the current object.
	 **/
	/* public */ public final void clear() 
	{
		FVendorIdentification = "";
		FCriticalityIndicator = false;
		FVendorExtension = (byte[])SBUtils.emptyArray();
	}

	/**
	 *  Contains the criticality indicator.
	 **/
	/* public */ public boolean getCriticalityIndicator() 
	{
		
		return FCriticalityIndicator;
	}

	/**
	 *  Contains the vendor extension data.
	 **/
	public byte[] getVendorExtension() 
	{
		
		return FVendorExtension;
	}

	/**
	 *  Contains the vendor identification.
	 **/
	/* public */ public String getVendorIdentification() 
	{
		
		return FVendorIdentification;
	}

	/**
	 *  Loads the current object from a node.
	 **/
	/* public */ public final void loadFromNode(TElKMIPNode Node) 
	{
		int i;
		
		// A wrong tag throws here, and nothing is cleared or read.
		if ( !SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION)) )
		
		{
			throw new EElKMIPError("Wrong Tag Name");
		}
		
		
		// Children missing from the node leave the defaults set by clear().
		clear();
		for ( int stop_ = Node.getChildNodesCount() - 1, i_ = 0; i_ <= stop_; )
		
		{
			i = i_;
			// The checks are independent ifs. Unrecognised tags are skipped without error, and a
			// repeated tag keeps its last value.
			if ( SBUtils.compareContent(Node.getChildNodes(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION)) )
			
			
			{
				FVendorIdentification = Node.getChildNodes(i).getValueAsString();
			}
			if ( SBUtils.compareContent(Node.getChildNodes(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRITICALITY_INDICATOR)) )
			
			{
				FCriticalityIndicator = Node.getChildNodes(i).getValueAsBoolean();
			}
			if ( SBUtils.compareContent(Node.getChildNodes(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_EXTENSION)) )
			
			{
				FVendorExtension = Node.getChildNodes(i).getValueAsByteArray();
			}
			i_++;
		}
	}

	/**
	 *  Saves the current object to the specified node.
	 **/
	/* public */ public final void saveToNode(TElKMIPNode Node) 
	{
		// Overwrites the node's tag name and type, so any node passed in becomes a Message
		// Extension node.
		Node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION));
		Node.setTagType(1);
		// The identifier is omitted when null or empty, while the criticality indicator below is
		// always written.
		if ( (FVendorIdentification == null ? 0 : FVendorIdentification.length()) != 0 )
		
		{
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION), 7, FVendorIdentification));
		}
		Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRITICALITY_INDICATOR), FCriticalityIndicator));
		// The extension is written only when non-empty. A null array counts as empty.
		if ( (FVendorExtension != null ? FVendorExtension.length : 0) > 0 )
		
		{
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_EXTENSION), 1, FVendorExtension));
		}
	}

	/**
	 *  Contains the criticality indicator.
	 **/
	public void setCriticalityIndicator(boolean Value) 
	{
		FCriticalityIndicator = Value;
	}

	/**
	 *  Contains the vendor extension data.
	 **/
	public final void setVendorExtension(byte[] Value) 
	{
		FVendorExtension = (byte[])SBUtils.cloneArray(Value);
	}

	/**
	 *  Contains the vendor identification.
	 **/
	public void setVendorIdentification(String Value) 
	{
		FVendorIdentification = Value;
	}

	/**
	 *  Contains the vendor extension data.
	 **/
	/* protected */ protected byte[] FVendorExtension;
	/**
	 *  Contains the criticality indicator.
	 **/
	/* protected */ protected boolean FCriticalityIndicator;
	/**
	 *  Contains the vendor identification.
	 **/
	/* protected */ protected String FVendorIdentification;

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
