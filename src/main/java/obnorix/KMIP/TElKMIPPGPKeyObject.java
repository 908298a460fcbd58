/*
 * Holds a KMIP PGP key object, a key version plus a TElKMIPKeyBlock, and converts it to and from a
 * TElKMIPNode. The key block is created once in the constructor and kept for the object's life.
 * clear, assign and loadFromNode all work on that same instance, and Destroy releases it. isSet
 * needs a set key version and a key block that reports itself set, and both load and save throw
 * EElKMIPError otherwise.
 */
package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPGPKeyObject extends TElKMIPObject
{

  	protected boolean FIsSetKeyVersion;
  	protected int FKeyVersion;
  	protected TElKMIPKeyBlock FKeyBlock;
  
  
 	public TElKMIPPGPKeyObject()
 	{
    	super();
    	// The block must exist before clear runs, because clear calls FKeyBlock.clear().
    	this.FKeyBlock = new TElKMIPKeyBlock();
    	this.clear();
  	}
  
 	public TElKMIPPGPKeyObject(int keyVersion, int keyFormatType)
 	{
    	this();
    	this.setKeyVersion(keyVersion);
    	// The format type is stored in the key block, which then has its own rule for whether it
    	// is set.
    	this.FKeyBlock.setKeyFormatType(keyFormatType);
  	}

	public static void fpc_init_typed_consts_helper() {
	}

  @Override
  public void Destroy()
  {
	  // freeAndNil takes an array so it can change the slot, and the field is then read back from
	  // aux[0].
	  Object[] aux = {FKeyBlock};
	  SBUtils.freeAndNil(aux);	  
      this.FKeyBlock = (TElKMIPKeyBlock)aux[0];
      super.Destroy();
  }
  
  @Override
  public void assign(TElKMIPObject source)
  {
	if (!(source instanceof TElKMIPPGPKeyObject))
		throw new EElKMIPError("Invalid type cast");
	
    // Copies into the existing block instead of taking the source's instance, so the two objects
    // never share a key block.
    this.FKeyBlock.assign(((TElKMIPPGPKeyObject)source).getKeyBlock());
    this.FKeyVersion = ((TElKMIPPGPKeyObject)source).getKeyVersion();
    this.FIsSetKeyVersion = ((TElKMIPPGPKeyObject)source).getIsSetKeyVersion();
  }
  
  public final void clear()
  {
      // FKeyVersion keeps its old number but is ignored while the flag is false.
      this.FIsSetKeyVersion = false;
      this.FKeyBlock.clear();
      
  }
  

  
 	public boolean getIsSetKeyVersion()
 	{
    	return this.FIsSetKeyVersion;
  	}
  
  public TElKMIPKeyBlock getKeyBlock()
  {
      // Returns the owned block itself, so changes made through it change this object.
      return this.FKeyBlock;
  }
  
  public int getKeyVersion()
  {
      return this.FKeyVersion;
  }
  
  @Override
  public boolean isSet()
  {
      // Both parts are needed: a version on its own, or a key block on its own, is not enough.
      return this.FIsSetKeyVersion && this.FKeyBlock.isSet();
      
  }
  
  @Override
  public void loadFromNode(TElKMIPNode sourceNode)
  {
      int idx;
      int itemsCnt;

      // A wrong tag throws at once, before clear, so the current state stays as it was.
      if (!SBUtils.compareContent(sourceNode.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY)))
        throw new EElKMIPError("Wrong Tag Name");
      
      clear();

      itemsCnt = sourceNode.getChildNodesCount();
      // Other tags are ignored, and repeated version or key block children overwrite, so the last
      // one wins.
      for(idx = 0; idx <= itemsCnt - 1 ; idx++)
      {
          if (SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY_VERSION)))
            this.setKeyVersion(sourceNode.getChildNode(idx).getValueAsInteger());

          if (!SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK)))
              continue;
          
          // The key block loads itself from the child node and raises its own errors.
          this.FKeyBlock.loadFromNode(sourceNode.getChildNode(idx));
      }
      
      if (!isSet())
            throw new EElKMIPError("Invalid Object");
      
  }
  
  @Override
  public void saveToNode(TElKMIPNode targetNode)
  {
      int idx;

      // Throws before the node is touched, so nothing is half-written.
      if (!isSet())
        throw new EElKMIPError("Invalid Object");
      
      targetNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY));
      // 1: structure
      targetNode.setTagType(1);
      
      
      // 2: integer
      targetNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY_VERSION), 2, FKeyVersion, null));
      // The key block is written into the child added at idx, which keeps the version first and
      // the key block second.
      idx = targetNode.addChildNode(null);
      this.FKeyBlock.saveToNode(targetNode.getChildNode(idx));
      
  }
  
  /**
   * Only this setter raises FIsSetKeyVersion, so a version of 0 set here still counts as present.
   */
  public final void setKeyVersion(int value)
  {
      this.FIsSetKeyVersion = true;
      this.FKeyVersion = value;
  }
  

	static {
		fpc_init_typed_consts_helper();
	}
}
