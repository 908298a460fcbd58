/*
 * Picks which parts and relationships of an Office Open XML package a signature covers, and
 * reports whether a loaded signature covers them. addDocument and isDocumentSigned both walk the
 * package through collectDocumentParts, skipping the seven relationship types that
 * isOptionalRelationshipType accepts. addDocument records signed parts and signed relationship
 * parts in the inherited FSignedParts list, and refuses to run once the signature is calculated or
 * when no package is attached. Attaching a signature line copies its setup into FSignatureInfoV1,
 * which then builds and reads the custom XML objects and references during signing and
 * verification.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.Security.TElXMLObjectList;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

public class TElOfficeOpenXMLSignatureHandler extends TElOfficeOpenXMLBaseSignatureHandler
{
	/**
	 * Created in both constructors and freed in Destroy; reset clears its contents but keeps the
	 * object.
	 */
	TElOfficeXMLSignatureInfoV1 FSignatureInfoV1;
	
	public TElOfficeOpenXMLSignatureHandler()
	{
		super();
		this.FSignatureInfoV1 = new TElOfficeXMLSignatureInfoV1();
		
	}

	@Override
	public boolean isAttachedToSignatureView(TElOfficeOpenXMLSignatureView aSignatureView)
	{
		// True only for a signature line, while the info is marked included and its setup ID
		// equals the line's ID; any other view gives false and is not passed to the superclass.
		boolean Result = false;
		if ((aSignatureView instanceof TElOfficeOpenXMLSignatureLine) && (getSignatureInfoV1().getIncluded()))
		{
			TElOfficeOpenXMLSignatureLine sl = (TElOfficeOpenXMLSignatureLine)aSignatureView;
			if (getSignatureInfoV1().getSetupID().equals(sl.getID()))
				Result = true;
		}
		
		return Result;
		
	}
	
	public final boolean isOptionalRelationshipType(String aRelTypeUri)
	{
		// The match is exact and case-sensitive, so a type differing only in case counts as
		// required; a null argument throws NullPointerException from the first equals call.
		boolean Result = 
				(aRelTypeUri.equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature")) || 
				(aRelTypeUri.equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin")) || 
				(aRelTypeUri.equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate")) || 
				(aRelTypeUri.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties")) || 
	       		(aRelTypeUri.equals("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties")) || 
	       		(aRelTypeUri.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml")) || 
	       		(aRelTypeUri.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps")); 

		return Result;
	}
	
	@Override
	public boolean isSignatureTypeSupported(String aSignatureTypes, TSBOfficeDocumentFormat aDocumentFormat) 
	{
		// Only a format whose ordinal is 2, paired with exactly the package signature relationship
		// type, is supported; every other combination returns false.
		boolean Result = false;
		
		if (aDocumentFormat.fpcOrdinal() == 2)
		{
			Result = aSignatureTypes.equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");
		}
		
		return Result;
	}
	
	public static TElOfficeOpenXMLSignatureHandler create(Class AClass)
	{
		// Dispatches to create__fpcvirtualclassmethod__ of the given class
		TElOfficeOpenXMLSignatureHandler.CreateInvoker invoker = new TElOfficeOpenXMLSignatureHandler.CreateInvoker();
		// The named invoker is deep-copied into the blank one created above, and the blank one
		// then performs the call with an empty argument array.
		new TElOfficeOpenXMLSignatureHandler.CreateInvoker(AClass, "create__fpcvirtualclassmethod__", new java.lang.Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElOfficeOpenXMLSignatureHandler create__fpcvirtualclassmethod__(Class AClass)
	{
		return new TElOfficeOpenXMLSignatureHandler();
		
	}
	
	/**
	 * Wraps the reflective call so that invoke can return the result already cast to the handler
	 * type; a result of another type makes that cast throw ClassCastException.
	 */
	public static final class CreateInvoker //for classes
		extends VirtualClassMethodInvoker
	{
		public CreateInvoker(Object AClassInstance, String AMemberName, java.lang.Class[] AArgumentTypes)
		{
			super(AClassInstance, AMemberName, AArgumentTypes);
			
		}
		
		public CreateInvoker(MethodRecord Memento)
		{
			super(Memento);
			
		}
		
		public CreateInvoker()
		{
			super();
			
		}
		
		public final TElOfficeOpenXMLSignatureHandler invoke()
		{
			return (TElOfficeOpenXMLSignatureHandler)invokeObjectFunc(new Object[] { }) ;
		}
		
	}
	
	public TElOfficeOpenXMLSignatureHandler(TSBBaseObject AOwner)
	{
		super(AOwner);
		this.FSignatureInfoV1 = new TElOfficeXMLSignatureInfoV1();
		
	}
	
	@Override
	public void Destroy()
	{
		// reset runs first, while FSignatureInfoV1 is still set, so its contents are cleared
		// before the object itself is released.
		reset();
		Object[] tempR = new Object[] { this.FSignatureInfoV1 };
		SBUtils.freeAndNil(tempR);
		this.FSignatureInfoV1 = (TElOfficeXMLSignatureInfoV1)tempR[0];
		super.Destroy();
		
	}
	
	@Override
	public void addCoreProperties()
	{
		if (getIsCalculated())
			throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
		
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		
		TElOfficeOpenXMLRelationship r = FPackage.getRelationships().getRelationshipByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
		// The handler acts only when the core-properties relationship exists, its target mode has
		// ordinal 0 and its target is non-empty; otherwise nothing is added.
		if ((r != null) && (r.getTargetMode().fpcOrdinal() == 0))
		{
			String URI = r.getTarget();
			if ((URI != null) && (URI.length() != 0))
			{
				// The target is resolved against the package root. A target that names no existing
				// part adds no part, but the relationship ID is still recorded below.
				TElOfficePackagePart part = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(r.getTarget())));
					if (part != null)
						addPart(part);
					
					// The root signed relationship part is reused if present, otherwise created
					// and added, so repeated calls add IDs to one entry instead of creating
					// duplicates.
					TElOfficeOpenXMLSignedRelationshipPart pr = getSignedRelationshipPartByPartURI("/");
					if (pr == null)
					{
						pr = new TElOfficeOpenXMLSignedRelationshipPart(this, SBOfficeXMLCore.getRelationshipURI("/"), "application/vnd.openxmlformats-package.relationships+xml", "/");
						pr.FDigestMethod = FDigestMethod;
						FSignedParts.add(pr);
					}
					
					pr.addSourceId(r.getID());
			}
			
		}
		
	}
	
	@Override
	public void addDocument()
	{
		if (getIsCalculated())
			throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
		
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		
		int i = 0;
		int tmp0 = 0;
		TElOfficeOpenXMLSignedRelationshipPart pr = null;
		// The root relationship part lists every non-optional package relationship ID. It is added,
		// or an existing one is reused, even when it lists none.
		pr = getSignedRelationshipPartByPartURI("/");
		boolean rootExists = (pr != null);
		if (!rootExists)
		{
			pr = new TElOfficeOpenXMLSignedRelationshipPart(this, "/_rels/.rels", "application/vnd.openxmlformats-package.relationships+xml", "/");
			pr.FDigestMethod = FDigestMethod;
		}
		// Each required package-level relationship is listed by ID. For example, with three
		// relationships whose types are core-properties, officeDocument and extended-properties,
		// only the officeDocument ID is added.
		tmp0 = FPackage.getRelationships().getCount() - 1;
		if (tmp0 >= 0)
		{
			int i$ = -1;
			do
			{
				i$ ++ ;
				i = i$;
				if (!isOptionalRelationshipType(FPackage.getRelationships().getRelationship(i).getRelationshipType()))
					pr.addSourceId(FPackage.getRelationships().getRelationship(i).getID());
				
			}
			while (!(tmp0 <= i$));
		}
		
		if (!rootExists)
			FSignedParts.add(pr);
		TElStringList parts = new TElStringList();
		try
		{
			// Each URI returned names an existing part, so getPart below does not yield null for
			// it.
			this.collectDocumentParts(parts);
			tmp0 = parts.getCount() - 1;
			if (tmp0 >= 0)
			{
				int i$ = -1;
				do
				{
					i$ ++ ;
					i = i$;
					TElOfficePackagePart part = FPackage.getPart(parts.getString(i));
					// Parts without relationships get no relationship entry; the part itself is
					// still added as a signed part further down.
					if (part.getRelationships().getCount() > 0)
					{
						pr = new TElOfficeOpenXMLSignedRelationshipPart(this, SBOfficeXMLCore.getRelationshipURI(part.getURI()), "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
						pr.FDigestMethod = FDigestMethod;
						int tmp1 = part.getRelationships().getCount() - 1;
						if (tmp1 >= 0)
						{
							int i2$ = -1;
							do
							{
								i2$ ++ ;
								int i2 = i2$;
								String relType = part.getRelationships().getRelationship(i2).getRelationshipType();
								if (!isOptionalRelationshipType(relType))
									pr.addSourceId(part.getRelationships().getRelationship(i2).getID());
								
							}
							while (!(tmp1 <= i2$));
						}
						
						// A relationship entry whose relationships are all optional would list
						// nothing, so it is freed instead of added. The root entry is the
						// exception and is kept even when empty.
						if (pr.getSourceIdCount() > 0)
							FSignedParts.add(pr);
						else
						{
							Object[] tempR = new Object[] { pr };
							SBUtils.freeAndNil(tempR);
							pr = (TElOfficeOpenXMLSignedRelationshipPart)tempR[0];
						}
						
					}
					
					TElOfficeOpenXMLSignedPart prt = new TElOfficeOpenXMLSignedPart(this, part.getURI(), part.getContentType());
					prt.FDigestMethod = FDigestMethod;
					FSignedParts.add(prt);
				}
				while (!(tmp0 <= i$));
			}
			
		}
		finally
		{
			// Runs on every path, including exceptions thrown while adding parts, so the temporary
			// list is always released.
			Object[] tempR = new Object[] { parts };
			SBUtils.freeAndNil(tempR);
			parts = (TElStringList)tempR[0];
		}
		
	}
	
	@Override
	public void attachToSignatureView(TElOfficeOpenXMLSignatureView aSignatureView)
	{
		if (aSignatureView instanceof TElOfficeOpenXMLSignatureLine)
		{
			TElOfficeOpenXMLSignatureLine sl = (TElOfficeOpenXMLSignatureLine)aSignatureView;
			
			// Copies the line's setup into the signature info that createCustomObjects later
			// writes out.
			getSignatureInfoV1().setIncluded(true);
			getSignatureInfoV1().setSetupID(sl.getID());
			// A null or empty provider ID on the line is replaced by the fixed default string; any
			// other value is copied unchanged.
			if ((sl.getSignatureProviderId() == null) || (sl.getSignatureProviderId().length() <= 0))
				getSignatureInfoV1().setSignatureProviderId("{00000000-0000-0000-0000-000000000000}");
			else
				getSignatureInfoV1().setSignatureProviderId(sl.getSignatureProviderId());
			
			getSignatureInfoV1().setSignatureProviderUrl(sl.getSignatureProviderUrl());
			getSignatureInfoV1().setDelegateSuggestedSigner(sl.getSuggestedSigner());
			getSignatureInfoV1().setDelegateSuggestedSigner2(sl.getSuggestedSigner2());
			getSignatureInfoV1().setDelegateSuggestedSignerEmail(sl.getSuggestedSignerEmail());
			FSignatureView = aSignatureView;
		}
		else
			super.attachToSignatureView(aSignatureView);
		
	}
	
	@Override
	public boolean checkCustomReferences(TElXMLReferenceList aReferences)
	{
		boolean Result = false;
		
		// Delegates entirely to the signature info, so this handler adds no checks of its own on
		// the references.
		Result = FSignatureInfoV1.checkReferences(aReferences);
		
		return Result;
	}
	
	public final void collectDocumentParts(TElStringList aParts)
	{
		String URI = "";
		int i = 0;
		int i2 = 0;
		TElOfficeOpenXMLRelationship r = null;
		TElOfficePackagePart part = null;
		int tmp0 = 0;
		
		// First pass: the direct targets of required package relationships whose target mode has
		// ordinal 0. A target is kept only if it is not yet listed and an existing part has that
		// URI.
		tmp0 = FPackage.getRelationships().getCount() - 1;
		if (tmp0 >= 0)
		{
			int i$ = -1;
			do
			{
				i$ ++ ;
				i = i$;
				r = FPackage.getRelationships().getRelationship(i);
				if ((!isOptionalRelationshipType(r.getRelationshipType())) && (r.getTargetMode().fpcOrdinal() == 0))
				{
					URI = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(r.getTarget()));
						if ((aParts.indexOf(URI) < 0) && (FPackage.getPart(URI) != null))
							aParts.add(URI);
						
				}
				
			}
			while (!(tmp0 <= i$));
		}
		
		int i$ = 0;
		// The count is read on every pass, so parts appended inside this loop are visited too. The
		// walk therefore follows relationships transitively until no new part turns up, and the
		// indexOf check stops cycles from repeating parts.
		while (!(aParts.getCount() <= i$))
		{
			// Never null, because only URIs that getPart resolved were added to the list.
			part = FPackage.getPart(aParts.getString(i$));
			int tmp1 = part.getRelationships().getCount() - 1;
			if (tmp1 >= 0)
			{
				int i2$ = -1;
				do
				{
					i2$ ++ ;
					i2 = i2$;
					r = part.getRelationships().getRelationship(i2);
					if ((!isOptionalRelationshipType(r.getRelationshipType())) && (r.getTargetMode().fpcOrdinal() == 0))
					{
						// Relative targets resolve against getPartURIPath of the source part's
						// URI, not against the package root as in the first pass.
						URI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(r.getTarget()));
							if ((aParts.indexOf(URI) < 0) && (FPackage.getPart(URI) != null))
								aParts.add(URI);
							
					}
					
				}
				while (!(tmp1 <= i2$));
			}
			
			i$ ++ ;
		}
		
		URI = "";
	}
	
	@Override
	public void createCustomObjects(TElXMLObjectList aDestination, String aObjectID, TElXMLDOMDocument aContext, TElXMLCustomFormatter aFormatter)
	{
		FSignatureInfoV1.createObjects(aDestination, aObjectID, aContext, aFormatter);
		
	}
	
	@Override
	public void createCustomReferences(TElXMLReferenceList aDestination)
	{
		// References are produced with this handler's current digest method, so a later change of
		// that method only affects references created afterwards.
		FSignatureInfoV1.createReferences(aDestination, getDigestMethod());
		
	}
	
	@Override
	public void detachFromSignatureView(TElOfficeOpenXMLSignatureView aSignatureView)
	{
		if (aSignatureView instanceof TElOfficeOpenXMLSignatureLine)
		{
			// Only the setup ID is cleared; the included flag and provider fields stay as attach
			// set them.
			getSignatureInfoV1().setSetupID("");
			FSignatureView = null;
		}
		else
			super.detachFromSignatureView(aSignatureView);
		
	}
	
	@Override
	public String getName()
	{
		String Result = "";
		
		Result = "Open XML Digital Signature";
		
		return Result;
	}
	
	public TElOfficeXMLSignatureInfoV1 getSignatureInfoV1()
	{
		return FSignatureInfoV1;
	}
	
	public final TElOfficeXMLSignatureInfoV2 getSignatureInfoV2()
	{
		return FSignatureInfoV1.getSignatureInfoV2();
	}
	
	public final TElOfficeOpenXMLSignatureLine getSignatureLine(){
		TElOfficeOpenXMLSignatureView o = FSignatureView;
		// Returns null when no view is attached or the attached view is not a signature line.
		return (TElOfficeOpenXMLSignatureLine) ((o instanceof TElOfficeOpenXMLSignatureLine) ? o : null);
	}
	
	@Override
	public boolean isCorePropertiesSigned()
	{
		boolean Result = false;
		
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		
		// True only when every link holds: a root signed relationship entry exists, the
		// core-properties relationship has target mode ordinal 0 and a non-empty target, its part
		// exists and is signed, and the root entry lists that relationship's ID.
		TElOfficeOpenXMLSignedRelationshipPart pr = getSignedRelationshipPartByPartURI("/");
		if (pr != null)
		{
			TElOfficeOpenXMLRelationship r = FPackage.getRelationships().getRelationshipByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
			if ((r != null) && (r.getTargetMode().fpcOrdinal() == 0))
			{
				String URI = r.getTarget();
				if ((URI != null) && (URI.length() != 0))
				{
					TElOfficePackagePart part = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(r.getTarget())));
						if ((part != null) && (isPartSigned(part)) && (pr.hasSourceId(r.getID())))
							Result = true;
						
				}
				
			}
			
		}
		
		return Result;
	}
	
	@Override
	public boolean isDocumentSigned()
	{
		boolean Result = false;
		int i = 0;
		int i2 = 0;
		TElOfficePackagePart part = null;
		int tmp0 = 0;
		
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		
		Result = false;
		TElOfficeOpenXMLSignedRelationshipPart pr = getSignedRelationshipPartByPartURI("/");
		// Without a signed root relationship entry, nothing counts as signed.
		if (pr == null)
			return Result;
		
		tmp0 = FPackage.getRelationships().getCount() - 1;
		if (tmp0 >= 0)
		{
			int i$ = -1;
			do
			{
				i$ ++ ;
				i = i$;
				String relType = FPackage.getRelationships().getRelationship(i).getRelationshipType();
				// A required relationship fails the check only when the entry lists some types or
				// IDs and names this relationship by neither. An entry that lists no types and no
				// IDs is therefore treated as covering every relationship.
				if ((!isOptionalRelationshipType(relType)) && ((pr.getSourceTypeCount() > 0) || (pr.getSourceIdCount() > 0)) && (!pr.hasSourceType(relType)) && (!pr.hasSourceId(FPackage.getRelationships().getRelationship(i).getID())))
					return Result;
				
			}
			while (!(tmp0 <= i$));
		}
		
		TElStringList parts = new TElStringList();
		try
		{
			this.collectDocumentParts(parts);
			tmp0 = parts.getCount() - 1;
			if (tmp0 >= 0)
			{
				int i$ = -1;
				do
				{
					i$ ++ ;
					i = i$;
					part = FPackage.getPart(parts.getString(i));
					if (!isPartSigned(part))
						return Result;
					
					// A part with relationships but no signed relationship entry fails as soon as
					// one of its relationships is of a required type.
					if (part.getRelationships().getCount() > 0)
					{
						pr = getSignedRelationshipPartByPartURI(part.getURI());
						int tmp1 = part.getRelationships().getCount() - 1;
						if (tmp1 >= 0)
						{
							int i2$ = -1;
							do
							{
								i2$ ++ ;
								i2 = i2$;
								String relType = part.getRelationships().getRelationship(i2).getRelationshipType();
								if ((!isOptionalRelationshipType(relType)) && ((pr == null) || ((pr.getSourceTypeCount() > 0) || (pr.getSourceIdCount() > 0)) && (!pr.hasSourceType(relType)) && (!pr.hasSourceId(part.getRelationships().getRelationship(i2).getID()))))
									return Result;
								
							}
							while (!(tmp1 <= i2$));
						}
						
					}
					
				}
				while (!(tmp0 <= i$));
			}
			
			// Reached only when every collected part and every required relationship passed; any
			// early return leaves the result false.
			Result = true;
		}
		finally
		{
			Object[] tempR = new Object[] { parts };
			SBUtils.freeAndNil(tempR);
			parts = (TElStringList)tempR[0];
		}
		
		return Result;
	}
	
	@Override
	public void loadCustomObjects(TElXMLObjectList aSource)
	{
		FSignatureInfoV1.loadFromObjectList(aSource);
		
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// The null check lets reset run when no signature info object is present.
		if (FSignatureInfoV1 != null)
			FSignatureInfoV1.clear();
		
	}
	
}
