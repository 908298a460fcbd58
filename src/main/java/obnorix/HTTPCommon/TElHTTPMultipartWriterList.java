/*
 * Keeps an ordered list of multipart writer parts and owns them: delete, clear and Destroy free
 * the parts they remove. The addForm and addContent helpers create a part, append it first, then
 * fill it in and return its index.
 */
package obnorix.HTTPCommon;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElHTTPMultipartWriterList extends EventSender
{
	/**
	 * Holds TElHTTPMultipartWriterPart objects; the indexes returned by the add methods point into
	 * it.
	 */
	protected ArrayList FParts;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElHTTPMultipartWriterList()
	{
		super();
		FParts = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		// The parts are freed before the list itself.
		clear();
		Object[] stub0 = new Object[]{FParts};
		SBUtils.freeAndNil(stub0);
		FParts = (ArrayList)(stub0[0]);
		super.Destroy();
	}

	public final int add()
	{
		int Result = 0;
		Result = FParts.add_2(new TElHTTPMultipartWriterPart());
		return Result;
	}

	/**
	 * A null part is not stored and gives -1; otherwise the list's index is returned.
	 */
	public final int add(TElHTTPMultipartWriterPart APart)
	{
		int Result = 0;
		if (APart == null)
		{
			Result = -1;
		}
		else
		{
			Result = FParts.add_2(APart);
		}
		return Result;
	}

	/**
	 * Builds a part that carries a content ID, a type and a stream; ACloseStream is only stored on
	 * the part.
	 */
	public final int addContentStream(String AContentID, String AContentType, TElStream AStream, boolean ACloseStream)
	{
		int Result = 0;
		TElHTTPMultipartWriterPart p = null;
		p = new TElHTTPMultipartWriterPart();
		Result = add(p);
		p.setContentID(AContentID);
		p.setContentType(AContentType);
		p.setStream(AStream);
		p.setCloseStream(ACloseStream);
		return Result;
	}

	/**
	 * A form field given as a name and a text value.
	 */
	public final int addFormField(String AName, String AValue)
	{
		int Result = 0;
		TElHTTPMultipartWriterPart p = null;
		p = new TElHTTPMultipartWriterPart();
		Result = add(p);
		p.setFieldName(AName);
		p.setFieldValue(AValue);
		return Result;
	}

	/**
	 * A file upload part: field name, file name, content type and data stream.
	 */
	public final int addFormFile(String AName, String AFilename, String AContentType, TElStream AStream, boolean ACloseStream)
	{
		int Result = 0;
		TElHTTPMultipartWriterPart p = null;
		p = new TElHTTPMultipartWriterPart();
		Result = add(p);
		p.setFieldName(AName);
		p.setFilename(AFilename);
		p.setContentType(AContentType);
		p.setStream(AStream);
		p.setCloseStream(ACloseStream);
		return Result;
	}

	public final void clear()
	{
		int i = 0;
		for (i = 0; i<= FParts.getCount() - 1; i++)
		{
			((TElHTTPMultipartWriterPart)(FParts.getItem(i))).Free();
			// The slot is nulled after freeing, so the list holds no freed part before the final
			// clear.
			FParts.setItem(i, null);
		}
		FParts.clear();
	}

	/**
	 * Throws EElHTTPSError for an index outside 0..getCount()-1; otherwise it frees the part and
	 * removes its slot.
	 */
	public final void delete(int AIndex)
	{
		if (AIndex < 0 || getCount() <= AIndex)
		{
			throw new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).", new Object[]{AIndex}));
		}
		((TElHTTPMultipartWriterPart)(FParts.getItem(AIndex))).Free();
		FParts.removeAt(AIndex);
	}

	public final int getCount()
	{
		return FParts.getCount();
	}

	public final TElHTTPMultipartWriterPart getPart(int AIndex)
	{
		TElHTTPMultipartWriterPart Result = null;
		if (AIndex < 0 || getCount() <= AIndex)
		{
			throw new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).", new Object[]{AIndex}));
		}
		Result = (TElHTTPMultipartWriterPart)(FParts.getItem(AIndex));
		return Result;
	}

	/**
	 * Forwards to the list's insert; the part is then freed with the others by delete, clear or
	 * Destroy.
	 */
	public final void insert(int AIndex, TElHTTPMultipartWriterPart APart)
	{
		FParts.insert(AIndex, APart);
	}

}
