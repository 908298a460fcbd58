/*
 * Holds six rights lists plus a message string and a boolean flag, all kept as plain state for
 * other code to read and fill. Each list is created lazily: both its getter and its setter
 * allocate an empty TElStringList on first use, so neither returns null or works on it. Setters
 * never keep the caller's list object; they fill the held list through assign. Destroy frees each
 * list and releases the message before the base teardown.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElPDFURProperties extends DestructibleObject 
{
	/**
	 * Each list stays null until its getter or setter first runs, so Destroy can reach these
	 * fields while they are still null.
	 */
	protected TElStringList FAnnotationRights = null; 
	protected TElStringList FDocumentRights = null; 
	protected TElStringList FEmbeddedFileRights = null; 
	protected TElStringList FFormExRights = null; 
	protected TElStringList FFormRights = null; 
	protected TElStringList FSignatureRights = null; 
	/**
	 * Starts as SBStrUtils.EmptyString; setMessage replaces it with whatever reference is passed,
	 * null included.
	 */
	protected String FMessage = SBStrUtils.EmptyString; 
	protected boolean FP = false; 

	public TElPDFURProperties()
	{
		super();
	}

	@Override
	public void Destroy() 
	{
		// freeAndNil works through an Object holder, and the value left in the holder is cast back
		// into the field.
		Object[] Ref = {FDocumentRights};
		SBUtils.freeAndNil(Ref);
		FDocumentRights = (TElStringList) Ref[0];
		Ref = new Object[] {FFormRights};
		SBUtils.freeAndNil(Ref);
		FFormRights = (TElStringList) Ref[0];
		Ref = new Object[] {FFormExRights};
		SBUtils.freeAndNil(Ref);
		FFormExRights = (TElStringList) Ref[0];
		Ref = new Object[] {FAnnotationRights};
		SBUtils.freeAndNil(Ref);
		FAnnotationRights = (TElStringList) Ref[0];
		Ref = new Object[] {FSignatureRights};
		SBUtils.freeAndNil(Ref);
		FSignatureRights = (TElStringList) Ref[0];
		Ref = new Object[] {FEmbeddedFileRights};
		SBUtils.freeAndNil(Ref);
		FEmbeddedFileRights = (TElStringList) Ref[0];
		String[] StrRef = new String[1];
		ArrayHelper.initStringRef(StrRef, 0);
		StrRef[0] = FMessage;
		SBUtils.releaseString(StrRef);
		FMessage = StrRef[0];
		super.Destroy();
	}

	public final TElStringList getAnnotationRights()
	{
		TElStringList result = null;
		// Because the field itself is returned, callers can add to the list directly and the
		// changes stay with this object.
		if (FAnnotationRights == null)
			FAnnotationRights = new TElStringList();
		result = FAnnotationRights;
		return result;
	}

	public final TElStringList getDocumentRights()
	{
		TElStringList result = null;
		if (FDocumentRights == null)
			FDocumentRights = new TElStringList();
		result = FDocumentRights;
		return result;
	}

	public final TElStringList getEmbeddedFileRights()
	{
		TElStringList result = null;
		if (FEmbeddedFileRights == null)
			FEmbeddedFileRights = new TElStringList();
		result = FEmbeddedFileRights;
		return result;
	}

	public final TElStringList getFormExRights()
	{
		TElStringList result = null;
		if (FFormExRights == null)
			FFormExRights = new TElStringList();
		result = FFormExRights;
		return result;
	}

	public final TElStringList getFormRights()
	{
		TElStringList result = null;
		if (FFormRights == null)
			FFormRights = new TElStringList();
		result = FFormRights;
		return result;
	}

	public String getMessage()
	{
		String result = SBStrUtils.EmptyString;
		result = FMessage;
		return result;
	}

	public boolean getP()
	{
		// Only stored and returned; nothing in this class acts on it.
		boolean result = false;
		result = FP;
		return result;
	}

	public final TElStringList getSignatureRights()
	{
		TElStringList result = null;
		if (FSignatureRights == null)
			FSignatureRights = new TElStringList();
		result = FSignatureRights;
		return result;
	}

	public final void setAnnotationRights(TElStringList Value)
	{
		// The held list is never replaced by Value; only its contents are taken from Value through
		// assign.
		if (FAnnotationRights == null)
			FAnnotationRights = new TElStringList();
		FAnnotationRights.assign(Value);
	}

	public final void setDocumentRights(TElStringList Value)
	{
		if (FDocumentRights == null)
			FDocumentRights = new TElStringList();
		FDocumentRights.assign(Value);
	}

	public final void setEmbeddedFileRights(TElStringList Value)
	{
		if (FEmbeddedFileRights == null)
			FEmbeddedFileRights = new TElStringList();
		FEmbeddedFileRights.assign(Value);
	}

	public final void setFormExRights(TElStringList Value)
	{
		if (FFormExRights == null)
			FFormExRights = new TElStringList();
		FFormExRights.assign(Value);
	}

	public final void setFormRights(TElStringList Value)
	{
		if (FFormRights == null)
			FFormRights = new TElStringList();
		FFormRights.assign(Value);
	}

	public void setMessage(String Value)
	{
		FMessage = Value;
	}

	public void setP(boolean Value)
	{
		FP = Value;
	}

	public final void setSignatureRights(TElStringList Value)
	{
		if (FSignatureRights == null)
			FSignatureRights = new TElStringList();
		FSignatureRights.assign(Value);
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
