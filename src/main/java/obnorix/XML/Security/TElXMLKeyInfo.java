package obnorix.XML.Security;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfo extends TElXMLCustomElement
{


	protected String FName;
	protected String FNamespaceURI;
	protected String FPrefix;

	protected ArrayList FItems;
	protected String FKeyName;
	protected String FID;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TElXMLKeyInfoData FKeyData;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/// <remarks>
	/// Creates an instance of the <see cref="TElXMLKeyInfo"/> class.
	/// </remarks>
	public TElXMLKeyInfo()
	{
		super();

		FName = "KeyInfo";
		FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		FPrefix = "ds";
		FItems = new ArrayList();
		FID = SBXMLDefs.EmptyXMLString;
		FKeyName = SBXMLDefs.EmptyXMLString;
		FCryptoProviderManager = null;
		FKeyData = null;
	}

	/// <remarks>
	/// Creates an instance of the <see cref="TElXMLKeyInfo"/> class with a key name supplied.
	/// <para>The <i>Key Name</i> parameter is used to set the <see cref="getKeyName"/>
	/// property.</para>
	/// </remarks>
	/// <param name="keyName">The name of the key.</param>
	public TElXMLKeyInfo(String keyName)
	{
		this();

		// keyName may be null; isEmpty and saveToXML treat null the same as an empty name.
		FKeyName = keyName;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/// <remarks>
	/// Loads the <b>KeyInfo</b> element and its child items from the XML element given.
	/// </remarks>
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMNode node;
		TElXMLDOMNode valueNode;
		TElXMLKeyInfoItem item;

		// Clearing runs before the checks, so a call that throws still leaves this object empty.
		clear();
		if (element == null)
		{
			throw new EElXMLError(725003, "No XML element available.");
		}
		// The local name must match exactly, but either the namespace URI or the prefix is enough.
		// An element with the "ds" prefix bound to another namespace is therefore accepted.
		if (!element.getLocalName().equals(FName) || (!element.getNamespaceURI().equals(FNamespaceURI) && !element.getPrefix().equals(FPrefix)))
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", FPrefix, FName);
		}
		FXMLElement = element;
		FID = element.getAttribStrings("Id");

		node = element.getFirstChild();
		while (node != null)
		{
			// KeyName, and any KeyValue without a recognized child, leave item null, so nothing is
			// added for them.
			item = null;
			if (node.getNodeType() == 1 && (node.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || node.getPrefix().equals("ds")))
			{
				if (node.getLocalName().equals("KeyName"))
				{
					FKeyName = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)node));
				}
				else if (node.getLocalName().equals("KeyValue"))
				{
					// the last recognized key value element decides the item type
					valueNode = node.getFirstChild();
					while (valueNode != null)
					{
						if (valueNode.getNodeType() == 1)
						{
							if (valueNode.getLocalName().equals("RSAKeyValue"))
							{
								// The provider manager in effect at load time is handed to each
								// new item, so setCryptoProviderManager has to be called before
								// loadFromXML.
								item = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);
							}
							else if (valueNode.getLocalName().equals("DSAKeyValue"))
							{
								item = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);
							}
							else if (valueNode.getLocalName().equals("GOSTKeyValue"))
							{
								item = new TElXMLKeyInfoGOST2001Data(true, FCryptoProviderManager, null);
							}
							else if (valueNode.getLocalName().equals("ECKeyValue") || valueNode.getLocalName().equals("ECDSAKeyValue"))
							{
								item = new TElXMLKeyInfoECData(true, FCryptoProviderManager, null);
							}
							else if (valueNode.getLocalName().equals("DHKeyValue"))
							{
								item = new TElXMLKeyInfoDHData(true, FCryptoProviderManager, null);
							}
						}
						valueNode = valueNode.getNextSibling();
					}
				}
				else if (node.getLocalName().equals("X509Data"))
				{
					item = new TElXMLKeyInfoX509Data(true, FCryptoProviderManager, null);
				}
				else if (node.getLocalName().equals("PGPData"))
				{
					item = new TElXMLKeyInfoPGPData(true, FCryptoProviderManager, null);
				}
				else if (node.getLocalName().equals("RetrievalMethod"))
				{
					item = new TElXMLKeyInfoRetrievalMethod();
				}
				else
				{
					// Unrecognized elements still become generic items, so they stay in the list
					// and saveToXML writes them back out.
					item = new TElXMLKeyInfoNode(false);
				}
			}
			else if (node.getNodeType() == 1 && (node.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#") || node.getPrefix().equals("xenc")))
			{
				if (node.getLocalName().equals("AgreementMethod"))
				{
					TElXMLKeyInfoAgreementMethod agreementMethod = new TElXMLKeyInfoAgreementMethod();
					item = agreementMethod;
					// The manager is set before loadFromXML runs on this item, as with the key
					// data items above.
					agreementMethod.setCryptoProviderManager(FCryptoProviderManager);
				}
				else
				{
					item = new TElXMLKeyInfoNode(false);
				}
			}
			else if (node.getNodeType() == 1 && (node.getNamespaceURI().equals("http://www.w3.org/2009/xmlenc11#") || node.getPrefix().equals("xenc11")))
			{
				if (node.getLocalName().equals("DerivedKey"))
				{
					item = new TElXMLKeyInfoDerivedKeyData(true, FCryptoProviderManager, null);
				}
				else
				{
					item = new TElXMLKeyInfoNode(false);
				}
			}
			else
			{
				// Non-element children, whitespace text included, are also kept as generic items.
				item = new TElXMLKeyInfoNode(false);
			}

			if (item != null)
			{
				// If an item fails to load it is freed before the exception goes on. Items loaded
				// from earlier siblings stay in the list.
				try
				{
					item.loadFromXML(node);
				}
				catch (java.lang.Throwable __exception)
				{
					Object[] itemRef = {item};
					SBUtils.freeAndNil(itemRef);
					throw __exception;
				}
				add(item);
			}
			node = node.getNextSibling();
		}
	}

	@Override
	public void Destroy()
	{
		String[] value;

		// Items are released before the list itself, because freeing the list does not free the
		// items it holds.
		clearItems();
		Object[] itemsRef = {FItems};
		SBUtils.freeAndNil(itemsRef);
		FItems = (ArrayList)itemsRef[0];
		value = new String[] {FName};
		SBUtils.releaseString(value);
		FName = value[0];
		value = new String[] {FNamespaceURI};
		SBUtils.releaseString(value);
		FNamespaceURI = value[0];
		value = new String[] {FPrefix};
		SBUtils.releaseString(value);
		FPrefix = value[0];
		value = new String[] {FKeyName};
		SBUtils.releaseString(value);
		FKeyName = value[0];
		value = new String[] {FID};
		SBUtils.releaseString(value);
		FID = value[0];
		// The key data is only dropped here and not freed, because this object does not own it.
		FKeyData = null;
		super.Destroy();
	}

	public final int add(TElXMLKeyInfoItem item)
	{
		if (item == null)
		{
			// A null item is not stored, and -1 stands in place of an index.
			return -1;
		}
		return FItems.add_2(item);
	}

	/// <remarks>
	/// Clears all <b>KeyInfo</b> properties.
	/// <para>This method can be used for the object to be reused.</para>
	/// </remarks>
	@Override
	public void clear()
	{
		super.clear();
		clearItems();
		FKeyData = null;
		FID = SBXMLDefs.EmptyXMLString;
		FKeyName = SBXMLDefs.EmptyXMLString;
	}

	public final void clearItems()
	{
		int i;
		int last;

		// With zero items last is -1 and the loop body is skipped. The same pattern is used in the
		// loops below.
		last = FItems.getCount() - 1;
		if (last >= 0)
		{
			i = -1;
			do 
			{
				i++;
				// the key data object is not owned by the list
				if (!(FItems.getItem(i) == FKeyData))
				{
					((TElXMLKeyInfoItem)FItems.getItem(i)).Free();
				}
				// Each slot is set to null after release, so the list never holds a freed item
				// before it is cleared.
				FItems.setItem(i, null);
			} 
			while (last > i);
		}
		FItems.clear();
	}

	public final void delete(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
		}
		((TElXMLKeyInfoItem)FItems.getItem(index)).Free();
		FItems.removeAt(index);
	}

	public final void exchange(int index1, int index2)
	{
		TElXMLKeyInfoItem tmp;

		// Equal indexes return before any bounds check, so exchange(-5, -5) does not throw.
		if (index2 == index1)
		{
			return;
		}

		if (index1 < 0 || getCount() <= index1)
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", index1);
		}

		if (index2 < 0 || getCount() <= index2)
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", index2);
		}

		tmp = (TElXMLKeyInfoItem)FItems.getItem(index1);
		FItems.setItem(index1, (TElXMLKeyInfoItem)FItems.getItem(index2));
		FItems.setItem(index2, tmp);
	}

	/// <remarks>
	/// Extracts all the certificates contained in this <b>KeyInfo</b> element and adds them
	/// to the <i>storage</i> given.
	/// <para>The method analyzes all the items of <b>KeyInfo</b> element and extracts the
	/// certificates from the certificate storages and <see cref="TElXMLKeyInfoX509Data.getCertificate"/>
	/// properties of the <see cref="TElXMLKeyInfoX509Data">X.509 containers</see> present.</para>
	/// <para>See also <see cref="isCertificatePresent"/>.</para>
	/// </remarks>
	/// <param name="storage">A valid <see cref="TElCustomCertStorage"/> descendant which the
	/// certificates should be put into.</param>
	public final void extractAllCertificates(TElCustomCertStorage storage)
	{
		TElXMLKeyInfoX509Data item;
		int i;
		int last;

		last = FItems.getCount() - 1;
		if (last >= 0)
		{
			i = -1;
			do 
			{
				i++;
				if ((TElXMLKeyInfoItem)FItems.getItem(i) instanceof TElXMLKeyInfoX509Data)
				{
					item = (TElXMLKeyInfoX509Data)FItems.getItem(i);
					// Explicit certificates already in the storage are not added twice. Whole cert
					// storages are exported as they are, and storage must not be null.
					if (item.getCertificate() != null && storage.indexOf(item.getCertificate()) < 0)
					{
						storage.add(item.getCertificate(), true);
					}
					if (item.getCertStorage() != null)
					{
						item.getCertStorage().exportTo(storage);
					}
				}
			} 
			while (last > i);
		}
	}

	/// <remarks>
	/// Retrieves the number of items present in the <b>KeyInfo</b> container.
	/// </remarks>
	public final int getCount()
	{
		return FItems.getCount();
	}

	/// <remarks>
	/// Gets the <see cref="TElCustomCryptoProviderManager"/> object that is passed to the
	/// key data items created by this object.
	/// <para>The property points to a valid <see cref="TElCustomCryptoProviderManager"/> object
	/// or nil (if not assigned).</para>
	/// </remarks>
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	/// <remarks>
	/// Gets the Id attribute of the KeyInfo element.
	/// </remarks>
	public String getID()
	{
		return FID;
	}

	/// <remarks>
	/// Provides access to a <b>KeyInfo</b> item, referenced by index.
	/// <para>See also <see cref="getCount"/>.</para>
	/// </remarks>
	/// <param name="index">Index of the item. May span from 0 to <see cref="getCount"/>
	/// <i>- 1</i>.</param>
	public final TElXMLKeyInfoItem getItem(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
		}
		return (TElXMLKeyInfoItem)FItems.getItem(index);
	}

	/// <remarks>
	/// Contains the contents of the KeyName element.
	/// </remarks>
	public String getKeyName()
	{
		return FKeyName;
	}

	/// <remarks>
	/// Inserts an item into the <b>KeyInfo</b> element.
	/// <para>See also <see cref="add"/>.</para>
	/// </remarks>
	/// <param name="index">Zero-based position where the item should reside after insertion.</param>
	/// <param name="item">A reference to the <b>KeyInfo</b> item to be inserted.</param>
	public final void insert(int index, TElXMLKeyInfoItem item)
	{
		if (item != null)
		{
			FItems.insert(index, item);
		}
	}

	/// <remarks>
	/// Determines whether a specific certificate is present in the <b>KeyInfo</b> element.
	/// <para>The method analyzes the certificate storages and the
	/// <see cref="TElXMLKeyInfoX509Data.getCertificate"/> properties of the <see
	/// cref="TElXMLKeyInfoX509Data">X.509 containers</see> present.</para>
	/// <para>See also <see cref="extractAllCertificates"/>.</para>
	/// </remarks>
	/// <param name="certificate">The certificate whose presence within the <b>KeyInfo</b>
	/// element is to be checked.</param>
	public final boolean isCertificatePresent(TElX509Certificate certificate)
	{
		TElXMLKeyInfoX509Data item;
		int i;
		int last;

		boolean result = false;
		// A null certificate always gives false. The search stops at the first X509 item that
		// matches.
		if (certificate != null)
		{
			last = FItems.getCount() - 1;
			if (last >= 0)
			{
				i = -1;
				do 
				{
					i++;
					if ((TElXMLKeyInfoItem)FItems.getItem(i) instanceof TElXMLKeyInfoX509Data)
					{
						item = (TElXMLKeyInfoX509Data)FItems.getItem(i);
						if ((item.getCertificate() != null && certificate.equals(item.getCertificate())) || (item.getCertStorage() != null && item.getCertStorage().isPresent(certificate)))
						{
							result = true;
							return result;
						}
					}
				} 
				while (last > i);
			}
		}
		return result;
	}

	public final boolean isEmpty()
	{
		boolean result;
		int i;
		int last;

		// Empty means no KeyName, no Id, and every item and the key data (if any) are symmetric or
		// HMAC data. A KeyInfo holding only one HMAC item counts as empty, while one RSA item
		// makes it non-empty.
		result = ((FKeyName == null) || (FKeyName.length() == 0)) && ((FID == null) || (FID.length() == 0));
		if (result)
		{
			last = FItems.getCount() - 1;
			if (last >= 0)
			{
				i = -1;
				do 
				{
					i++;
					result = (FItems.getItem(i) instanceof TElXMLKeyInfoSymmetricData) || (FItems.getItem(i) instanceof TElXMLKeyInfoHMACData);
					if (!result)
					{
						return result;
					}
				} 
				while (last > i);
			}
			result = (FKeyData == null) || (FKeyData instanceof TElXMLKeyInfoSymmetricData) || (FKeyData instanceof TElXMLKeyInfoHMACData);
		}
		return result;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{

		TElXMLDOMElement result;
		int i;
		int last;
		TElXMLDOMNode child;

		// The element is created from the namespace URI and local name only, and FPrefix is not
		// applied here.
		result = doc.createElementNS(FNamespaceURI, FName);
		FXMLElement = result;
		try
		{
			if ((FID != null) && (FID.length() > 0))
			{
				result.setAttribStrings("Id", FID);
			}
			// KeyName is written before all items, whatever position it had in the parsed source.
			if ((FKeyName != null) && (FKeyName.length() > 0))
			{
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyName"), FKeyName, ((short)0));
			}

			last = FItems.getCount() - 1;
			if (last >= 0)
			{
				i = -1;
				do 
				{
					i++;
					// Pushing result makes the formatter treat each child as nested under KeyInfo,
					// and pop restores the previous level even when the item returns null.
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
					child = ((TElXMLKeyInfoItem)FItems.getItem(i)).saveToXML(doc, formatter);
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
					if (child != null)
					{
						// Without a formatter, or for non-element nodes, the child is appended
						// with no formatting.
						if ((formatter == null) || !(child instanceof TElXMLDOMElement))
						{
							result.appendChild(child);
						}
						else
						{
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, (TElXMLDOMElement)child);
						}
					}
				} 
				while (last > i);
			}
		}
		catch (java.lang.Throwable __exception)
		{
			// A partly built element is freed before the exception goes on, and no half-filled
			// KeyInfo is returned.
			Object[] resultRef = {result};
			SBUtils.freeAndNil(resultRef);
			throw __exception;
		}
		return result;
	}

	/// <remarks>
	/// Sets the <see cref="TElCustomCryptoProviderManager"/> object for the 
	/// <see cref="TElXMLKeyInfo"/> object.
	/// <para>It is passed to the key data items created in <see cref="loadFromXML"/> and
	/// <see cref="setKeyData"/>.</para>
	/// </remarks>
	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	/// <remarks>
	/// Sets the Id attribute of the KeyInfo element.
	/// </remarks>
	public void setID(String value)
	{
		FID = value;
	}

	public final void setKeyData(TElXMLKeyInfoData value)
	{
		TElPGPCustomPublicKey publicKey;
		TElXMLKeyInfoX509Data keyInfoX509;
		TElX509Certificate selected;
		TElX509Certificate cert;

		// The item list, KeyName and Id are cleared first, so a KeyInfo built this way holds only
		// the new key data and the KeyValue items derived from it here. Derived items are added
		// before value itself, so value always ends up last in the list.
		clear();
		FKeyData = value;
		if (value instanceof TElXMLKeyInfoRSAData)
		{
			((TElXMLKeyInfoRSAData)value).update();
		}
		else
		{
			if (value instanceof TElXMLKeyInfoDSAData)
			{
				((TElXMLKeyInfoDSAData)value).update();
			}
			else
			{
				if (value instanceof TElXMLKeyInfoECData)
				{
				}
				else
				{
					if (value instanceof TElXMLKeyInfoX509Data)
					{
						keyInfoX509 = (TElXMLKeyInfoX509Data)value;
						keyInfoX509.update();

						// The certificate is chosen in this order: the explicit certificate, then
						// the first certificate of chain 0, then storage entry 0. With an empty or
						// missing storage no key value is generated.
						if (keyInfoX509.getCertificate() == null)
						{
							if (keyInfoX509.getCertStorage() == null || keyInfoX509.getCertStorage().getCount() <= 0)
							{
								selected = null;
							}
							else
							{
								if (keyInfoX509.getCertStorage().getChainCount() <= 0)
								{
									selected = keyInfoX509.getCertStorage().getCertificate(0);
								}
								else
								{
									selected = keyInfoX509.getCertStorage().getCertificate(keyInfoX509.getCertStorage().getChain(0));
								}
							}
						}
						else
						{
							selected = keyInfoX509.getCertificate();
						}

						if (selected != null && keyInfoX509.getIncludeKeyValue())
						{
							// A private clone is used and freed in finally. The key material is
							// copied with assign, so the generated items stay valid once the clone
							// is gone.
							cert = new TElX509Certificate(null);
							cert.setCryptoProviderManager(FCryptoProviderManager);

							try
							{
								selected.clone(cert, false);
								// Algorithm codes not listed here add no key value item and leave
								// FGeneratedKeyValue unset. The EC item is the only one added
								// without update.
								switch (cert.getPublicKeyAlgorithm())
								{
									case 0:
									case 12:
									case 11:
									{
										TElXMLKeyInfoRSAData keyInfoRSA = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);
										keyInfoRSA.FRSAKeyMaterial.assign(cert.getKeyMaterial());
										keyInfoRSA.update();
										add(keyInfoRSA);
										keyInfoX509.FGeneratedKeyValue = keyInfoRSA;
										break;
									}

									case 4:
									{
										TElXMLKeyInfoDSAData keyInfoDSA = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);
										keyInfoDSA.FDSAKeyMaterial.assign(cert.getKeyMaterial());
										keyInfoDSA.update();
										add(keyInfoDSA);
										keyInfoX509.FGeneratedKeyValue = keyInfoDSA;
										break;
									}

									case 21:
									{
										TElXMLKeyInfoECData keyInfoEC = new TElXMLKeyInfoECData(true, FCryptoProviderManager, null);
										keyInfoEC.FECKeyMaterial.assign(cert.getKeyMaterial());
										add(keyInfoEC);
										keyInfoX509.FGeneratedKeyValue = keyInfoEC;
										break;
									}

									case 24:
									case 26:
									{
										TElXMLKeyInfoGOST2001Data keyInfoGOST = new TElXMLKeyInfoGOST2001Data(true, FCryptoProviderManager, null);
										keyInfoGOST.FGOST2001KeyMaterial.assign(cert.getKeyMaterial());
										keyInfoGOST.update();
										add(keyInfoGOST);
										keyInfoX509.FGeneratedKeyValue = keyInfoGOST;
										break;
									}
								}
							}
							finally
							{
								Object[] certRef = {cert};
								SBUtils.freeAndNil(certRef);
							}
						}
					}
					else
					{
						if (value instanceof TElXMLKeyInfoPGPData)
						{
							((TElXMLKeyInfoPGPData)value).update();
							publicKey = ((TElXMLKeyInfoPGPData)value).FPublicKey;
							// If there is no public key, it is taken from the secret key or secret
							// subkey. Any other secret key type gives no key value.
							if (publicKey == null)
							{
								if (((TElXMLKeyInfoPGPData)value).FSecretKey != null)
								{
									if (((TElXMLKeyInfoPGPData)value).FSecretKey instanceof TElPGPSecretKey)
									{
										publicKey = ((TElPGPSecretKey)((TElXMLKeyInfoPGPData)value).FSecretKey).getPublicKey();
									}
									else
									{
										if (((TElXMLKeyInfoPGPData)value).FSecretKey instanceof TElPGPSecretSubkey)
										{
											publicKey = ((TElPGPSecretSubkey)((TElXMLKeyInfoPGPData)value).FSecretKey).getPublicKey();
										}
										else
										{
											publicKey = null;
										}
									}
								}
								else
								{
									publicKey = null;
								}
							}

							if ((publicKey != null) && ((TElXMLKeyInfoPGPData)FKeyData).getIncludeKeyValue())
							{
								// The exported material is handed over to the new item, and the
								// item's own default material is freed. Material of any other type
								// is freed here, so nothing leaks.
								TElPublicKeyMaterial material = publicKey.exportKeyMaterial();
								if (material instanceof TElDSAKeyMaterial)
								{
									// the exported DSA key material replaces the item's own one
									TElXMLKeyInfoDSAData keyInfoDSA = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);
									Object[] oldMaterial = {keyInfoDSA.FDSAKeyMaterial};
									SBUtils.freeAndNil(oldMaterial);
									keyInfoDSA.FDSAKeyMaterial = (TElDSAKeyMaterial)material;
									keyInfoDSA.update();
									add(keyInfoDSA);
								}
								else
								{
									if (material instanceof TElRSAKeyMaterial)
									{
										// the exported RSA key material replaces the item's own one
										TElXMLKeyInfoRSAData keyInfoRSA = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);
										Object[] oldMaterial = {keyInfoRSA.FRSAKeyMaterial};
										SBUtils.freeAndNil(oldMaterial);
										keyInfoRSA.FRSAKeyMaterial = (TElRSAKeyMaterial)material;
										keyInfoRSA.update();
										add(keyInfoRSA);
									}
									else
									{
										Object[] materialRef = {material};
										SBUtils.freeAndNil(materialRef);
									}
								}
							}
						}
					}
				}
			}
		}
		// value is appended even when it is null or of a type not handled above; add ignores null.
		// Because value is also FKeyData, clearItems will not free it later, while the derived
		// items are freed.
		add(value);
	}

	/// <remarks>
	/// Sets the contents of the KeyName element.
	/// </remarks>
	public void setKeyName(String value)
	{
		FKeyName = value;
	}

}
