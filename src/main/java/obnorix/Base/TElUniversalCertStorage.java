package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * <p />Manages X.509 certificates in a storage object.
 */
public class TElUniversalCertStorage extends TElUniversalKeyStorage {
	
	static {
		TElUniversalCertStorage.fpc_init_typed_consts_helper();
	}
	
	/**
	 * <p>Creates a new TElUniversalCertStorage object through the virtual class method
	 * of the specified class.</p>
	 * @param storageObjBase
	 */
	public static TElUniversalCertStorage create(java.lang.Class storageObjBase)
	{
		// The method is looked up on storageObjBase, so a subclass that declares its own
		// create__fpcvirtualclassmethod__ produces its own instance type. The bound invoker is
		// deep-copied into invoker before it is called.
		TElUniversalCertStorage.CreateInvoker invoker = new TElUniversalCertStorage.CreateInvoker();
		
		(new TElUniversalCertStorage.CreateInvoker(storageObjBase, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(invoker);
		
		return invoker.invoke();
	}
	
	/**
	 * This base version ignores storageObjBase and always returns a plain TElUniversalCertStorage.
	 */
	public static TElUniversalCertStorage create__fpcvirtualclassmethod__(java.lang.Class storageObjBase)
	{
		return new TElUniversalCertStorage();
	}
	
	/**
	 * <p>List of available certificate contexts.</p>
	 */
	protected ArrayList FCertContexts = new ArrayList();
	/**
	 * <p>List of orphaned certificate contexts.</p>
	 */
	protected ArrayList FCertOrphanage = new ArrayList();

	
	@Override
	public void Destroy()
	{
		try
		{
			// internalClose frees the contexts held in both lists, so it has to run while the
			// lists still exist.
			if (this.FContainer != null)
				this.close();
			{ Object[] ap = {this.FCertContexts}; obnorix.Base.SBUtils.freeAndNil(ap); this.FCertContexts = (ArrayList)ap[0]; }
			{ Object[] ap = {this.FCertOrphanage}; obnorix.Base.SBUtils.freeAndNil(ap); this.FCertOrphanage = (ArrayList)ap[0]; }
		}
		finally
		{
			// The inherited teardown runs even if closing or freeing the lists throws.
			super.Destroy();
		}
	}
	
	/**
	 * <p>Forms a certification chain by automatically looking for related
	 * certificates in the container.</p>
	 * @param baseCertificate
	 * @return 
	 */
	public final TElX509CertificateChain buildChain(TElX509Certificate baseCertificate)
	{
		// The chain always starts with baseCertificate, and a null base gives an empty chain. Each
		// step takes only the first stored certificate whose subject equals the current issuer.
		TElX509Certificate cert = baseCertificate;
		TElX509CertificateChain _result = new TElX509CertificateChain(null);
		if (cert != null)
		{
			ArrayList chainCerts = new ArrayList();
			try
			{
				_result.add(cert, true);
				chainCerts.add_2(cert);
				TElUniversalCertificateLookup lookup = new TElUniversalCertificateLookup(null);
				try
				{
					lookup.getSubjectRDN().assign(cert.getIssuerRDN());
					lookup.setCriteria(2);
					lookup.setOptions(((short)(3)));
					int idx = this.findFirst(lookup);
					while (idx != -1)
					{
						TElX509Certificate c = this.getCertificates(idx);
						// The walk stops on a certificate already in the chain. A self-signed root
						// is found as its own issuer, so it ends the walk, and an issuer loop
						// cannot run forever.
						if (chainCerts.indexOf(c) >= 0)
							break;
						if (cert != c)
						{
							_result.add(c, true);
							chainCerts.add_2(c);
						}
						cert = c;
						// The next step searches for the issuer of the current certificate;
						// findFirst restarts from the first stored certificate each time.
						lookup.getSubjectRDN().assign(cert.getIssuerRDN());
						idx = this.findFirst(lookup);
					}
				}
				finally
				{
					{ Object[] ap = {lookup}; obnorix.Base.SBUtils.freeAndNil(ap); lookup = (TElUniversalCertificateLookup)ap[0]; }
				}
			}
			finally
			{
				{ Object[] ap = {chainCerts}; obnorix.Base.SBUtils.freeAndNil(ap); chainCerts = (ArrayList)ap[0]; }
			}
		}
		return _result;
	}
	
	/**
	 * <p>Clears the storage.</p>
	 */
	public final void clear()
	{
		this.checkStorageOpened();
		this.checkStorageNotReadOnly();
		// Index 0 is removed each time because remove shifts the rest down. Each removal also
		// deletes the object from the container.
		while (this.FCertContexts.getCount() > 0)
			this.remove(0);
	}
	
	/**
	 * Appends a context for an object already stored in the container and returns the list
	 * position, which add passes on as the certificate index.
	 */
	public final int createAndAddCertificateContext(String objectID)
	{
		TElUniversalCertStorageContext context = new TElUniversalCertStorageContext(this, this.FContainer, objectID);
		return this.FCertContexts.add_2(context);
	}
	
	/**
	 * <p>Searches for certain certificate attribute.</p>
	 * @param attribute
	 * @param content
	 * @param startIndex
	 * @return 
	 */
	public final int findCertByAttribute(byte[] attribute, byte[] content, int startIndex)
	{
		byte[] cert_attr = new byte[0];
		TSBBoolean extracted = new TSBBoolean();
		
		// Only contexts from startIndex onward are checked, and each check reads the attribute
		// from the container. The extracted flag is not consulted.
		for (int i = startIndex; i <= (this.getCount() - 1); i++)
		{
			TElUniversalCertStorageContext ctx = ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(i)));
			cert_attr = ctx.getAttribute(attribute, extracted, obnorix.Base.SBUtils.emptyArray());
			if (obnorix.Base.SBBufferUtils.compareContent(cert_attr, content))
				return i;
		}
		return -1;
	}
	
