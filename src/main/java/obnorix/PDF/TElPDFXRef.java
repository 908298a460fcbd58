/*
 * Holds a trailer dictionary, a stream reference and a flag, and makes itself the parent of any
 * trailer passed to setTrailer.
 */
package obnorix.PDF;

public class TElPDFXRef extends TElPDFCpxObj 
{
	protected TElPDFDictionary fTrailer; 

	protected TElPDFStream FStream; 
	protected boolean FStreamUsed; 

	public TElPDFXRef(TElPDFFile AParent)
	{
		super(AParent);
		fTrailer = null;
		FStream = null;
		FStreamUsed = false;
	}

	public TElPDFXRef()
	{
		super();
	}

	@Override
	public void Destroy() 
	{
		// Only drops the references; the trailer and stream are not destroyed here.
		fTrailer = null;
		FStream = null;
		super.Destroy();
	}

	public TElPDFDictionary getTrailer()
	{
		TElPDFDictionary result = null;
		result = fTrailer;
		return result;
	}

	public final void setTrailer(TElPDFDictionary Value)
	{
		fTrailer = Value;
		if (Value != null)
			fTrailer.FParent = this;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
