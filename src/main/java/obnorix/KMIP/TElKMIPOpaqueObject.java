/*
 * Holds a KMIP opaque object, a data type code plus a byte value, and converts it to and from a
 * TElKMIPNode. isSet needs both a set data type and a non-empty value, and loadFromNode and
 * saveToNode both throw EElKMIPError when that fails. Byte arrays passed in are cloned, so a
 * caller's later changes to them do not reach this object.
 */
package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPOpaqueObject extends TElKMIPObject
{

  	protected int FDataType;
  	/**
  	 * Separates "type never given" from a real type code of 0; only setDataType raises it.
  	 */
  	protected boolean FIsSetDataType;
  	protected byte[] FDataValue;
  
  
	public TElKMIPOpaqueObject()
	{
      super();
      // clear leaves FDataValue as an empty array rather than null, so length checks work at once.
      this.clear();
	}
  
 	public TElKMIPOpaqueObject(int dataType, byte[] value)
 	{
    	this();
    	this.setDataType(dataType);
    	// Cloned the same way setDataValue does it, so the caller's array can change without
    	// affecting this object.
    	this.FDataValue = SBUtils.cloneArray(value);
  	}

	public static void fpc_init_typed_consts_helper() {
	}

  @Override
  public void assign(TElKMIPObject source)
  {
	// Only this class's three fields are copied below; this method does not call the base assign.
	if (!(source instanceof TElKMIPOpaqueObject))
		throw new EElKMIPError("Invalid type cast");
	
    // Going through the setter clones the array, so source and copy do not share bytes.
    this.setDataValue(((TElKMIPOpaqueObject)source).getDataValue());
    this.FDataType = ((TElKMIPOpaqueObject)source).getDataType();
    this.FIsSetDataType = ((TElKMIPOpaqueObject)source).getIsSetDataType();
  }
  
  public final void clear()
  {
      this.FIsSetDataType = false;
      // FDataType keeps its old number but is ignored while FIsSetDataType is false.
      this.FDataValue = SBUtils.emptyArray();
      
  }
  

  
  public int getDataType()
  {
      return this.FDataType;
  }
  
  public byte[] getDataValue()
  {
      // Returns the internal array itself, so changes made through the result change this object.
      return this.FDataValue;
  }
  
 	public boolean getIsSetDataType()
 	{
    	return this.FIsSetDataType;
  	}
  
  @Override
  public boolean isSet()
  {
      // A set type with a zero-length value gives false, and so does a value with no type.
      return this.FIsSetDataType && (((this.FDataValue != null) ? this.FDataValue.length : 0) > 0);
      
  }
  
  @Override
  public void loadFromNode(TElKMIPNode sourceNode)
  {
      int idx;
      int itemsCnt;

      // Unlike the batch items, a wrong tag throws at once instead of going through parsingError.
      if (!SBUtils.compareContent(sourceNode.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT)))
        throw new EElKMIPError("Wrong Tag Name");
      
      clear();

      itemsCnt = sourceNode.getChildNodesCount();
      // Children with other tags are skipped without error, and a repeated tag simply overwrites,
      // so the last one wins.
      for(idx = 0; idx <= itemsCnt - 1 ; idx++)
      {
          if (SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_TYPE)))
            this.setDataType(sourceNode.getChildNode(idx).getValueAsInteger());

          // This check is separate from the one above, so a data-type child is tested here too and
          // then skipped by continue.
          if (!SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_VALUE)))
              continue;
          
          this.FDataValue = KMIPNodeValueUtils.getChildValueBytes(sourceNode, idx);
      }
      
      // Missing type or missing or empty value after the loop makes the whole load fail.
      if (!isSet())
            throw new EElKMIPError("Invalid Object");
      
  }
  
  @Override
  public void saveToNode(TElKMIPNode targetNode)
  {

      if (!isSet())
        throw new EElKMIPError("Invalid Object");
      
      // The caller's node itself becomes the opaque object; no wrapper child is added.
      targetNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT));
      // 1: structure
      targetNode.setTagType(1);
      
      // 5: enumeration
      targetNode.addChildNode(new TElKMIPNode(
        TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_TYPE), 
        5, 
        this.FDataType, null));
      
      // 8: byte string
      targetNode.addChildNode(new TElKMIPNode(
        TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_VALUE), 
        8, 
        this.FDataValue));
      
  }
  
  public final void setDataType(int value)
  {
      this.FIsSetDataType = true;
      this.FDataType = value;
  }
  
  public final void setDataValue(byte[] value)
  {
      this.FDataValue = SBUtils.cloneArray(value);
  }
  

	static {
		fpc_init_typed_consts_helper();
	}
}
