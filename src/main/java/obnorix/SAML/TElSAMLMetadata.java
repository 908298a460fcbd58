/*
 * Loads and saves a SAML metadata document whose root is either a single entity descriptor or a
 * group of them. loadFromStream parses the stream into the held DOM document and classifies the
 * document element. It then creates the matching root element object and loads it, and sets
 * FLoaded only when every step succeeds. saveToStream builds a fresh document from the current
 * root element, passing it the security handler first. Destroy frees the root element and
 * document, and frees the handler only when this object owns it.
 */
package obnorix.SAML;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLMetadata extends TSBBaseObject 
{
	
	static 
	{
		 fpc_init_typed_consts_helper();
	}

	
	TElSAMLSecurityHandler FHandler;
	/**
	 * Set only through the constructor; when true, Destroy frees the handler.
	 */
	boolean FOwnHandler;
	boolean FLoaded;
	/**
	 * Parse target for loadFromStream; clear replaces it with a new empty document.
	 */
	TElXMLDOMDocument FDoc = new TElXMLDOMDocument();
	TElSAMLMetadataRootElement FRootElement = null;
	
	
	public TElSAMLMetadata() 
	{ 
		super();
		FOwnHandler = false;
	}
	
	
	public TElSAMLMetadata(boolean tOwnHandler)
	{
		super();
		FOwnHandler = tOwnHandler;
		
	}
	
	public static void fpc_init_typed_consts_helper()
    {
    }
	
	@Override 
	public void Destroy() 
	{
			if (FRootElement != null)
			{
				Object[] __obj0 = {FRootElement};
				SBUtils.freeAndNil(__obj0);
				FRootElement = (TElSAMLMetadataRootElement)__obj0[0];
			}
		    if (FOwnHandler && FHandler != null)
		    {
		    	Object[] __obj1 = {FHandler};
		    	SBUtils.freeAndNil(__obj1);
		    	FHandler = (TElSAMLSecurityHandler)__obj1[0];
		    }
		    Object[] __obj2 = {FDoc};
		    SBUtils.freeAndNil(__obj2);
		    FDoc = (TElXMLDOMDocument)__obj2[0];
		    super.Destroy();
	}
	
	public final void clear() 
	{
		if (FRootElement != null)
		{
			Object[] __obj0 = {FRootElement};
			SBUtils.freeAndNil(__obj0);
			FRootElement = (TElSAMLMetadataRootElement)__obj0[0];
		}
		Object[] __obj1 = {FDoc};
		SBUtils.freeAndNil(__obj1);
		FDoc = (TElXMLDOMDocument)__obj1[0];
		// A new document is created after freeing the old one, so a later load starts from an
		// empty DOM.
		FDoc = new TElXMLDOMDocument();
		FLoaded = false;
	}
	
	public TElSAMLSecurityHandler getHandler() 
	{
		return FHandler;
	}
	
	public boolean getLoaded() 
	{
		return FLoaded;
	}
	
	public TElSAMLMetadataRootElement getRootElement() 
	{
		return FRootElement;
	}
	
	public final void loadFromStream(TElStream Value) 
	{
		
		TSBSAMLMetaRootElementType rt = TSBSAMLMetaRootElementType.mretUnknown;
		TElSAMLMetadataRootElement root = null;
		try
		{
			FDoc.loadFromStream(Value);
			// The decision rests on the document element's local name: EntityDescriptor gives a
			// single entity and EntitiesDescriptor gives multiple entities.
			rt = TElSAMLMetadataRootElement.detectType(TElSAMLMetadataRootElement.class, FDoc.getDocumentElement());
			switch (rt)
			{
			case mretSingleEntity:
				root = new TElSAMLEntityDescriptorElement();
				break;
			case mretMultipleEntities:
				root = new TElSAMLEntitiesDescriptorElement();
				break;
			
			// Any other root is rejected with error 725009, and the catch below resets FLoaded.
			default:
				throw new EElSAMLError(725009, "Invalid XML element.");
			}
			// The root is assigned before loading its content, so after a load error FRootElement
			// holds the partly filled object.
			FRootElement = root;
			FRootElement.loadFromXML(FDoc.getDocumentElement());
			FLoaded = true;
		} 
		catch (Throwable re)
		{
			// The flag is reset and the original throwable rethrown unchanged, so callers see the
			// real cause.
			FLoaded = false;
			throw re;
		}
		
	}
	
	public final void saveToStream(TElStream Value) 
	{
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		try
		{
			// The handler is assigned just before saving, so the handler set on this object at
			// save time is the one used.
			FRootElement.setHandler(FHandler);
			doc.appendChild(FRootElement.saveToXML(doc));
			doc.saveToStream(Value);
		} 
		finally
		{
			// The temporary document is freed even on failure; saving never touches FDoc.
			Object[] __obj0 = {doc};
			SBUtils.freeAndNil(__obj0);
			doc = (TElXMLDOMDocument)__obj0[0];
		}
	}
	
	public void setHandler(TElSAMLSecurityHandler Value) 
	{
		FHandler = Value;
	}
	
	public void setRootElement(TElSAMLMetadataRootElement Value) 
	{
		FRootElement = Value;
	}
}