	/**
	 * <p>Returns the first certificate matching the certain criteria.</p>
	 * <p>Lookup object must be specified and pre-configured.</p>
	 * @param lookup
	 * @return 
	 */
	public final int findFirst(TElUniversalCertificateLookup lookup)
	{
		// The search cursor lives in the lookup object, so interleaved searches need separate
		// lookups. Resetting it to -1 makes findNext start from the first certificate.
		lookup.FLastIndex = -1;
		return this.findNext(lookup);
	}
	
	/**
	 * <p>Returns the next certificate matching the certain criteria.</p>
	 * <p>Lookup object must be specified and pre-configured. To locate the first
	 * matching certificate, call {@link obnorix.Base.TElUniversalCertStorage#findFirst(TElUniversalCertificateLookup) findFirst}.</p>
	 * @param lookup
	 * @return 
	 */
	public final int findNext(TElUniversalCertificateLookup lookup)
	{
		return lookup.findNext(this);
	}
	
	public final byte[] getCertAttribute(int certificateIndex, byte[] attribute, TSBBoolean modifiable, byte[] defaultValue)
	{
		return ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(certificateIndex))).getAttribute(attribute, modifiable, defaultValue);
	}
	
	public final TElX509Certificate getCertificate(int index)
	{
		return ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(index))).getCertificate();
	}
	
	/**
	 * <p>The number of certificates in the storage.</p>
	 * @return 
	 */
	public final int getCertificateCount()
	{
		return this.FCertContexts.getCount();
	}
	
	public final byte[] getCertificateID(int certificateIndex)
	{
		return ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(certificateIndex))).getCertificateKeyID();
	}
	
	/**
	 * <p> The identifiers of the certificates in the storage.</p>
	 * @param certificateIndex
	 * @return 
	 */
	public final byte[] getCertificateIDs(int certificateIndex)
	{
		byte[] _result = null;
		_result = this.getCertificateID(certificateIndex);
		return _result;
	}
	
	public final TElX509Certificate getCertificates(int index)
	{
		return this.getCertificate(index);
	}
	
	/**
	 * <p>The number of certificates in the storage.</p>
	 * @return 
	 */
	public final int getCount()
	{
		return this.getCertificateCount();
	}
	
	@Override
	public void internalClose()
	{
		try
		{
			try
			{
				// Live and orphaned contexts are freed alike. The finally clears both lists even
				// if a Free throws, so no freed context stays listed.
				for (int i = 0; i <= (this.FCertContexts.getCount() - 1); i++)
				{
					TElUniversalCertStorageContext ctx = ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(i)));
					ctx.Free();
				}
				for (int i = 0; i <= (this.FCertOrphanage.getCount() - 1); i++)
				{
					TElUniversalCertStorageContext ctx = ((TElUniversalCertStorageContext)(this.FCertOrphanage.getItem(i)));
					ctx.Free();
				}
			}
			finally
			{
				this.FCertContexts.clear();
				this.FCertOrphanage.clear();
			}
		}
		finally
		{
			// The inherited close runs after the lists are emptied, even on failure.
			super.internalClose();
		}
	}
	
	@Override
	public void internalOpen(String aPassword)
	{
		super.internalOpen(aPassword);
	}
	
	@Override
	public void refreshContent()
	{
		super.refreshContent();
		TElStringList items = new TElStringList();
		try
		{
			// Reconciles the context list with the container. Contexts whose object still exists
			// stay, the rest move to the orphanage, and unmatched names become new contexts.
			// Example: contexts A, B, C and listed A, C, D give contexts A, C, D, with B orphaned.
			this.FContainer.listObjects(items, TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), "", null);
			// i advances only when the context is kept, because removeAt shifts the next context
			// into slot i.
			for (int i = 0; i <= (this.FCertContexts.getCount() - 1); )
			{
				TElUniversalCertStorageContext ctx = ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(i)));
				int idx = items.indexOf(ctx.getObjectID());
				if (idx >= 0)
				{
					// Matched names are dropped so that only new objects remain in items for the
					// second loop.
					items.removeAt(idx);
					i++;
				}
				else
				{
					// Orphaned contexts are invalidated but not freed here; internalClose frees
					// them.
					ctx.invalidate();
					this.FCertOrphanage.add_2(ctx);
					this.FCertContexts.removeAt(i);
				}
			}
			for (int i = 0; i <= (items.getCount() - 1); i++)
			{
				TElUniversalCertStorageContext ctx = new TElUniversalCertStorageContext(this, this.FContainer, items.getString(i));
				this.FCertContexts.add_2(ctx);
			}
		}
		finally
		{
			{ Object[] ap = {items}; obnorix.Base.SBUtils.freeAndNil(ap); items = (TElStringList)ap[0]; }
		}
	}
	
	public final void remove(int certificateIndex)
	{
		this.checkStorageOpened();
		this.checkStorageNotReadOnly();
		// The container object is removed first, so if that throws, the context stays listed. The
		// list entry is removed in finally even if Free throws.
		this.FContainer.removeObject(((TElUniversalCertStorageContext)(this.FCertContexts.getItem(certificateIndex))).FObjectID, null);
		try
		{
			((TElUniversalCertStorageContext)(this.FCertContexts.getItem(certificateIndex))).Free();
		}
		finally
		{
			this.FCertContexts.removeAt(certificateIndex);
		}
	}
	
	public final void setCertAttribute(int certificateIndex, byte[] attribute, byte[] value, boolean modifiable)
	{
		((TElUniversalCertStorageContext)(this.FCertContexts.getItem(certificateIndex))).setAttribute(attribute, value, modifiable);
	}
	
	
	/**
	 * <p>Adds a certificate to the storage and returns
	 * the certificate index (i.e., the position to insert the certificate at).</p>
	 * <p>The function recognizes if the certificate already has key material assigned
	 * and imports it if the flag is set.</p>
	 * @param certificate
	 * @return 
	 */
	public final int add(TElX509Certificate certificate)
	{
		return this.add(certificate, true);
	}
	
	/**
	 * <p>Returns the first certificate matching the specified subject distinguished name.</p>
	 * <p>Returns -1 if no certificate is found.</p>
	 * @param subjectDN
	 * @return 
	 */
	public final int find(TElRelativeDistinguishedName subjectDN)
	{
		return this.find(subjectDN, 0);
	}
	
	/**
	 * <p>Adds a certificate to the storage and returns
	 * the certificate index (i.e., the position to insert the certificate at).</p>
	 * <p>The function recognizes if the certificate already has key material assigned
	 * and imports it if the flag *importKey* is set.</p>
	 * @param certificate
	 * @param importKey
	 * @return 
	 */
	public final int add(TElX509Certificate certificate, boolean importKey)
	{
		return this.add(certificate, importKey, obnorix.Base.SBUtils.emptyArray());
	}
	
	/**
	 * <p>Returns the first certificate matching the specified subject distinguished name
	 * beginning from the certain position.</p>
	 * <p>Returns -1 if no certificate is found.</p>
	 * @param subjectDN
	 * @param startIndex
	 * @return 
	 */
	public final int find(TElRelativeDistinguishedName subjectDN, int startIndex)
	{
		int _result = 0;
		byte[] asn1 = subjectDN.saveToBuffer();
		_result = -1;
		TElStringList ids = new TElStringList();
		try
		{
			TElCPParameters searchParams = new TElCPParameters();
			try
			{
				searchParams.add(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_KEYPROP_SUBJECT), asn1, (byte)(0));
				// The container does the subject match. The loops only map the returned object IDs
				// back to list indexes at or after startIndex, giving the first such index or -1.
				this.FContainer.listObjects(ids, TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), "", searchParams);
				for (int i = startIndex; i <= (this.getCount() - 1); i++)
				{
					for (int j = 0; j <= (ids.getCount() - 1); j++)
					{
						TElUniversalCertStorageContext ctx = ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(i)));
						if (obnorix.Base.SBStrUtils.stringEquals(ctx.FObjectID, ids.getString(j)))
						{
							_result = i;
							break;
						}
					}
					if (_result >= 0)
						break;
				}
			}
			finally
			{
				{ Object[] ap = {searchParams}; obnorix.Base.SBUtils.freeAndNil(ap); searchParams = (TElCPParameters)ap[0]; }
			}
		}
		finally
		{
			{ Object[] ap = {ids}; obnorix.Base.SBUtils.freeAndNil(ap); ids = (TElStringList)ap[0]; }
		}
		return _result;
	}
	
	/**
	 * <p>Searches for certificate by ID.</p>
	 * @param certificateID
	 * @return 
	 */
	public final int find(byte[] certificateID)
	{
		return this.find(certificateID, 0);
	}
	
	/**
	 * <p>Adds a certificate to the storage and returns
	 * the certificate index (i.e., the position then to insert the certificate at).</p>
	 * <p>The function recognizes if the certificate already has key material assigned
	 * and imports it if the flag *importKey* is set.</p>
	 * <p>Note that currently this method does not actually set password on the key; if no
	 * key is imported, *password* is used as the identifier of the certificate.</p>
	 * @param certificate
	 * @param importKey
	 * @param password
	 * @return 
	 */
	public final int add(TElX509Certificate certificate, boolean importKey, byte[] password)
	{
		return this.add(certificate, importKey, importKey, password);
	}
	
	/**
	 * <p>Returns the first certificate matching the specified ID beginning from the certain position.</p>
	 * <p>Returns -1 if no certificate is found.</p>
	 * @param certificateID
	 * @param startIndex
	 * @return 
	 */
	public final int find(byte[] certificateID, int startIndex)
	{
		int _result = 0;
		_result = -1;
		TElStringList ids = new TElStringList();
		try
		{
			TElCPParameters searchParams = new TElCPParameters();
			try
			{
				// This is the same scheme as the subject search, matching on the SB_KEYPROP_ID
				// property that add stores when a key ID is present.
				searchParams.add(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_KEYPROP_ID), certificateID, (byte)(0));
				this.FContainer.listObjects(ids, TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), "", searchParams);
				for (int i = startIndex; i <= (this.getCount() - 1); i++)
				{
					for (int j = 0; j <= (ids.getCount() - 1); j++)
					{
						TElUniversalCertStorageContext ctx = ((TElUniversalCertStorageContext)(this.FCertContexts.getItem(i)));
						if (obnorix.Base.SBStrUtils.stringEquals(ctx.FObjectID, ids.getString(j)))
						{
							_result = i;
							break;
						}
					}
					if (_result >= 0)
						break;
				}
			}
			finally
			{
				{ Object[] ap = {searchParams}; obnorix.Base.SBUtils.freeAndNil(ap); searchParams = (TElCPParameters)ap[0]; }
			}
		}
		finally
		{
			{ Object[] ap = {ids}; obnorix.Base.SBUtils.freeAndNil(ap); ids = (TElStringList)ap[0]; }
		}
		return _result;
	}
	
	/**
	 * <p>Adds a certificate to the storage and returns
	 * the certificate index (i.e., the position to insert the certificate at).</p>
	 * <p>The function recognizes if the certificate already has key material assigned
	 * and imports it if the flag *importKey* is set.</p>
	 * <p>Encrypted key is imported using the password specified in *password*
	 * parameter. If no key is imported, *password* is used as the identifier
	 * of the certificate.</p>
	 * @param certificate
	 * @param importKey
	 * @param encryptKey
	 * @param password
	 * @return 
	 */
	public final int add(TElX509Certificate certificate, boolean importKey, boolean encryptKey, byte[] password)
	{
		int _result = 0;
		byte[] key_id = new byte[0];
		this.checkStorageOpened();
		this.checkStorageNotReadOnly();
		// Without key import, password itself becomes the ID property. A null or empty one stores
		// no ID.
		key_id = password;
		if (importKey)
		{
			// The key is stored before the certificate so that its container ID can be attached to
			// the certificate as SB_KEYPROP_ID. A negative index aborts before anything is written
			// for the certificate.
			int key_index = this.addKey(certificate.getKeyMaterial(), encryptKey, password);
			if (key_index < 0)
				throw new EElUniversalCertStorageError(152067, "Failed to add key");
			key_id = this.getKeys(key_index).getKeyID();
		}
		{
			TElCPParameters cert_params = new TElCPParameters();
			try
			{
				if (key_id != null && key_id.length > 0)
					cert_params.add(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_KEYPROP_ID), key_id, (byte)(0));
				byte[] cert_asn1 = new byte[0];
				int[] cert_size = new int[]{0};
				byte[][] cert_buf = new byte[1][];
				ArrayHelper.initByteArrays(cert_buf, 0);
				cert_buf[0] = cert_asn1;
				// the first pass with an empty buffer obtains the required size
				certificate.saveToBuffer(cert_buf, cert_size);
				// cert_asn1 is sized to the reported length, so the second saveToBuffer call has
				// room for the whole encoding.
				cert_asn1 = ((byte[])(ArrayHelper.copyArray(cert_buf[0], new byte[cert_size[0]], false, true)));
				cert_buf = new byte[1][];
				ArrayHelper.initByteArrays(cert_buf, 0);
				cert_buf[0] = cert_asn1;
				certificate.saveToBuffer(cert_buf, cert_size);
				// This trims the buffer to the number of bytes actually written.
				cert_asn1 = ((byte[])(ArrayHelper.copyArray(cert_buf[0], new byte[cert_size[0]], false, true)));
				String[] label = new String[1];
				ArrayHelper.initStrings(label, 0);
				label[0] = "";
				String[] label_parts = new String[3];
				ArrayHelper.initStrings(label_parts, 0);
				TName issuer_name = new TName();
				certificate.getIssuerName().fpcDeepCopy(issuer_name);
				// The label reads issuer CN, " | ", subject CN, for example "Root CA | Leaf", and
				// is stored as UTF-8.
				label_parts[0] = issuer_name.CommonName;
				label_parts[1] = " | ";
				TName subject_name = new TName();
				certificate.getSubjectName().fpcDeepCopy(subject_name);
				label_parts[2] = subject_name.CommonName;
				ArrayHelper.concatStrings(label, label_parts);
				cert_params.add(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_KEYPROP_LABEL), obnorix.Base.SBStrUtils.strToUTF8(label[0]), (byte)(0));
				cert_params.add(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_KEYPROP_SUBJECT), certificate.writeSubject(), (byte)(0));
				cert_params.add(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_KEYPROP_ISSUER), certificate.writeIssuer(), (byte)(0));
				cert_params.add(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_KEYPROP_SERIAL_NUMBER), certificate.writeSerialNumber(), (byte)(0));
				// An empty object ID counts as failure. On success the index of the new context is
				// returned.
				String obj_ident = this.FContainer.addObject(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), cert_asn1, 0, cert_asn1 != null ? cert_asn1.length : 0, cert_params);
				if (obj_ident != null && obj_ident.length() > 0)
					_result = this.createAndAddCertificateContext(obj_ident);
				else
					throw new EElUniversalCertStorageError(152068, "Failed to add certificate");
			}
			finally
			{
				{ Object[] ap = {cert_params}; obnorix.Base.SBUtils.freeAndNil(ap); cert_params = (TElCPParameters)ap[0]; }
			}
		}
		return _result;
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{

		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateInvoker(Object bindTarget, String name, java.lang.Class[] argumentsType)
		{
			super(bindTarget, name, argumentsType);
		}

		public CreateInvoker()

		{
			super();
		}


		public final TElUniversalCertStorage invoke()
		{
			return (TElUniversalCertStorage)this.invokeObjectFunc(new Object[]{});
		}
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
