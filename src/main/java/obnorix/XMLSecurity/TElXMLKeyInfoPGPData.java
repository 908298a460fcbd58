/*
 * Holds the PGP part of an XML signature KeyInfo: a key ID plus any number of raw key packets,
 * read from and written to a ds:PGPData element. loadFromXML fills the key ID and packet list from
 * child PGPKeyID and PGPKeyPacket elements, and saveToXML writes them back out in that order.
 * update derives the key ID from the public key, or from the secret key's public key, and must run
 * before saveToXML for the written ID to match those keys. The create methods build instances
 * through a named static method looked up on a given class, and Destroy releases the keys only
 * when resources are owned.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoPGPData extends TElXMLKeyInfoAsymmetricData 
{
	protected String FPassphrase;
	protected boolean FIncludeKeyValue;
	protected short FIncludeDataParam;
	protected TElPGPCustomPublicKey FPublicKey;
	protected TElPGPCustomSecretKey FSecretKey;
	protected TElByteArrayList FKeyPackets;
	/**
	 * Empty after construction or a load with no PGPKeyID child; update resizes it to exactly 8
	 * bytes.
	 */
	protected byte[] FKeyID;
	/**
	 * Both full constructors start with an empty key ID, an empty packet list, no keys and an
	 * empty passphrase, with IncludeKeyValue on and IncludeDataParam 0, so saveToXML writes a key
	 * ID element by default.
	 */
	public TElXMLKeyInfoPGPData(boolean ownResources, TElCustomCryptoProviderManager value, TElCustomCryptoProvider provider)
	{
		super(ownResources, value, provider);
		this.FIncludeDataParam = 0;
		this.FIncludeKeyValue = true;
		this.FKeyPackets = new TElByteArrayList();
		this.FPublicKey = null;
		this.FSecretKey = null;
		this.FPassphrase = SBStrUtils.EmptyString;
		this.FKeyID = new byte[0];
	}
	
	public TElXMLKeyInfoPGPData(boolean ownResources)
	{
		super(ownResources);
		this.FIncludeDataParam = 0;
		this.FIncludeKeyValue = true;
		this.FKeyPackets = new TElByteArrayList();
		this.FPublicKey = null;
		this.FSecretKey = null;
		this.FPassphrase = SBStrUtils.EmptyString;
		this.FKeyID = new byte[0];
	}

	/**
	 * Looks up the static method create__fpcvirtualclassmethod__(Class, boolean) on cls and
	 * invokes it through a method pointer, so the class passed in decides which instance is built.
	 */
	public static TElXMLKeyInfoPGPData create(Class cls, boolean ownResources)
	{
		TElXMLKeyInfoPGPData.CreateMethodPointer result = new TElXMLKeyInfoPGPData.CreateMethodPointer();
		new TElXMLKeyInfoPGPData.CreateMethodPointer(cls, "create__fpcvirtualclassmethod__", new Class[] {
					Class.class, 
					boolean.class})
			.fpcDeepCopy(result);
					
		return result.invoke(ownResources);
	}

	public static TElXMLKeyInfoPGPData create__fpcvirtualclassmethod__(Class cls, boolean ownResources)
	{
		return new TElXMLKeyInfoPGPData(ownResources);

	}

	/**
	 * Same lookup as the two-argument create, but matches the four-parameter overload and forwards
	 * the crypto provider manager and provider.
	 */
	public static TElXMLKeyInfoPGPData create(Class cls, boolean ownResources, TElCustomCryptoProviderManager value, TElCustomCryptoProvider provider)
	{
		TElXMLKeyInfoPGPData.CreateWithProviderMethodPointer result = new TElXMLKeyInfoPGPData.CreateWithProviderMethodPointer();
		new TElXMLKeyInfoPGPData.CreateWithProviderMethodPointer(cls, "create__fpcvirtualclassmethod__", new Class[] {
					Class.class, 
					boolean.class, 
					TElCustomCryptoProviderManager.class, 
					TElCustomCryptoProvider.class})
			.fpcDeepCopy(result);
					
		return result.invoke(ownResources, value, provider);
	}

	public static TElXMLKeyInfoPGPData create__fpcvirtualclassmethod__(Class cls, boolean ownResources, TElCustomCryptoProviderManager value, TElCustomCryptoProvider provider)
	{
		return new TElXMLKeyInfoPGPData(ownResources, value, provider);

	}

	/**
	 * Only calls super, so unlike the other constructors it leaves every field here at its Java
	 * default, including a null packet list.
	 */
	public TElXMLKeyInfoPGPData()
	{
		super();
	}
	
	/**
	 * The keys are freed only when this object owns its resources; otherwise the references are
	 * just dropped. The packet list, key ID and passphrase are released in every case.
	 */
	@Override
	public void Destroy()
	{
		{
			if(!getOwnResources())
			{
				this.FPublicKey = null;
			}
			else
			{
				// freeAndNil works on a one-element holder array so it can replace the reference,
				// and the result is written back to the field.
				Object[] publicKeyHolder = {this.FPublicKey};
				SBUtils.freeAndNil(publicKeyHolder);
				this.FPublicKey = (TElPGPCustomPublicKey)publicKeyHolder[0];
			}
		}
		{
			if(!getOwnResources())
			{
				this.FSecretKey = null;
			}
			else
			{
				Object[] secretKeyHolder = {this.FSecretKey};
				SBUtils.freeAndNil(secretKeyHolder);
				this.FSecretKey = (TElPGPCustomSecretKey)secretKeyHolder[0];
			}
		}
		Object[] packetsHolder = {this.FKeyPackets};
		SBUtils.freeAndNil(packetsHolder);
		this.FKeyPackets = (TElByteArrayList)packetsHolder[0];
		byte[][] keyIDHolder = new byte[1][];
		ArrayHelper.initByteArrays(keyIDHolder, 0);
		keyIDHolder[0] = this.FKeyID;
		SBUtils.releaseArray(keyIDHolder);
		this.FKeyID = keyIDHolder[0];
		String[] passphraseHolder = new String[1];
		ArrayHelper.initStrings(passphraseHolder, 0);
		passphraseHolder[0] = this.FPassphrase;
		SBUtils.releaseString(passphraseHolder, true);
		this.FPassphrase = passphraseHolder[0];
		super.Destroy();
	}
	
	/**
	 * Controls which data is written on save; when 0, the key ID is included.
	 */
	public short getIncludeDataParam()
	{
		return FIncludeDataParam;
	}
	public void setIncludeDataParam(short value)
	{
		FIncludeDataParam = value;
	}

	/**
	 * Specifies whether to include the key value.
	 */
	public boolean getIncludeKeyValue()
	{
		return FIncludeKeyValue;
	}
	public void setIncludeKeyValue(boolean value)
	{
		FIncludeKeyValue = value;
	}

	/**
	 * Returns the currently used KeyID.
	 */
	public byte[] getKeyID()
	{
		return FKeyID;
	}

	/**
	 * Returns a particular stored key packet.
	 */
	public final byte[] getKeyPacket(int index) 
	{
		{
			// Valid indexes run from 0 to count - 1; with two packets, index 2 or -1 throws.
			if(((index < 0) || (getKeyPacketCount() <= index)))
			{
				throw new EElXMLError(724995,"Index out of bounds (%d).",index);
			}
		}
		return FKeyPackets.getItem(index);
	}

	/**
	 * Returns the number of stored key packets.
	 */
	public final int getKeyPacketCount()
	{
		return FKeyPackets.getCount();
	}

	/**
	 * Specifies the passphrase.
	 */
	public String getPassphrase()
	{
		return FPassphrase;
	}
	public void setPassphrase(String value)
	{
		FPassphrase = value;
	}

	/**
	 * Specifies the public key from which the key ID is taken.
	 */
	public TElPGPCustomPublicKey getPublicKey()
	{
		return FPublicKey;
	}
	public void setPublicKey(TElPGPCustomPublicKey value)
	{
		FPublicKey = value;
	}

	/**
	 * Specifies the secret key; its public key is used
	 * if no public key is set.
	 */
	public TElPGPCustomSecretKey getSecretKey()
	{
		return FSecretKey;
	}
	public void setSecretKey(TElPGPCustomSecretKey value)
	{
		FSecretKey = value;
	}

	/**
	 * Loads the key ID and key packets from a PGPData element.
	 */
	@Override
	public void loadFromXML(TElXMLDOMNode element) 
	{
		// Key ID and packets are cleared before any check, so a null or wrong element leaves both
		// empty.
		byte[] newKeyPacket = new byte[0];
		this.FKeyID = new byte[0];
		this.FKeyPackets.clear();
		if(element == null)
		{
			throw new EElXMLError(725003,"No XML element available.");
		}
		// The element must be a DOM element named PGPData, and either its namespace is the
		// XML-DSig one or its prefix is "ds"; only when both fail is it rejected.
		if(!(element instanceof TElXMLDOMElement) || (ArrayHelper.compare(element.getLocalName(),"PGPData") != 0) || (ArrayHelper.compare(element.getNamespaceURI(),"http://www.w3.org/2000/09/xmldsig#") != 0 && ArrayHelper.compare(element.getPrefix(),"ds") != 0))
		{
			throw new EElXMLError(725009,"Invalid XML element: expected %s:%s element","ds","PGPData");
		}
		try 
		{
			{
				element = element.getFirstChild();
				
				for(; element != null; element = element.getNextSibling())
				{
					// Node type 1 is the DOM element node; text, comments and other nodes are
					// skipped.
					if(element.getNodeType() != 1)
					{
						continue;
					}
					if(ArrayHelper.compare(element.getNamespaceURI(),"http://www.w3.org/2000/09/xmldsig#") != 0 && ArrayHelper.compare(element.getPrefix(),"ds") != 0)
					{
						continue;
					}
					// A later PGPKeyID replaces an earlier one, while every PGPKeyPacket is
					// appended, so packets keep document order and duplicates are kept.
					if(ArrayHelper.compare(element.getLocalName(),"PGPKeyID") == 0)
					{
						this.FKeyID = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(element)));
					}
					else if(ArrayHelper.compare(element.getLocalName(),"PGPKeyPacket") == 0)
					{
						newKeyPacket = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(element)));
						this.FKeyPackets.add(newKeyPacket);
					}
				}
			}
		}
		finally{
			// Releases the buffer of the last decoded packet whether the loop finished or threw.
			byte[][] packetHolder = new byte[1][];
			ArrayHelper.initByteArrays(packetHolder, 0);
			packetHolder[0] = newKeyPacket;
			SBUtils.releaseArray(packetHolder);
		}
	}

	/**
	 * Picks the public key first, then the public key of a TElPGPSecretKey or TElPGPSecretSubkey;
	 * with no usable key the stored key ID is left unchanged.
	 */
	public final void update()
	{
		TElPGPCustomPublicKey key = null;
		
		byte[] kid = new byte[8];
		if(this.FPublicKey != null)
		{
			key = this.FPublicKey;
		}
		else
		{
			if(this.FSecretKey != null)
			{
				if(this.FSecretKey instanceof TElPGPSecretKey)
				{
					key = ((TElPGPSecretKey)this.FSecretKey).getPublicKey();
				}
				else
				{
					if(this.FSecretKey instanceof TElPGPSecretSubkey)
					{
						key = ((TElPGPSecretSubkey)this.FSecretKey).getPublicKey();
					}
				}
			}
		}
		
		if(key != null)
		{
			// The key ID is copied into an 8-byte buffer, FKeyID is ensured to be 8 bytes long,
			// and the bytes are moved across by FKeyID's length.
			ArrayHelper.copy(key.keyID(), kid);
			this.FKeyID = ((byte[])ArrayHelper.ensureArray(this.FKeyID, new byte[8],false, true));
			SBUtils.sbMove(kid, 0, this.FKeyID, 0, this.FKeyID != null ? this.FKeyID.length : 0);
		}
	}

	/**
	 * Saves the key ID and key packets to a PGPData element.
	 */
	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement result = null;
		String s = "";
		if(doc == null)
		{
			throw new EElXMLError(725002,"No XML document available.");
		}
		{
			result = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#","PGPData");
			try 
			{
				// Only value 0 writes PGPKeyID; any other value omits it and writes just the
				// packets.
				if(this.getIncludeDataParam() == 0)
				{
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS("http://www.w3.org/2000/09/xmldsig#","PGPKeyID"), s = SBXMLUtils.convertToBase64String(this.FKeyID), (short)(1));
				}
				{
					// Writes each stored packet base64-encoded in list order; with no packets the
					// loop body never runs.
					for(int index = 0, stop = this.FKeyPackets.getCount() - 1; stop >= index; index++)
					{
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS("http://www.w3.org/2000/09/xmldsig#","PGPKeyPacket"), s = SBXMLUtils.convertToBase64String(this.getKeyPacket(index)), (short)(1));
					}
				}
			}
			finally{
				// The last base64 string built is released even if appending an element throws.
				String[] textHolder = new String[1];
				ArrayHelper.initStrings(textHolder, 0);
				textHolder[0] = s;
				SBUtils.releaseString(textHolder);
			}
		}
		return result;
	}


	/**
	 * Typed wrapper used by the two-argument create: invoke boxes the flag into an argument array
	 * and casts the returned object.
	 */
	public static final class CreateMethodPointer extends MethodPointer
	{
		public final TElXMLKeyInfoPGPData invoke(boolean ownResources)
        {
			return (TElXMLKeyInfoPGPData)invokeObjectFunc(new Object[]{ ownResources });
        } 

		public CreateMethodPointer(Object handler, String methodName, Class[] argList)
		{
			super(handler, methodName, argList);
		}

		public CreateMethodPointer(ClassTypeDescriptor classTid)
		{
			super(classTid);
		}

		public CreateMethodPointer()
		{
			super();
		}	
	}


	/**
	 * Typed wrapper used by the four-argument create, passing the ownership flag, provider manager
	 * and provider in that order.
	 */
	public static final class CreateWithProviderMethodPointer extends MethodPointer
	{
		public final TElXMLKeyInfoPGPData invoke(boolean ownResources, TElCustomCryptoProviderManager value, TElCustomCryptoProvider provider)
        {
			return (TElXMLKeyInfoPGPData)invokeObjectFunc(new Object[]{ ownResources, value, provider });
        } 

		public CreateWithProviderMethodPointer(Object handler, String methodName, Class[] argList)
		{
			super(handler, methodName, argList);
		}

		public CreateWithProviderMethodPointer(ClassTypeDescriptor classTid)
		{
			super(classTid);
		}

		public CreateWithProviderMethodPointer()
		{
			super();
		}	
	}

	static
	{
		TElXMLKeyInfoPGPData.fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
