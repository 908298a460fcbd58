package obnorix.PDF;

/**
 * An image's data format: JPEG 2000 and JPEG are kept encoded, masks become stencil masks, custom data is raw samples.
 */
public enum TSBPDFImageType
{
	pitJPEG2000,
	pitJPEG,
	pitMask,
	pitMaskInverted,
	pitCustom;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
