/*
 * Converts a signature reference to and from a PDF SigRef dictionary. loadFromDictionary reads
 * TransformMethod, DigestMethod, DigestValue, Data, DigestLocation and TransformParams into the
 * fields, turning names into small codes. createDict writes a new dictionary for a given document
 * from the same fields. The codes are shared by both directions: transform 1 DocMDP, 2 UR, 3
 * FieldMDP, 4 Identity, 5 UR3, 0xFF unrecognized; digest 1 MD5, 2 SHA1, 0xFF unrecognized, 0xFE no
 * digest. The field list and the properties object belong to this instance and are released by
 * Destroy.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElPDFSigRefEntry extends DestructibleObject
{
	/**
	 * Field names for FieldMDP; loadFromDictionary appends to it and createDict passes it to the
	 * FieldMDP fields helper.
	 */
	protected TElStringList FFields;
	/**
	 * DocMDP P value, 2 by default; written as P in TransformParams and read back with 2 as the
	 * fallback.
	 */
	protected int FP;
	protected short FDocMDPAccessPermissions;
	protected TElPDFURProperties FProperties;
	protected short FDigestMethod;
	protected short FTransformMethod;
	protected boolean FValid;
	/**
	 * Object that the Data entry points at; when its parent is an indirect object, createDict
	 * references that object instead of the catalog.
	 */
	protected TElPDFObject FData;
	protected byte[] FDigestValue;
	/**
	 * Offset and size taken from a two-element DigestLocation array; only DocMDP and FieldMDP
	 * entries set them, otherwise both stay 0.
	 */
	protected int FDigestOffset;
	protected int FDigestSize;
	/**
	 * TransformParams V name; when it is empty, createDict writes 1.2 instead.
	 */
	protected String /* Unicode */ FV;
	/**
	 * FieldMDP Action code: 1 All, 2 Include, 3 Exclude, 0xFF unset or unrecognized.
	 */
	protected short FAction;

	public TElPDFSigRefEntry()
	{
		super();
		FFields = new TElStringList();
		FP = 2;
		FDocMDPAccessPermissions = 0;
		FProperties = null;
		FDigestMethod = (short)1;
		FTransformMethod = (short)1;
		FValid = false;
		FData = null;
		FDigestValue = new byte[0];
		FDigestOffset = 0;
		FDigestSize = 0;
		FV = SBStrUtils.EmptyString;
		FAction = (short)0xFF;
	}

	/**
	 * Each owned object and buffer goes through a one-element array so the helper can replace the
	 * reference, and the value is copied back afterwards, so the field holds whatever the helper
	 * left there.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempObj0 = new Object[1];
		tempObj0[0] = FFields;
		SBUtils.freeAndNil(tempObj0);
		FFields = (TElStringList)tempObj0[0];
		tempObj0[0] = FProperties;
		SBUtils.freeAndNil(tempObj0);
		FProperties = (TElPDFURProperties)tempObj0[0];
		byte[][] tempArr0 = new byte[1][];
		ArrayHelper.initByteArray(tempArr0, 0);
		tempArr0[0] = FDigestValue;
		SBUtils.releaseArray(tempArr0);
		FDigestValue = tempArr0[0];
		String[] tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FV;
		SBUtils.releaseString(tempStr0);
		FV = tempStr0[0];
		super.Destroy();
	}

	/**
	 * Builds the dictionary without adding it to the file; only FieldMDP parameters become a
	 * separate indirect object. Example for a new entry (FTransformMethod 1, FP 2, empty FV, FData
	 * null): Type SigRef, TransformMethod DocMDP, an inline TransformParams with P 2 and V 1.2,
	 * the MD5 digest entries, and Data referencing the catalog's indirect object.
	 */
	public final TElPDFDictionary createDict(TElPDFDocument doc)
	{
		TElPDFDictionary result = null;
		TElPDFDictionary sigRef = null;
		TElPDFIndirect dataRef = null;
		TElPDFIndirect parentIndirect = null;
		TElPDFObject cat = null;
		int objNum;
		int genNum;
		cat = doc.getDocumentCatalog();
		if ((cat != null) && (cat.getParent() instanceof TElPDFIndirect))
			parentIndirect = (TElPDFIndirect)cat.getParent();
		if ((FData != null) && (FData.getParent() instanceof TElPDFIndirect))
		{
			dataRef = (TElPDFIndirect)FData.getParent();
		}
		// An indirect Data object takes precedence over the catalog as the Data target.
		if (dataRef != null)
			parentIndirect = dataRef;
		result = new TElPDFDictionary(doc.getPDFFile());
		SBPDFCore.addNameObjectToDictionary(result, "Type", "SigRef");
		// Codes without a case, such as 0xFF, write neither TransformMethod nor TransformParams.
		switch (FTransformMethod)
		{
			case 5: 
				SBPDFCore.addNameObjectToDictionary(result, "TransformMethod", "UR3");
				break;
		case 1: 
				SBPDFCore.addNameObjectToDictionary(result, "TransformMethod", "DocMDP");
				sigRef = new TElPDFDictionary(doc.getPDFFile());
				SBPDFCore.addNameObjectToDictionary((TElPDFDictionary)sigRef, "Type", "TransformParams");
				SBPDFCore.addIntObjectToDictionary((TElPDFDictionary)sigRef, "P", FP);
				if ((FV == null) || (FV.length() <= 0))
				{
					SBPDFCore.addNameObjectToDictionary((TElPDFDictionary)sigRef, "V", "1.2");
				}
				else
				{
					SBPDFCore.addNameObjectToDictionary((TElPDFDictionary)sigRef, "V", FV);
				}
				sigRef.setRender(true);
				((TElPDFDictionary)result).add(SBUtils.bytesOfString("TransformParams"), (TElPDFObject)sigRef);
				break;
		case 4: 
				SBPDFCore.addNameObjectToDictionary(result, "TransformMethod", "Identity");
				break;
		case 2: 
				SBPDFCore.addNameObjectToDictionary(result, "TransformMethod", "UR");
				break;
		case 3: 
				SBPDFCore.addNameObjectToDictionary(result, "TransformMethod", "FieldMDP");
				sigRef = new TElPDFDictionary(doc.getPDFFile());
				SBPDFCore.addNameObjectToDictionary((TElPDFDictionary)sigRef, "Type", "TransformParams");
				if ((FV == null) || (FV.length() <= 0))
				{
					SBPDFCore.addNameObjectToDictionary((TElPDFDictionary)sigRef, "V", "1.2");
				}
				else
				{
					SBPDFCore.addNameObjectToDictionary((TElPDFDictionary)sigRef, "V", FV);
				}
				SBPDF.addFieldMDPActionToDictionary((TElPDFDictionary)sigRef, FAction);
				SBPDF.addFieldMDPFieldsToDictionary(doc, (TElPDFDictionary)sigRef, FFields);
				sigRef.setRender(true);
				// object and generation numbers are returned through one-element arrays
				int[] objNumOut = {0};
				int[] genNumOut = {0};
				// Unlike DocMDP, the FieldMDP parameters are registered as their own indirect
				// object, and the result holds only a reference to them.
				doc.createIndirectObject(sigRef, objNumOut, genNumOut);
				objNum = objNumOut[0];
				genNum = genNumOut[0];
				((TElPDFDictionary)result).add(SBUtils.bytesOfString("TransformParams"), (TElPDFObject)doc.createReference(objNum, genNum));
				break;
		}
		// 0xFE means no digest: DigestLocation, DigestValue and DigestMethod are all left out.
		if (FDigestMethod != (short)0xFE)
		{
			TElPDFArray digestLoc = new TElPDFArray(doc.getPDFFile());
			SBPDFCore.addIntObjectToArray((TElPDFArray)digestLoc, 0);
			SBPDFCore.addIntObjectToArray((TElPDFArray)digestLoc, 0);
			// DigestLocation is written as [0 0] followed by twenty spaces of padding.
			digestLoc.setAfter(SBUtils.bytesOfString("                    "));
			digestLoc.setRender(true);
			((TElPDFDictionary)result).add(SBUtils.bytesOfString("DigestLocation"), (TElPDFObject)digestLoc);
			TElPDFString digestVal = new TElPDFString(doc.getPDFFile());
			digestVal.setEncoding(TPDFStringEncoding.seHexadecimal);
			String digestMethod = "";
			// Every code other than 1, including 0xFF, gets SHA1. The hex string is filled with
			// spaces as wide as the hex form of the digest: 40 characters for a 20-byte SHA-1, 32
			// for a 16-byte MD5.
			if (FDigestMethod != 1)
			{
				digestVal.setStr("                                        ");
				digestMethod = "SHA1";
			}
			else
			{
				digestVal.setStr("                                ");
				digestMethod = "MD5";
			}
			((TElPDFDictionary)result).add(SBUtils.bytesOfString("DigestValue"), (TElPDFObject)digestVal);
			SBPDFCore.addNameObjectToDictionary((TElPDFDictionary)result, "DigestMethod", digestMethod);
			String[] tempStr0 = new String[1];
			ArrayHelper.initString(tempStr0, 0);
			tempStr0[0] = digestMethod;
			SBUtils.releaseString(tempStr0);
			digestMethod = tempStr0[0];
		}
		// If the catalog is not in an indirect object and there is no indirect Data object, no
		// Data entry is written.
		if (parentIndirect != null)
			SBPDFCore.addReferenceToDictionary((TElPDFDictionary)result, "Data", doc.createReference(parentIndirect.getObjNumber(), parentIndirect.getGenNumber()));
		((TElPDFDictionary)result).setRender(true);
		return result;
	}

	public short getDigestMethod()
	{
		return FDigestMethod;
	}

	public short getDocMDPAccessPermissions()
	{
		return FDocMDPAccessPermissions;
	}

	public short getFieldMDPAction()
	{
		return FAction;
	}

	public TElStringList getFieldMDPFields()
	{
		return FFields;
	}

	public short getTransformMethod()
	{
		return FTransformMethod;
	}

	/**
	 * Created on first request, so repeated calls return the same instance, which Destroy frees.
	 */
	public final TElPDFURProperties getURProperties()
	{
		if (FProperties == null)
			FProperties = new TElPDFURProperties();
		return FProperties;
	}

	public boolean getValid()
	{
		return FValid;
	}

	/**
	 * Fills the fields from a parsed SigRef dictionary. The transform method, digest method,
	 * digest value and FData are reassigned on every call. Other fields change only when their
	 * entry is present and has the expected type.
	 */
	public final void loadFromDictionary(TElPDFDictionary dict)
	{
		String transformMethod = "";
		String digestMethod = "";
		String alg = "";
		TElPDFObject o = null;
		TElPDFDictionary params = null;
		transformMethod = SBPDFCore.getNameObjectFromDictionary(dict, "TransformMethod", "", true);
		if (SBStrUtils.compareStr(transformMethod, "DocMDP") == 0)
			FTransformMethod = (short)1;
		else
			if (SBStrUtils.compareStr(transformMethod, "FieldMDP") == 0)
				FTransformMethod = (short)3;
			else
				if (SBStrUtils.compareStr(transformMethod, "UR") == 0)
					FTransformMethod = (short)2;
				else
					if (SBStrUtils.compareStr(transformMethod, "UR3") == 0)
						FTransformMethod = (short)5;
					else
						if (SBStrUtils.compareStr(transformMethod, "Identity") == 0)
							FTransformMethod = (short)4;
						else
							FTransformMethod = (short)0xFF;
		// MD5 is passed as the default name. An empty name maps to 0xFE, which createDict treats
		// as no digest, and any other unknown name maps to 0xFF.
		digestMethod = SBPDFCore.getNameObjectFromDictionary(dict, "DigestMethod", "MD5", false);
		if (SBStrUtils.compareStr(digestMethod, "MD5") == 0)
			setDigestMethod((short)1);
		else
			if (SBStrUtils.compareStr(digestMethod, "SHA1") == 0)
				setDigestMethod((short)2);
			else
				if (!SBStrUtils.stringIsEmpty(digestMethod))
					setDigestMethod((short)0xFF);
				else
					setDigestMethod((short)0xFE);
		FDigestValue = SBPDFCore.getStringObjectFromDictionary(dict, "DigestValue", false);
		o = dict.getItemByName("Data");
		if ((o instanceof TElPDFRef) && (((TElPDFRef)o).getObj() != null))
			FData = ((TElPDFRef)o).getObj().getObj();
		else
			FData = null;
		if ((FTransformMethod == (short)1) || (FTransformMethod == (short)3))
		{
			o = dict.getItemByName("DigestLocation");
			// A reference is followed one level to its target before the type checks;
			// TransformParams and Fields are resolved the same way.
			if ((o instanceof TElPDFRef) && (((TElPDFRef)o).getObj() != null))
				o = ((TElPDFRef)o).getObj().getObj();
			if ((o instanceof TElPDFArray) && (((TElPDFArray)o).getCount() == 2))
			{
				// Each element is taken only when it is numeric, so [100 7] gives offset 100 and
				// size 7, while a non-numeric element keeps the earlier value.
				if (((TElPDFArray)o).getItem(0) instanceof TElPDFReal)
					FDigestOffset = (int)((TElPDFReal)((TElPDFArray)o).getItem(0)).getIntValue();
				if (((TElPDFArray)o).getItem(1) instanceof TElPDFReal)
					FDigestSize = (int)((TElPDFReal)((TElPDFArray)o).getItem(1)).getIntValue();
			}
		}
		o = dict.getItemByName("TransformParams");
		if ((o instanceof TElPDFRef) && (((TElPDFRef)o).getObj() != null))
			o = ((TElPDFRef)o).getObj().getObj();
		if (o instanceof TElPDFDictionary)
			params = (TElPDFDictionary)o;
		else
			params = null;
		// UR, UR3, Identity and unrecognized methods read nothing from TransformParams.
		if (FTransformMethod != (short)1)
		{
			if (FTransformMethod == (short)3)
			{
				alg = SBPDFCore.getNameObjectFromDictionary(params, "Action", "", true);
				if (SBStrUtils.compareStr(alg, "All") == 0)
					FAction = (short)1;
				else
					if (SBStrUtils.compareStr(alg, "Include") == 0)
						FAction = (short)2;
					else
						if (SBStrUtils.compareStr(alg, "Exclude") == 0)
							FAction = (short)3;
						else
							FAction = (short)0xFF;
				o = params.getItemByName("Fields");
				if ((o instanceof TElPDFRef) && (((TElPDFRef)o).getObj() != null))
					o = ((TElPDFRef)o).getObj().getObj();
				if (o instanceof TElPDFArray)
				{
					// String elements are appended to FFields without clearing it first, so
					// loading twice adds the names again; elements of other types are skipped.
					for (int i = 0, _for_4 = (int)(((TElPDFArray)o).getCount() - 1); i <= _for_4; i++)
					{
						if (((TElPDFArray)o).getItem(i) instanceof TElPDFString)
							FFields.add(((TElPDFString)((TElPDFArray)o).getItem(i)).getStr());
					}
				}
			}
		}
		else
		{
			// A missing P or V falls back to 2 or 1.2, the same defaults createDict writes.
			FP = SBPDFCore.getIntObjectFromDictionary(params, "P", 2, false);
			FV = SBPDFCore.getNameObjectFromDictionary(params, "V", "1.2", false);
		}
		String[] tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = transformMethod;
		SBUtils.releaseString(tempStr0);
		transformMethod = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = digestMethod;
		SBUtils.releaseString(tempStr0);
		digestMethod = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = alg;
		SBUtils.releaseString(tempStr0);
	}

	public void setDigestMethod(short value)
	{
		FDigestMethod = value;
	}

	public void setDocMDPAccessPermissions(short value)
	{
		FDocMDPAccessPermissions = value;
	}

	public void setFieldMDPAction(short value)
	{
		FAction = value;
	}

	public void setTransformMethod(short value)
	{
		FTransformMethod = value;
	}

}
