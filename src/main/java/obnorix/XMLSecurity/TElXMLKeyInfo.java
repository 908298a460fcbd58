/*
 * Models an XML-DSig KeyInfo element as an ordered list of key-info items plus an optional KeyName
 * and Id attribute. loadFromXML clears the object, validates the element, then maps each child by
 * namespace or prefix and local name to an item class that parses its own node. saveToXML writes
 * the Id, then KeyName, then every item in list order. setKeyData resets everything and stores one
 * key data object, first adding a derived key-value item for X509 or PGP data where requested. The
 * object passed to setKeyData sits both in FKeyData and in the item list, which clearItems takes
 * into account. A crypto provider manager must be set before loading or calling setKeyData to
 * reach the items created there.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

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
	/**
	 * Name, namespace and prefix serve both to build the root in saveToXML and to check the
	 * incoming element in loadFromXML.
	 */
	protected String FName = "KeyInfo";
	
	protected String FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
	
	protected String FPrefix = "ds";
	
	/**
	 * Items held here are freed by delete and clearItems, except the one equal to FKeyData.
	 */
	protected ArrayList FItems;
	
	protected String FKeyName;
	
	protected String FID;
	
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	
	/**
	 * Last object given to setKeyData; setKeyData also adds it to FItems, so it appears in both
	 * places.
	 */
	protected TElXMLKeyInfoData FKeyData;
	
	
	public TElXMLKeyInfo()
	{
		super();
		
		FItems = new ArrayList();
		// An empty string means "absent": isEmpty and saveToXML test only the length.
		FID = FKeyName = SBXMLDefs.EmptyXMLString;
		FCryptoProviderManager = null;
		FKeyData = null;
	}
	
	public TElXMLKeyInfo(String AKeyName)
	{
		this();
		FKeyName = AKeyName;
	}
	
	 static {
		  fpc_init_typed_consts_helper();
		}
		public static void fpc_init_typed_consts_helper() {
		}
	
	@Override
	public  void Destroy() {
		// Items are released before the list itself is freed, since clearItems walks FItems.
		clearItems();

		Object[] p1 = { FItems };
		SBUtils.freeAndNil(p1);
		FItems = (ArrayList) p1[0];

		String[] p2 = { FName };
		SBUtils.releaseString(p2);
		FName = p2[0];

		String[] p3 = { FNamespaceURI };
		SBUtils.releaseString(p3);
		FNamespaceURI = p3[0];

		String[] p4 = { FPrefix };
		SBUtils.releaseString(p4);
		FPrefix = p4[0];

		String[] p5 = { FKeyName };
		SBUtils.releaseString(p5);
		FKeyName = p5[0];

		String[] p6 = { FID };
		SBUtils.releaseString(p6);
		FID = p6[0];

		FKeyData = null;

		super.Destroy();
	}
	
	/**
	 * A null item is ignored and reported as -1; otherwise the list index is returned, with no
	 * duplicate check.
	 */
	public final int add(TElXMLKeyInfoItem AItem)
	{
		
			int result;
			if(AItem != null)
			result = FItems.add_2(AItem);else
			result = -1;
		
			return result;
		}
	
	@Override
	public  void clear()
	{
		super.clear();
		
			clearItems();
			FKeyData = null;
			// The crypto provider manager is kept; only content is reset.
			FID = FKeyName = SBXMLDefs.EmptyXMLString;
		
	}
	
	public final void clearItems()
	{
		
			int I = 0;
			int stop = FItems.getCount() - 1;
			if (stop >= I)
			do
			{
				// The item identical to FKeyData is detached but not freed, so the object passed
				// to setKeyData survives clear and clearItems.
				if( ((TElXMLKeyInfoItem) FItems.getItem(I) )  != FKeyData )
				(( TElXMLKeyInfoItem )FItems.getItem(I)).Free();
				FItems.setItem(I,  null  )  ;
				I++;
			}
			while(!(stop < I))  ;
			FItems.clear();
		
	}
	
	public final void delete(int Index)
	{
		if(Index < 0 || getCount() <= Index)
		throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
		(( TElXMLKeyInfoItem )FItems.getItem(Index)).Free();
		FItems.removeAt(Index);
	}
	
	/**
	 * Equal indices return before any bounds check, so exchange(5, 5) on an empty list does
	 * nothing rather than throwing.
	 */
	public final void exchange(int Index1, int Index2)
	{
		
			if(Index2 != Index1)
			{
				if(Index1 < 0 || getCount() <= Index1)
				throw new EElXMLError(724995, "Index out of bounds (%d).", Index1);
				if(Index2 < 0 || getCount() <= Index2)
				throw new EElXMLError(724995, "Index out of bounds (%d).", Index2);
				TElXMLKeyInfoItem tmp = ( TElXMLKeyInfoItem ) FItems.getItem(Index1);
				FItems.setItem(Index1,  FItems.getItem(Index2) )  ;
				FItems.setItem(Index2,  tmp )  ;
			}
		
	}
	
	/**
	 * Per X509Data item, the single certificate is added only if ACertStorage does not already
	 * contain it (indexOf < 0), then the item's whole storage is exported. ACertStorage must be
	 * non-null once such an item exists.
	 */
	public final void extractAllCertificates(TElCustomCertStorage ACertStorage)
	{
		
			int I = 0;
			int stop = FItems.getCount() - 1;
			if (stop >= I)
			do
			{
				{
TElXMLKeyInfoItem temp = (TElXMLKeyInfoItem) FItems.getItem(I);
					if(temp instanceof TElXMLKeyInfoX509Data)
						{
							TElXMLKeyInfoX509Data KIX509Data = (TElXMLKeyInfoX509Data) temp;

							if (
									(KIX509Data.getCertificate() != null)&&(ACertStorage.indexOf(KIX509Data.getCertificate()) < 0)
							)
								ACertStorage.add(KIX509Data.getCertificate(),true);

							if (KIX509Data.getCertStorage() != null)
								KIX509Data.getCertStorage().exportTo(ACertStorage);
						}
				}
				I++;
			}
			while(!(stop < I))  ;
		
	}
	
	public final int getCount()
	{
			int result;
			result = FItems.getCount();
		
			return result;
		}
	
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
			TElCustomCryptoProviderManager result;
			result = FCryptoProviderManager;
		
			return result;
		}
	
	public String getID()
	{
			String result;
			result = FID;
		
			return result;
		}
	
	public final TElXMLKeyInfoItem getItem(int Index)
	{
			TElXMLKeyInfoItem result;
			if(Index < 0 || getCount() <= Index)
			throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
			result = ( TElXMLKeyInfoItem ) FItems.getItem(Index);
		
			return result;
		}
	
	public String getKeyName()
	{
			String result;
			result = FKeyName;
		
			return result;
		}
	
	/**
	 * A null item is ignored; the index is not checked here and is left to the list.
	 */
	public final void insert(int Index, TElXMLKeyInfoItem AItem)
	{
		if(AItem != null)
		FItems.insert(Index, AItem);
	}
	
	/**
	 * A null certificate gives false. Per X509Data item, the direct certificate is compared with
	 * equals, then its storage is asked via isPresent; the first hit returns true.
	 */
	public final boolean isCertificatePresent(TElX509Certificate ACertificate)
	{
			boolean result;
			result = false;
			if(ACertificate == null)
			return result;
			int I = 0;
			int stop = FItems.getCount() - 1;
			if (stop >= I)
			do
			{
				{
TElXMLKeyInfoItem temp = (TElXMLKeyInfoItem) FItems.getItem(I);
					if(temp instanceof TElXMLKeyInfoX509Data)
						{
							TElXMLKeyInfoX509Data KIX509Data = (TElXMLKeyInfoX509Data) temp;

							if (
									(KIX509Data.getCertificate() != null)&&(ACertificate.equals(KIX509Data.getCertificate()))
							)
							{
								result = true;
								return result;
							}

							if (
									(KIX509Data.getCertStorage() != null)&&(KIX509Data.getCertStorage().isPresent(ACertificate))
							)
							{
								result = true;
								return result;
							}
						}
				}
				I++;
			}
			while(!(stop < I))  ;
		
			return result;
		}
	
	/**
	 * True only when KeyName and Id are empty and every item, and FKeyData if set, is symmetric or
	 * HMAC data. For example, an empty list with no name or id gives true, but one RSA item gives
	 * false.
	 */
	public final boolean isEmpty()
	{
			boolean result;
			result = false;
			if (
					(((FKeyName == null ? 0 : FKeyName.length())) == 0)&&(((FID == null ? 0 : FID.length())) == 0)
			)
			{
				int I = 0;
				int stop = FItems.getCount() - 1;
				if (stop >= I)
				do
				{

					if(!(FItems.getItem(I)instanceof TElXMLKeyInfoSymmetricData) && !(FItems.getItem(I)instanceof TElXMLKeyInfoHMACData))
					return result;
					I++;
				}
				while(!(stop < I))  ;

				if(FKeyData != null)
				{

					if(!(FKeyData instanceof TElXMLKeyInfoSymmetricData) && !(FKeyData instanceof TElXMLKeyInfoHMACData))
					return result;
				}

				result = true;
			}
		
			return result;
		}
	
	@Override
	public  void loadFromXML(TElXMLDOMElement AElement)
	{
			 
			TElXMLKeyInfoItem item;
			// Clearing happens before the null check, so even a failing call leaves this object
			// emptied.
			clear();
			if(AElement == null)
			throw new EElXMLError(725003, "No XML element available.");
			// The local name must match. Then a matching namespace or a matching prefix is enough,
			// so "ds:KeyInfo" in another namespace is still accepted.
			if ((
							( ArrayHelper.compareStrings(AElement.getLocalName(), FName)!=0 )
					) || ((
							( ArrayHelper.compareStrings(AElement.getNamespaceURI(), FNamespaceURI)!=0 )&&( ArrayHelper.compareStrings(AElement.getPrefix(), FPrefix)!=0)
					)))
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", FPrefix, FName);
			FXMLElement = AElement;
			FID = AElement.getAttribStrings("Id");
			TElXMLDOMNode node = AElement.getFirstChild();
			// node type 1 is an element node
			while (node != null)
			{
				item = null;
				// Children are classified by namespace or, failing that, by prefix, so a "ds"
				// prefix alone selects the signature branch.
				if (
								(node.getNodeType() == 1)&&((( ArrayHelper.compareStrings(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#")==0 )
								) || ((( ArrayHelper.compareStrings(node.getPrefix(), "ds")==0 ))))
				)
				{
					if( ArrayHelper.compareStrings(node.getLocalName(), "KeyName")==0 )
					FKeyName = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement( (TElXMLDOMElement) node));else
					if( ArrayHelper.compareStrings(node.getLocalName(), "KeyValue")==0 )
					{
						// Every element child of KeyValue is scanned and item is overwritten, so
						// the last recognised child decides the item type. Unrecognised children
						// leave the earlier choice, or null if none matched.
						TElXMLDOMNode child = node.getFirstChild();
						while (child != null)
						{
							if(child.getNodeType() == 1)
							{
								if( ArrayHelper.compareStrings(child.getLocalName(), "RSAKeyValue")==0 )
								item = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);else
								if( ArrayHelper.compareStrings(child.getLocalName(), "DSAKeyValue")==0 )
								item = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);else
								if( ArrayHelper.compareStrings(child.getLocalName(), "GOSTKeyValue")==0 )
								item = new TElXMLKeyInfoGOST2001Data(true, FCryptoProviderManager, null);else
								if(( ArrayHelper.compareStrings(child.getLocalName(), "ECKeyValue")==0 ) || ( ArrayHelper.compareStrings(child.getLocalName(), "ECDSAKeyValue")==0 ))
								item = new TElXMLKeyInfoECData(true, FCryptoProviderManager, null);else
								if( ArrayHelper.compareStrings(child.getLocalName(), "DHKeyValue")==0 )
								item = new TElXMLKeyInfoDHData(true, FCryptoProviderManager, null);
							}
							child = child.getNextSibling();
						}
					}else
					if( ArrayHelper.compareStrings(node.getLocalName(), "X509Data")==0 )
					item = new TElXMLKeyInfoX509Data(true, FCryptoProviderManager, null);else
					if( ArrayHelper.compareStrings(node.getLocalName(), "PGPData")==0 )
					item = new TElXMLKeyInfoPGPData(true, FCryptoProviderManager, null);else
					if( ArrayHelper.compareStrings(node.getLocalName(), "RetrievalMethod")==0 )
					item = new TElXMLKeyInfoRetrievalMethod();else
					item = new TElXMLKeyInfoNode(false);
				}else
				if (
								(node.getNodeType() == 1)&&((( ArrayHelper.compareStrings(node.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#")==0 )
								) || ((( ArrayHelper.compareStrings(node.getPrefix(), "xenc")==0 ))))
				)
				{
					if( ArrayHelper.compareStrings(node.getLocalName(), "AgreementMethod")==0 )
					{
						item = new TElXMLKeyInfoAgreementMethod();
						((TElXMLKeyInfoAgreementMethod) item).setCryptoProviderManager(FCryptoProviderManager);			
					}else
					item = new TElXMLKeyInfoNode(false);			
				}else
				if (
								(node.getNodeType() == 1)&&((( ArrayHelper.compareStrings(node.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#")==0 )
								) || ((( ArrayHelper.compareStrings(node.getPrefix(), "xenc11")==0 ))))
				)
				{
					if( ArrayHelper.compareStrings(node.getLocalName(), "DerivedKey")==0 )
					{
						item = new TElXMLKeyInfoDerivedKeyData(true, FCryptoProviderManager, null);
					}else
					item = new TElXMLKeyInfoNode(false);
				}
				else
				item = new TElXMLKeyInfoNode(false);
				// Item is null only for a KeyValue with no recognised child; then nothing is
				// added.
				if(item != null)
				{
					// If an item fails to load, it is freed and the exception is rethrown; items
					// loaded from earlier siblings remain in the list.
					try
					{
						item.loadFromXML(node);
					}
					catch(Throwable e1)
					{
						{
							Object[] p2 = { item };
							SBUtils.freeAndNil(p2);
							item = (TElXMLKeyInfoItem) p2[0];
						}
						throw e1;
					}
					add(item);
				}
				node = node.getNextSibling();
			}
		
	}
	
	@Override
	public  TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
			TElXMLDOMElement result;
			// The root is created from FNamespaceURI and FName; FPrefix is not used when saving.
			TElXMLDOMElement root = ADocument.createElementNS(FNamespaceURI, FName);
			FXMLElement = root;
			try
			{
				if((FID == null ? 0 : FID.length()) > 0)
				root.setAttribStrings("Id", FID);
				if((FKeyName == null ? 0 : FKeyName.length()) > 0)
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, root, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyName"), FKeyName, (short) 0);
				int I = 0;
				int stop = FItems.getCount() - 1;
				if (stop >= I)
				do
				{
					// Root is pushed on the formatter for the duration of each item's save and
					// popped right after, keeping the push and pop paired per item.
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, AFormatter, root);
					TElXMLDOMNode subElement = (( TElXMLKeyInfoItem )FItems.getItem(I)).saveToXML(ADocument, AFormatter);
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, AFormatter);

					if(subElement != null)
					{
						// Elements go through the formatter when one is given; other node kinds,
						// or any node with a null formatter, are appended directly.
						if((subElement instanceof TElXMLDOMElement) && (AFormatter != null))
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, root, (TElXMLDOMElement) subElement);
						else
						root.appendChild(subElement);
					}
					I++;
				}
				while(!(stop < I))  ;
				result = root;
				return result;
			}
			catch(Throwable e3)
			{
				{
					// On any failure the root is freed and the exception rethrown, so no partial
					// element is returned.
					Object[] p4 = { root };
					SBUtils.freeAndNil(p4);
					TElXMLDOMElement tmp = (TElXMLDOMElement) p4[0];
				}
				throw e3;
			}
		}
	
	public  void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
			FCryptoProviderManager = Value;
		
	}
	
	public  void setID(String Value)
	{
			
		
			FID = Value;
		
	}

	/**
	 * Calling clear first discards all earlier items, name and id. Value is added last, so any
	 * derived key-value item comes before it. A null Value leaves FKeyData null and adds nothing.
	 */
	public final void setKeyData(TElXMLKeyInfoData Value)
	{

		clear();

		FKeyData = Value;

		// RSA and DSA data are refreshed with update; EC data is stored untouched.
		if(Value instanceof TElXMLKeyInfoRSAData) {

			TElXMLKeyInfoRSAData KeyData = (TElXMLKeyInfoRSAData) Value;

			KeyData.update();
		}

		else if(Value instanceof TElXMLKeyInfoDSAData) {

			TElXMLKeyInfoDSAData KeyData = (TElXMLKeyInfoDSAData) Value;

			KeyData.update();
		}

		else if(Value instanceof TElXMLKeyInfoECData) {

			// EC key data is added as is

		}
		
		else if(Value instanceof TElXMLKeyInfoX509Data) 
			{

			TElXMLKeyInfoX509Data X509Data = (TElXMLKeyInfoX509Data) Value;

			X509Data.update();

			// Certificate choice: the direct certificate; else, when storage is non-empty, index 0
			// if it has no chains, otherwise the index returned by getChain(0).
			TElX509Certificate Cert = null;

			if (X509Data.getCertificate() != null)
				Cert = X509Data.getCertificate();
			else
			if ((X509Data.getCertStorage() != null)&&(X509Data.getCertStorage().getCount() > 0))
				if (X509Data.getCertStorage().getChainCount() <= 0)
					Cert = X509Data.getCertStorage().getCertificate(0);
				else
					Cert = X509Data.getCertStorage().getCertificate(X509Data.getCertStorage().getChain(0) );


			// A key-value item is derived only when the X509 data asks for it through
			// getIncludeKeyValue.
			if ((Cert != null)&&(X509Data.getIncludeKeyValue())) 
			{

				TElX509Certificate CertClone;

				// The clone gets the same provider manager. Key material is assigned from the
				// clone into the new item, and the clone is freed in finally on every path.
				CertClone = new TElX509Certificate(null);

				CertClone.setCryptoProviderManager(FCryptoProviderManager);

				try
				{

					Cert.clone(CertClone,false);

					TElXMLKeyInfoAsymmetricData KID = null;

					// Each branch maps a set of public-key algorithm codes to one key-value item
					// type. The new item is added before Value and recorded in FGeneratedKeyValue;
					// codes matching no branch add nothing.
					if ((CertClone.getPublicKeyAlgorithm() == 0) || (CertClone.getPublicKeyAlgorithm() == 12) || (CertClone.getPublicKeyAlgorithm() == 11)) 
					{

						TElXMLKeyInfoRSAData RSAKeyInfo = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);

						KID = RSAKeyInfo;

						RSAKeyInfo.FRSAKeyMaterial.assign(CertClone.getKeyMaterial());

						RSAKeyInfo.update();

						add(KID);

						X509Data.FGeneratedKeyValue = KID;
					}
					else 
						if (CertClone.getPublicKeyAlgorithm() == 4) 
						{

							TElXMLKeyInfoDSAData DSAKeyInfo = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);

							KID = DSAKeyInfo;

							DSAKeyInfo.FDSAKeyMaterial.assign(CertClone.getKeyMaterial());

							DSAKeyInfo.update();

							add(KID);

							X509Data.FGeneratedKeyValue = KID;
							}
						else
							if ((CertClone.getPublicKeyAlgorithm() == 24) || (CertClone.getPublicKeyAlgorithm() == 26)) 
							{

								TElXMLKeyInfoGOST2001Data GOSTKeyInfo = new TElXMLKeyInfoGOST2001Data(true, FCryptoProviderManager, null);

								KID = GOSTKeyInfo;

								GOSTKeyInfo.FGOST2001KeyMaterial.assign(CertClone.getKeyMaterial());

								GOSTKeyInfo.update();

								add(KID);

								X509Data.FGeneratedKeyValue = KID;
								}
							else
								if (CertClone.getPublicKeyAlgorithm() == 21) 
								{

								TElXMLKeyInfoECData ECKeyInfo = new TElXMLKeyInfoECData(true, FCryptoProviderManager, null);

								KID = ECKeyInfo;

								// Unlike the other branches, the EC item is not updated after its
								// material is assigned.
								ECKeyInfo.FECKeyMaterial.assign(CertClone.getKeyMaterial());

								add(KID);

								X509Data.FGeneratedKeyValue = KID;
							}
				}
					finally
				{
						{
							Object[] p3 = { CertClone };
							SBUtils.freeAndNil(p3);
							CertClone = (TElX509Certificate) p3[0];
						}
				}
			}
		}
		
		else if(Value instanceof TElXMLKeyInfoPGPData) {

			TElXMLKeyInfoPGPData PGPData = (TElXMLKeyInfoPGPData) Value;

			PGPData.update();
			
			TElPGPCustomPublicKey PubKey = null;
			
			// The public key is taken from FPublicKey when present, otherwise from a secret key or
			// secret subkey; any other secret-key type leaves it null.
			if (PGPData.FPublicKey == null) 
			{

				if (PGPData.FSecretKey != null) 
				{

					if (PGPData.FSecretKey instanceof TElPGPSecretKey) 
					{

						PubKey = ((TElPGPSecretKey) PGPData.FSecretKey).getPublicKey();
						}
					else
					if (PGPData.FSecretKey instanceof TElPGPSecretSubkey) 
						PubKey = ((TElPGPSecretSubkey) PGPData.FSecretKey).getPublicKey();
				}
			}
			else
				PubKey = PGPData.FPublicKey;

			if (!(PubKey == null)) 
			{

				// FKeyData equals Value at this point, so the cast reads the PGP data's own flag.
				if (((TElXMLKeyInfoPGPData) FKeyData).getIncludeKeyValue())
				{

					TElPublicKeyMaterial PubKeyMaterial = PubKey.exportKeyMaterial();

					TElXMLKeyInfoAsymmetricData KIAsymmetricData = null;

					if (PubKeyMaterial instanceof TElRSAKeyMaterial) 
					{

						TElXMLKeyInfoRSAData KIRSAData = new TElXMLKeyInfoRSAData(true, FCryptoProviderManager, null);

						KIAsymmetricData = KIRSAData;

						// The new item's own key material is freed and replaced by the exported
						// material, which the item then holds.
						Object[] p4 = { KIRSAData.FRSAKeyMaterial };
						SBUtils.freeAndNil(p4);
						KIRSAData.FRSAKeyMaterial = (TElRSAKeyMaterial) p4[0];
						KIRSAData.FRSAKeyMaterial = (TElRSAKeyMaterial) PubKeyMaterial;
						KIRSAData.update();

						add(KIAsymmetricData);
					}
					else
						if (PubKeyMaterial instanceof TElDSAKeyMaterial)
						{

							TElXMLKeyInfoDSAData KIDSAData = new TElXMLKeyInfoDSAData(true, FCryptoProviderManager, null);

							KIAsymmetricData = KIDSAData;

							Object[] p5 = { KIDSAData.FDSAKeyMaterial };
							SBUtils.freeAndNil(p5);
							KIDSAData.FDSAKeyMaterial = (TElDSAKeyMaterial) p5[0];
							KIDSAData.FDSAKeyMaterial = (TElDSAKeyMaterial) PubKeyMaterial;
							KIDSAData.update();

							add(KIAsymmetricData);
					}
					else
						{
							{
								// Exported material that is neither RSA nor DSA is freed, and no
								// key-value item is added.
								Object[] p2 = { PubKeyMaterial };
								SBUtils.freeAndNil(p2);
								PubKeyMaterial = (TElPublicKeyMaterial) p2[0];
							}
					}
				}

			}

		}
		
// Value is added for every type, after any derived item; a null Value is ignored by add.
add(Value) ;		
	}

	public  void setKeyName(String Value)
	{
			FKeyName = Value;
		
	}
	
}
