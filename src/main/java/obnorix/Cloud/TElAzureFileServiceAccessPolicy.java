package obnorix.Cloud;

import java.util.ArrayList;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * The stored access policies of a share: the SignedIdentifiers document that the share's ACL is
 * read from and written back as.
 */
public class TElAzureFileServiceAccessPolicy extends TSBBaseObject
{
	protected ArrayList<TElAzureFileServiceSingleAccessPolicy> FPolicies = new ArrayList<TElAzureFileServiceSingleAccessPolicy>();

	/** Replaces the policies with those of the document; another root element throws 129035. */
	public final void loadFromXml(TElStream Stream)
	{
		FPolicies.clear();
		TElXMLDOMDocument XML = new TElXMLDOMDocument();
		try
		{
			XML.loadFromStream(Stream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(XML.getDocumentElement().getLocalName(), "SignedIdentifiers") != 0)
				throw new EElAzureFileServiceDataStorageError(129035, "Unexpected message");
			TElXMLDOMNodeList Nodes = XML.getDocumentElement().getChildNodes();
			for (int i = 0; (Nodes != null) && (i < Nodes.getLength()); i++)
			{
				if (Nodes.getItem(i) instanceof TElXMLDOMElement)
				{
					TElAzureFileServiceSingleAccessPolicy Policy = new TElAzureFileServiceSingleAccessPolicy();
					Policy.loadFromXml((TElXMLDOMElement)Nodes.getItem(i));
					FPolicies.add(Policy);
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{XML});
		}
	}

	/** Writes the policies as a SignedIdentifiers document; a policy without an ID gets one. */
	public final void saveToXml(TElStream Stream)
	{
		StringBuilder Xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><SignedIdentifiers>");
		for (TElAzureFileServiceSingleAccessPolicy Policy : FPolicies)
		{
			Policy.prepareID();
			Xml.append("<SignedIdentifier><Id>").append(Policy.getID()).append("</Id><AccessPolicy><Start>")
				.append(SBDateUtils.dateTimeToISO8601Time(Policy.getStartTime(), true)).append("</Start><Expiry>")
				.append(SBDateUtils.dateTimeToISO8601Time(Policy.getExpiryTime(), true)).append("</Expiry><Permission>")
				.append(Policy.getPermissions()).append("</Permission></AccessPolicy></SignedIdentifier>");
		}
		Xml.append("</SignedIdentifiers>");
		byte[] Data = SBStrUtils.strToUTF8(Xml.toString());
		Stream.write(Data, 0, Data.length);
	}
}
