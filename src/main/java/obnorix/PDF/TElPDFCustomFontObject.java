package obnorix.PDF;

import app.crypto.support.DestructibleObject;

/**
 * A font resource (font, encoding, descriptor, CID system info) that a signature widget writes
 * into the document as one indirect object. FObjNum stays 0 until addToDocument has run, which is
 * how the widget code tells written objects from new ones.
 */
public abstract class TElPDFCustomFontObject extends DestructibleObject
{
	protected int FObjNum;
	protected int FGenNum;

	public TElPDFCustomFontObject()
	{
		super();
		FObjNum = 0;
		FGenNum = 0;
	}

	public abstract TElPDFDictionary createDict(TElPDFDocument document);

	/**
	 * Writes the dictionary as a new indirect object and keeps the numbers the document gives it.
	 */
	public TElPDFIndirect addToDocument(TElPDFDocument document)
	{
		TElPDFDictionary dict = createDict(document);
		int[] objNum = new int[] { FObjNum };
		int[] genNum = new int[] { FGenNum };
		TElPDFIndirect result = document.createIndirectObject(dict, objNum, genNum);
		FObjNum = objNum[0];
		FGenNum = genNum[0];
		return result;
	}

	/**
	 * A reference to this object, writing it first when it has no number yet.
	 */
	final TElPDFRef referenceIn(TElPDFDocument document)
	{
		if (FObjNum == 0)
			addToDocument(document);
		return document.createReference(FObjNum, FGenNum);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
