/*
 * Keeps an in-memory list of certificates loaded from the Android key stores named in
 * FSystemStores, with their aliases in FAliases. The two lists share indices, so an entry at
 * position i in FList has its alias at position i in FAliases. Reads and writes go through
 * FSharedResource locks and call reloadInternal first, which fills both lists on the first access
 * or after the store list changes. add and remove also write to the chosen KeyStore, and set
 * FRebuildChains after each change.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class TElJavaCertStorage extends TElCustomCertStorage
{
	boolean FLoaded;
	Context FCtx;
	java.util.ArrayList FList;
	java.util.ArrayList FAliases;

	TElStringList FSystemStores;
	boolean FReadOnly;

	KeyStore FAndroidKeyStore;
	KeyStore FAndroidCAStore;

	public TElJavaCertStorage()
	{
		this((Context) null);
	}

	/**
	 * storeName must match "AndroidKeyStore" or "AndroidCAStore", ignoring case; any other name
	 * throws. A null cert is silently ignored.
	 */
	public final void add(TElX509Certificate cert, String storeName, boolean with_key)
	{
		try {
			Certificate[] certs = new Certificate[0];

			if (FReadOnly)
				throw new EElCertStorageError(1, SBJavaCertStorage.SReadOnly);

			if (cert != null) {
				FSharedResource.waitToWrite();
				try {

					reloadInternal(false);
					KeyStore ks;

					if (storeName.equalsIgnoreCase("AndroidKeyStore"))
				{
						ks = FAndroidKeyStore;
					}
				else if (storeName.equalsIgnoreCase("AndroidCAStore"))
				{
						ks = FAndroidCAStore;
					}
				else
						throw new EElCertStorageError("Unknown system store name");

					// Loading with null arguments readies the store before aliases are queried or
					// entries are written.
					ks.load(null, null);

					TName n = new TName();
					cert.getSubjectName().fpcDeepCopy(n);
					// The alias starts as the subject common name.
					String alias = n.CommonName;

					// append random digits until the alias is not taken yet
					while (ks.containsAlias(alias)) {

						String[] holder = new String[1];
						ArrayHelper.initString(holder, 0);
						holder[0] = alias;
						// Each pass appends a random number, masked to an unsigned 32-bit range,
						// to the current alias, so suffixes pile up until the name is free.
						ArrayHelper.concat(alias, SBStrUtils.intToStr(SBRandom.sbRndGenerate(10) & 0xFFFFFFFFL), holder);
						alias = holder[0];
					}

					X509Certificate xc = cert.toX509Certificate();
					if (!with_key) {

						ks.setCertificateEntry(alias, xc);
					}
					else
				{

						// The private key entry needs a chain, so the certificate alone becomes a
						// one-element chain.
						certs = (Certificate[]) ArrayHelper.setLength(certs, new Certificate[1], false, true);
						certs[0] = xc;
						PrivateKey key = cert.getPrivateKey();
						KeyStore.PrivateKeyEntry privateKeyEntry = new KeyStore.PrivateKeyEntry(key, certs);

						// The protection parameter is built by reflection from the first public
						// constructor of KeyStoreParameter.Builder, passing FCtx, then calling
						// build.
						Class myClass = Class.forName("android.security.KeyStoreParameter$Builder");
						Constructor myConstructor = myClass.getConstructors()[0];
						Method buildMethod = myClass.getMethod("build");
						Object paramSpecObj = buildMethod.invoke(myConstructor.newInstance(FCtx));

						ks.setEntry(alias, privateKeyEntry, (KeyStore.ProtectionParameter) paramSpecObj);
					}

					// A clone, not the caller's object, is stored, and its alias is appended at
					// the same time so both lists stay aligned.
					TElX509Certificate _cert = new TElX509Certificate(null);
					cert.clone(_cert, true);
					FList.add(_cert);
					FAliases.add(alias);
					FRebuildChains = true;
				}
				finally {
					FSharedResource.done();
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public void add(TElX509Certificate cert, boolean with_key)
	{
		add(cert, "AndroidKeyStore", with_key);
	}

	/**
	 * Loads every entry of ks into FList and FAliases in alias order. Keys are read with a null
	 * password. Entries that convert to null are skipped. An entry whose conversion throws is
	 * printed and skipped, so one bad entry does not stop the rest.
	 */
	public static final void addAllCerts(CertStorageVars _vars, KeyStore ks) {
		try {

			ks.load(null, null);
			Enumeration<String> enumeration = ks.aliases();
			while (enumeration.hasMoreElements()) {

				String alias = enumeration.nextElement();
				X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
				PrivateKey prk = (PrivateKey)ks.getKey(alias, null);
				try {

					TElX509Certificate _cert = _vars.self.toSBBCertificate(cert, prk);
					if (_cert == null)
						continue;
					_vars.self.FAliases.add(alias);
					_vars.self.FList.add(_cert);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}

			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * FSystemStores starts empty, so nothing is loaded until store names are added to it. Name
	 * lookups in it ignore case.
	 */
	public TElJavaCertStorage(Context ctx)
	{
		try {
			FCtx = ctx;
			FAndroidKeyStore = KeyStore.getInstance("AndroidKeyStore");
			FAndroidCAStore = KeyStore.getInstance("AndroidCAStore");
			FList = new java.util.ArrayList();
			FAliases = new java.util.ArrayList();
			FSystemStores = new TElStringList();
			FSystemStores.setCaseSensitive(false);
			// Any change to the store list calls handleStoresChange, which marks the cache stale.
			FSystemStores.setOnChange(new TJNotifyEvent(this, "handleStoresChange", new Class[] {Object.class}));
			FReadOnly = false;
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public TElJavaCertStorage(TSBBaseObject owner)
	{
		super(owner);
		try {
			FAndroidKeyStore = KeyStore.getInstance("AndroidKeyStore");
			FAndroidCAStore = KeyStore.getInstance("AndroidCAStore");
			FList = new java.util.ArrayList();
			FAliases = new java.util.ArrayList();
			FSystemStores = new TElStringList();
			FSystemStores.setCaseSensitive(false);
			FSystemStores.setOnChange(new TJNotifyEvent(this, "handleStoresChange", new Class[] {Object.class}));
			FReadOnly = false;
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public static boolean isReadOnly(Class c)
	{
		return TElCustomCertStorage.isReadOnly(c);
	}

	@Override
	public void Destroy()
	{
		FReadOnly = false;
		clearCerts();
		Object[] oa_ = new Object[] {FSystemStores};
		SBUtils.freeAndNil(oa_);
		FSystemStores = (TElStringList) oa_[0];
		super.Destroy();
	}

	public final void clearCerts()
	{
		// Frees each certificate before emptying FList. FAliases is not touched here;
		// reloadInternal clears it itself.
		int i = 0;
		int stop = 0;
		stop = FList.size() - 1;
		if (stop >= 0) {
			i = -1;
			do {
				i++;
				((TElX509Certificate)FList.get(i)).Free();
			} while (!(i >= stop));
		}
		FList.clear();
		FRebuildChains = true;
	}

	@Override
	public TElX509Certificate getCertificate(int index)
	{
		TElX509Certificate result = null;
	
		FSharedResource.waitToRead();
		try {
 
			reloadInternal(false);
			// An out-of-range index returns null instead of throwing.
			if (index >= 0 && FList.size() > index)
				result = (TElX509Certificate)FList.get(index);
			else
				result = null;
		}
		finally {
			FSharedResource.done();
		}
		return result;
	}

	public final TElX509Certificate getCertificateByAlias(String alias)
	{
		TElX509Certificate result = null;
	
		FSharedResource.waitToRead();
		try {
 
			reloadInternal(false);
			// Uses exact, case-sensitive string matching on the alias, and returns the certificate
			// at the same index.
			int ix = FAliases.indexOf(alias);
			if (ix < 0)
				result = null;
			else
				result = (TElX509Certificate)FList.get(ix);
		}
		finally {
			FSharedResource.done();
		}
		return result;
	}

	@Override
	public int getCount()
	{
		int result = 0;
	
		// Unlike the other readers, this call takes no FSharedResource lock around the reload.
		reloadInternal(false);
		result = FList.size();
		return result;
	}

	public boolean getReadOnly()
	{
		boolean result = false;
	
		result = FReadOnly;
		return result;
	}

	public TElStringList getSystemStores()
	{
		TElStringList result = null;
	
		result = FSystemStores;
		return result;
	}

	public final void handleStoresChange(Object sender)
	{
	
		// Only marks the cache stale; the actual reload happens on the next access.
		FLoaded = false;
	
	}

	public final void preloadCertificates()
	{
		FSharedResource.waitToRead();
		try {
 
			reloadInternal(false);
		}
		finally {
			FSharedResource.done();
		}
	}

	public final void reload()
	{
 
		FSharedResource.waitToRead();
		try {
 
			// Passing true rebuilds both lists even if they are already loaded.
			reloadInternal(true);
		}
		finally {
			FSharedResource.done();
		}
	}

	/**
	 * Skips all work while FLoaded is set, unless force is true. Entries from AndroidKeyStore are
	 * added before AndroidCAStore. For example, 2 key store entries and 3 CA entries give indices
	 * 0–1 and 2–4.
	 */
	public final void reloadInternal(boolean force)
	{
 
		CertStorageVars _vars = new CertStorageVars();
		_vars.self = this;
		if (!FLoaded || force) {
 
			// Both lists are emptied together so indices stay paired after the reload.
			FAliases.clear();
			_vars.self.clearCerts();
			if (_vars.self.FSystemStores.indexOf("AndroidKeyStore") >= 0)
				addAllCerts(_vars, _vars.self.FAndroidKeyStore);
			if (_vars.self.FSystemStores.indexOf("AndroidCAStore") >= 0)
				addAllCerts(_vars, _vars.self.FAndroidCAStore);
			_vars.self.FLoaded = true;
		}
	}

	@Override
	public void remove(int index)
	{
		try {
			TElX509Certificate cert = null;
			String c_key = "";
			KeyStore ks;
 
			if (FReadOnly)
				throw new EElCertStorageError(1, SBJavaCertStorage.SReadOnly);
			FSharedResource.waitToWrite();
			try {
 
				reloadInternal(false);
				// An out-of-range index does nothing.
				if (index >= 0 && FList.size() > index) {
 
					cert = (TElX509Certificate)FList.get(index);
					c_key = (String)FAliases.get(index);
					// A null store means the alias is no longer in any listed store, so only the
					// cached entry is dropped.
					ks = storeByIndex(index);
					if (ks != null) {
						if (ks.containsAlias(c_key))
							ks.deleteEntry(c_key);
					}
					FList.remove(index);
					Object[] oa_ = new Object[] {cert};
					SBUtils.freeAndNil(oa_);
					cert = (TElX509Certificate) oa_[0];
					// The alias is removed at the same index as the certificate, keeping the two
					// lists aligned.
					FAliases.remove(index);
					FRebuildChains = true;
				}
			}
			finally {
				FSharedResource.done();
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void setReadOnly(boolean value)
	{
	
		FReadOnly = value;
	
	}

	/**
	 * Maps an index to the listed store that holds the alias at that index, checking
	 * AndroidKeyStore first, then AndroidCAStore.
	 */
	public final KeyStore storeByIndex(int index) throws KeyStoreException
	{
		KeyStore result = null;
		result = null;
		// Callers must pass a valid index, because ArrayList.get throws otherwise.
		String alias = (String)FAliases.get(index);
		if (FSystemStores.indexOf("AndroidKeyStore") >= 0 && FAndroidKeyStore.containsAlias(alias))
			result = FAndroidKeyStore;
		else if (FSystemStores.indexOf("AndroidCAStore") >= 0 && FAndroidCAStore.containsAlias(alias))
				result = FAndroidCAStore;
		return result;
	}

	// Rethrows any throwable without having to declare checked exceptions
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The method always throws. Callers write "throw rethrow(x)" so the compiler treats that
		// path as ending.
		throw (T) thrown;
	}
}
