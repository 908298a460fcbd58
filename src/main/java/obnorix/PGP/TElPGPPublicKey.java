/*
 * Holds a PGP public key with its user IDs, user attributes, subkeys and direct signatures, and
 * reads and writes it as a packet stream. Loading runs a TElPGPStreamProcessor whose packet
 * handler is moved from method to method as the sequence advances: key, key signatures, users,
 * user signatures, subkeys, subkey signatures. After each packet, onPacketFinish files the parsed
 * object under the most recent key, user or subkey held in the FLast fields. Saving walks the same
 * tree in the same order and sends each packet to the FOnWrite handler, and the file and stream
 * methods wrap the key in a TElPGPKeyring. When a secret key is attached, subkeys are read from
 * it, and subkey additions or removals here have no effect.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCertificateError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBoolean;

public class TElPGPPublicKey extends TElPGPCustomPublicKey
{
	

	protected boolean FKeyIDCalculated;

	/**
	 * Source of packet bytes for load(); load reads nothing while its method is unset.
	 */
	protected TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();

	/**
	 * Sink that save() attaches to each packet before writing it; save writes nothing while its
	 * method is unset.
	 */
	protected TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();

	/**
	 * Receives the first packet that cannot belong to this key, and the packets after it; while
	 * its method is unset, such packets are skipped and marked to be freed.
	 */
	protected TSBPGPPacketEvent FOnLastPacket = new TSBPGPPacketEvent();
	/**
	 * Owned lists: the clear methods and Destroy free their items, and the add methods append new
	 * objects filled by assign rather than storing the caller's object.
	 */
	protected ArrayList FUsers = new ArrayList();
	protected ArrayList FUserAttrs = new ArrayList();
	protected ArrayList FSubkeys = new ArrayList();

	/**
	 * Parse cursors set during load: the user, subkey, signature and trust that the next signature
	 * or trust packet is filed under. load nulls the first three when it finishes.
	 */
	TElPGPCustomUser FLastUser;
	TElPGPPublicSubkey FLastSubkey;
	protected TElPGPStreamProcessor FProcessor;
	TElPGPSignature FLastSignature;
	TElPGPTrust FLastTrust;
	/**
	 * Only the bit with value 4 is read here: when set, save() also writes a trust packet after
	 * the key, each user, each subkey and each signature.
	 */
	protected byte FWriteFlags;

	/**
	 * Read by saveToStream only for armored output of keys below version 4.
	 */
	protected boolean FWriteOldPrefix;

	/**
	 * save() appends a padding packet only when this is set and the key is version 6.
	 */
	protected boolean FUsePadding;

	/**
	 * Set when the primary key packet of a version 4, 5 or 6 key finishes; until then, every
	 * handler skips type 14 packets.
	 */
	boolean FExpectingSubkey;
	/**
	 * Passed to the keyring by saveToStream and carried over by assign.
	 */
	protected String FArmorBoundary;
	protected TElStringList FArmorHeaders;

    /**
     * Uppercase hex digits for turning the certificate serial number into a user name in
     * assignFromX509.
     */
    static char[] hexChars = new char[] {'0','1','2','3','4','5','6','7','8','9','A', 'B', 'C', 'D', 'E', 'F' };

    
    
    /**
     * Fills this key from an X.509 certificate: public key material, one user ID named after the
     * issuer, and a signature built from the certificate on that user ID. The timestamp comes from
     * the certificate's valid-from date, expiry is set to 0 and the version to 6. It throws if the
     * key is already read-only and makes it read-only on success, so a second call on the same
     * object fails.
     */
    final public void assignFromX509(TElX509Certificate cert)
	{
		TElPGPUserID id;
		int alg;
		int len;
		byte[] mod = new byte[]{},
				exp = new byte[]{},
				p = new byte[]{},
				q = new byte[]{},
				g = new byte[]{},
				y = new byte[]{};
		TElPGPSignature sig;
		String s = "";
		String email;
		TName name;
		int i;
		int modLen;
		int expLen;
		int pLen;
		int qLen;
		int gLen;
		int yLen;

		if (FReadOnly)
			throw new EElPGPKeyException("Cannot modify key");
		
		try
		{
			FKey.setTimestamp(cert.getValidFrom());
			FKey.setExpires(0);
			FKey.setVersion(6);
			// Certificate algorithm codes 0 to 3 take the RSA path, 4 and 5 the DSS path and 6 the
			// DH path. Any other code throws after the timestamp, expiry and version are already
			// set but before any key material is.
			alg = cert.getPublicKeyAlgorithm();
			switch (alg)
			{
				case 0:
				case 1:
				case 2:
				case 3:
                    byte[][] modA = new byte[][] {mod};
					int[] modLenA = new int[] {0};
                    byte[][] expA = new byte[][] {exp};
					int[] expLenA = new int[] {0};
					// The first call gets empty arrays and reports the needed lengths. The arrays
					// are then grown to exactly those lengths and the call is repeated to fill
					// them.
					cert.getRSAParams(modA, modLenA, expA, expLenA);
					mod = modA[0];
					modLen = modLenA[0];
					exp = expA[0];
					expLen = expLenA[0];
					// A length of zero or less means the certificate gave no such parameter, so
					// the call fails before any RSA field is set.
					if (modLen <= 0 || expLen <= 0)
						throw new EElCertificateError("Invalid X.509 certificate");
					mod = (byte[]) ArrayHelper.resizeArray(mod, new byte[modLen], false, true);
					exp = (byte[]) ArrayHelper.resizeArray(exp, new byte[expLen], false, true);
                    modA = new byte[][] {mod};
                    expA = new byte[][] {exp};
                    cert.getRSAParams(modA, new int[] {modLen}, expA, new int[] {expLen});
					mod = modA[0];
					exp = expA[0];

                    FKey.setRSAPublicModulus(SBPGPUtils.writeMPInt2(mod));
                    FKey.setRSAPublicExponent( SBPGPUtils.writeMPInt2(exp));

					FKey.setPublicKeyAlgorithm((byte) 1);
					break;
				case 4:
				case 5:
                    byte[][] pA = new byte[][] {p};
					int[] pLenA = new int[] {0};
                    byte[][] qA = new byte[][] {q};
					int[] qLenA = new int[] {0};
                    byte[][] gA = new byte[][] {g};
					int[] gLenA = new int[] {0};
                    byte[][] yA = new byte[][] {y};
					int[] yLenA = new int[] {0};
					// Same two-call pattern for p, q, g and y; all four must come back with
					// positive lengths before the DSA fields and algorithm code 17 are set.
					cert.getDSSParams(pA, pLenA, qA, qLenA, gA, gLenA, yA, yLenA);
					p = pA[0];
					pLen = pLenA[0];
					q = qA[0];
					qLen = qLenA[0];
					g = gA[0];
					gLen = gLenA[0];
					y = yA[0];
					yLen = yLenA[0];
					if (pLen <= 0 || qLen <= 0 || gLen <= 0 || yLen <= 0)
						throw new EElCertificateError("Invalid X.509 certificate");
					p = (byte[]) ArrayHelper.resizeArray(p, new byte[pLen], false, true);
					q = (byte[]) ArrayHelper.resizeArray(q, new byte[qLen], false, true);
					g = (byte[]) ArrayHelper.resizeArray(g, new byte[gLen], false, true);
					y = (byte[]) ArrayHelper.resizeArray(y, new byte[yLen], false, true);
                    pA = new byte[][] {p};
                    qA = new byte[][] {q};
                    gA = new byte[][] {g};
                    yA = new byte[][] {y};
                    cert.getDSSParams(pA, new int[] {pLen}, qA, new int[] {qLen}, gA, new int[] {gLen}, yA, new int[] {yLen});
					p = pA[0];
					q = qA[0];
					g = gA[0];
					y = yA[0];

                    FKey.setDSAPublicPrime(SBPGPUtils.writeMPInt2(p));
                    FKey.setDSAPublicGroupOrder(SBPGPUtils.writeMPInt2(q));
                    FKey.setDSAPublicGroupGenerator(SBPGPUtils.writeMPInt2(g));
					FKey.setDSAPublicKeyValue(SBPGPUtils.writeMPInt2(y));

					FKey.setPublicKeyAlgorithm((byte) 17);
					break;
				case 6:
                    byte[][] pA2 = new byte[][] {p};
					int[] pLenA2 = new int[] {0};
                    byte[][] gA2 = new byte[][] {g};
					int[] gLenA2 = new int[] {0};
                    byte[][] yA2 = new byte[][] {y};
					int[] yLenA2 = new int[] {0};
					// Same pattern for the DH prime, generator and public value, which are stored
					// in the ElGamal fields with algorithm code 20.
					cert.getDHParams(pA2, pLenA2, gA2, gLenA2, yA2, yLenA2);
					p = pA2[0];
					pLen = pLenA2[0];
					g = gA2[0];
					gLen = gLenA2[0];
					y = yA2[0];
					yLen = yLenA2[0];
					if (pLen <= 0 || gLen <= 0 || yLen <= 0)
						throw new EElCertificateError("Invalid X.509 certificate");
					p = (byte[]) ArrayHelper.resizeArray(p, new byte[pLen], false, true);
					g = (byte[]) ArrayHelper.resizeArray(g, new byte[gLen], false, true);
					y = (byte[]) ArrayHelper.resizeArray(y, new byte[yLen], false, true);
                    pA2 = new byte[][] {p};
                    gA2 = new byte[][] {g};
                    yA2 = new byte[][] {y};
                    cert.getDHParams(pA2, new int[] {pLen}, gA2, new int[] {gLen}, yA2, new int[] {yLen});
					p = pA2[0];
					g = gA2[0];
					y = yA2[0];
                    FKey.setElGamalPrime(SBPGPUtils.writeMPInt2(p));
                    FKey.setElGamalGroupGenerator(SBPGPUtils.writeMPInt2(g));
					FKey.setElGamalPublicKeyValue(SBPGPUtils.writeMPInt2(y));

					FKey.setPublicKeyAlgorithm((byte) 20);
					break;
				default:
					throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
			}

			id = new TElPGPUserID();
			try
			{
				// The name falls back from the issuer's common name to its organization and then
				// to its organizational unit, taking the first non-empty one. A fresh TName copy
				// is made for each read.
				name = new TName();
				cert.getIssuerName().fpcDeepCopy(name);
				s = name.CommonName;

				if (s == null || (s.length() == 0))
				{
					name = new TName();
					cert.getIssuerName().fpcDeepCopy(name);
					s = name.Organization;
				}
				if (s == null || (s.length() == 0))
				{
					name = new TName();
					cert.getIssuerName().fpcDeepCopy(name);
					s = name.OrganizationUnit;
				}
	            name = new TName();
				cert.getIssuerName().fpcDeepCopy(name);
				email = name.EMailAddress;
				
				// With an issuer e-mail address present, the name becomes the chosen name followed
				// by the address in angle brackets, or the bare address when no name was found.
				if (email != null && email.length() > 0)
				{
					if (s != null && (s.length() != 0))
	                {
	                    name = new TName();
						cert.getIssuerName().fpcDeepCopy(name);
						String[] res = new String[] {s};
						ArrayHelper.concatStrings(res, new String[] {s, " <", name.EMailAddress, ">"});
						s = res[0];
	                }
					else
					{
	                    name = new TName();
						cert.getIssuerName().fpcDeepCopy(name);
	                    s = name.EMailAddress;
	                }
	            }
	            
	            // without any usable issuer name, the hex serial number becomes the user name
	            if (s == null || (s.length() == 0))
	            {
	            	// Each byte yields its high nibble, then its low nibble, as a hex digit:
	            	// serial bytes 0x0A, 0xFF give "0AFF". A null serial adds nothing.
	            	if (cert.getSerialNumber() != null)
	            		len = cert.getSerialNumber().length;
	            	else
	            		len = 0;
	            	
					for (i = 1; i <= len; i++)
					{
						String[] res = new String[] {s};
						ArrayHelper.concatStrings(res, new String[] {s,
								String.valueOf(hexChars[(cert.getSerialNumber()[i - 1] & 0xFF) >>> 4]),
								String.valueOf(hexChars[cert.getSerialNumber()[i - 1] & 0x0F])});
						s = res[0];
	                }
	            }
	            
	            id.setName(s);
				// The signature is built from the same certificate and attached to the temporary
				// user ID. addUserID then stores a new user ID filled from it, and the finally
				// blocks free the local signature and user ID on every path.
				sig = new TElPGPSignature();
				try
				{
					sig.assignFromX509(cert);
					id.addSignature(sig);
				}
				finally
				{
					Object[] sigHolder = {sig};
					SBUtils.freeAndNil(sigHolder);
					sig = (TElPGPSignature) sigHolder[0];
				}
				addUserID(id);
			}
			finally
			{
				SBUtils.releaseString(new String[] {s});
				Object[] idHolder = {id};
				SBUtils.freeAndNil(idHolder);
				id = (TElPGPUserID) idHolder[0];
			}
			// Reached only when every step succeeded; an exception leaves the key writable.
			FReadOnly = true;
		}
		finally
		{	
			// Releases the temporary parameter arrays on every exit path, including the
			// unsupported-algorithm throw.
			SBUtils.releaseArrays(new byte[][] {mod}, new byte[][] {exp}, new byte[][] {p}, new byte[][] {q},
					new byte[][] {g}, new byte[][] {y});
		}
	}
	
    
    
	/**
	 * First handler of a load. Packets of types 60 to 63, and type 14 while FExpectingSubkey is
	 * false, are skipped. Type 6 is parsed straight into FKey, and any other type throws, so the
	 * stream must open with the key packet. After type 6 it installs onKeySignaturePacket for the
	 * following packets and onPacketFinish for packet completion.
	 */
	final public void onKeyPacket(DestructibleObject caller, byte type, TElPGPEntity[] entity, TSBBoolean fFree)
	{
		int t = ((int)(type)) & 0xFF;
		if (((t >= 60) && (t < 64) || ((!FExpectingSubkey) && (t == 14))))
			entity[0] = null;
		else
		{
			if (t == 6)
			{
				entity[0] = FKey;
				TElPGPStreamProcessor processor = (TElPGPStreamProcessor)(caller);
				processor.setOnPacket(new TSBPGPPacketEvent(this, "onKeySignaturePacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
				processor.setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onPacketFinish", new Class[]{DestructibleObject.class, TElPGPEntity.class, TSBBoolean.class}));
			}
			else
				throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
		}
	}

	
	/**
	 * Handles the packets that follow the primary key. A signature packet is parsed into a new
	 * FLastSignature, which onPacketFinish later files. A trust packet is parsed into the trust of
	 * the last completed item. Any other type switches the processor to onUserPacket and forwards
	 * this same packet there, so it is not lost.
	 */
	final public void onKeySignaturePacket(DestructibleObject caller, byte type, TElPGPEntity[] entity, TSBBoolean fFree)
	{
		int t = ((int)(type)) & 0xFF;
		if (((t >= 60) && (t < 64)))
			entity[0] = null;
		else
		if (((!FExpectingSubkey) && (t == 14)))
			entity[0] = null;
		else
		{
			switch (t)
			{
				case 2:
                    FLastSignature = new TElPGPSignature();
					entity[0] = FLastSignature.FSignature;
					break;
				case 12:
					// A trust packet needs an item to own it. onPacketFinish clears FLastTrust
					// after each trust packet, so two trust packets in a row also throw.
					if (FLastTrust == null)
						throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
					entity[0] = FLastTrust.FTrust;
					// The trust entity belongs to an item already stored on the key, so fFree is
					// set to false for it.
					TSBBoolean.assign(false).fpcDeepCopy(fFree);
					break;
				default:
					((TElPGPStreamProcessor)caller).setOnPacket(new TSBPGPPacketEvent(this, "onUserPacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
					TElPGPEntity[] ntt = new TElPGPEntity[]{entity[0]};
					onUserPacket(caller, (byte)t, ntt, fFree);
					entity[0] = ntt[0];
					break;
			}
		}
	}

	
    /**
     * Runs after each packet is parsed and files the result. Signatures go to the current user if
     * there is one, otherwise to the current subkey, otherwise to the primary key. Completed users
     * and subkeys are stored through the add methods and become the current item. fFree is set to
     * true before any case runs.
     */
    final public void onPacketFinish(DestructibleObject caller, TElPGPEntity entity, TSBBoolean fFree)
	{
		int t;
		TElPublicKeyMaterial material;
		int idx = 0;
		TElPGPCustomUser usert;

		TSBBoolean.assign(true).fpcDeepCopy(fFree);
		t = ((int)(entity.getPacketType())) & 0xFF;
		switch (t)
		{
			case 2:
				FLastSignature.FReadOnly = true;
				if (FLastUser == null)
				{
					if (FLastSubkey == null)
                    {
						idx = addSignature(FLastSignature);
						FLastTrust = getSignatures(idx).FTrust;
                    }
					else
					{
						idx = FLastSubkey.addSignature(FLastSignature);
						FLastTrust = FLastSubkey.getSignatures(idx).FTrust;
						// For version 4 to 6 subkeys, the subkey's expiry is recomputed from each
						// newly filed signature.
						if (FLastSubkey.FKey.getVersion() == 4 || FLastSubkey.FKey.getVersion() == 5 || FLastSubkey.FKey.getVersion() == 6)
							FLastSubkey.refreshKeyExpirationTime(FLastSignature);
					}
				}
				else
				{
					idx = FLastUser.addSignature(FLastSignature);
					FLastTrust = FLastUser.getSignature(idx).FTrust;
					// A user signature on a version 4 to 6 key makes the primary key recompute its
					// expiry from that signature.
					if (FKey.getVersion() == 4 || FKey.getVersion() == 5 || FKey.getVersion() == 6)
						refreshKeyExpirationTime(FLastSignature);
				}
				// The parsed signature is freed once filed. FLastTrust already points at the trust
				// of the stored entry at idx, so a following trust packet lands there.
				Object[] sigHolder = {FLastSignature};
				SBUtils.freeAndNil(sigHolder);
				FLastSignature = (TElPGPSignature) sigHolder[0];
				break;
			case 13:
			case 17:
				FLastUser.FReadOnly = true;
				if ((FLastUser instanceof TElPGPUserID))
				{
                    // addUserID returns the index of a new copy or of an equal entry it updated.
                    // The parsed object is freed and FLastUser is pointed at the stored entry, so
                    // later signatures attach to what the key actually holds.
                    idx = addUserID((TElPGPUserID)(FLastUser));
					Object[] userHolder = {FLastUser};
					SBUtils.freeAndNil(userHolder);
					FLastUser = (TElPGPCustomUser) userHolder[0];
					usert = (TElPGPCustomUser)getUserID(idx);
                }
				else
				{
                    ((TElPGPUserAttr)(FLastUser)).synchronizeImages();
                    // synchronizeImages runs on the parsed attribute before addUserAttr copies it.
                    idx = addUserAttr((TElPGPUserAttr)(FLastUser));
					Object[] userHolder = {FLastUser};
					SBUtils.freeAndNil(userHolder);
					FLastUser = (TElPGPCustomUser) userHolder[0];
					usert = (TElPGPCustomUser)getUserAttr(idx);
                }
				FLastUser = usert;
				FLastTrust = FLastUser.FTrust;
				FLastSignature = null;
				break;
			case 14:
				// Key material is exported and cached on the subkey before it is stored. FLastUser
				// is cleared so that the following signatures are filed on this subkey, not on the
				// last user.
				material = FLastSubkey.exportKeyMaterial();
				FLastSubkey.FKeyMaterial = material;
				FLastSubkey.FReadOnly = true;
				idx = addSubkey(FLastSubkey);
				Object[] subkeyHolder = {FLastSubkey};
				SBUtils.freeAndNil(subkeyHolder);
				FLastSubkey = (TElPGPPublicSubkey) subkeyHolder[0];
				FLastSubkey = getSubkey(idx);
				FLastTrust = FLastSubkey.FTrust;
				FLastSignature = null;
				FLastUser = null;
				break;
			case 12:
				// Clearing this makes a second trust packet in a row throw in the signature
				// handlers.
				FLastTrust = null;
				break;
			case 6:
				// The primary key is complete: its material is cached, the key becomes read-only,
				// and trust packets that follow belong to the key itself. Only version 4, 5 or 6
				// keys enable subkeys; for any other version, later type 14 packets are skipped.
				FKeyMaterial =  exportKeyMaterial();
				FReadOnly = true;
				FLastTrust = FTrust;
				FLastSignature = null;
				FLastSubkey = null;
				FLastUser = null;
				if (FKey.getVersion() == 4 || FKey.getVersion() == 5 || FKey.getVersion() == 6)
					FExpectingSubkey = true;
				break;
		}
	}

	
	/**
	 * Reached from onUserPacket or onSubkeySignaturePacket. A type 14 packet starts a new subkey,
	 * parsed into its FKey, and switches to onSubkeySignaturePacket. Any other type means the key
	 * has ended.
	 */
	final public void onSubkeyPacket(DestructibleObject caller, byte type, TElPGPEntity[] entity, TSBBoolean fFree)
	{
		int t = ((int)type) & 0xFF;

		if (((t >= 60) && (t < 64) || ((!FExpectingSubkey) && (t == 14))))
		{
			entity[0] = null;
			return;
		}

		switch (t)
		{
			case 14:
                FLastSubkey = new TElPGPPublicSubkey();
				entity[0] = FLastSubkey.FKey;
				((TElPGPStreamProcessor)(caller)).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeySignaturePacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
				break;
			default:
				// Without an FOnLastPacket handler, the packet is skipped and marked to be freed.
				// With one, the processor is switched to it and this packet is forwarded, so the
				// handler sees the whole rest of the stream.
				if (FOnLastPacket.method.method == null)
				{
					entity[0] = null;
					TSBBoolean.assign(true).fpcDeepCopy(fFree);
                }
				else
				{
                    ((TElPGPStreamProcessor)(caller)).setOnPacket(FOnLastPacket);
                    TElPGPEntity[] ntt = new TElPGPEntity[]{entity[0]};
                    FOnLastPacket.invoke(caller, (byte)t, ntt, fFree);
                    entity[0] = ntt[0];
                }
                break;
		}
	}

	
	/**
	 * Mirrors onKeySignaturePacket for the packets after a subkey. Anything that is not a
	 * signature or trust goes back to onSubkeyPacket with the same packet, so subkeys can follow
	 * one another.
	 */
	final public void onSubkeySignaturePacket(DestructibleObject caller, byte type, TElPGPEntity[] entity, TSBBoolean fFree)
	{
		int t = ((int)(type)) & 0xFF;
		if (((t >= 60) && (t < 64)))
			entity[0] = null;
		else
		if (((!FExpectingSubkey) && (t == 14)))
			entity[0] = null;
		else
		switch (t)
		{
			case 2:
                FLastSignature = new TElPGPSignature();
				entity[0] = FLastSignature.FSignature;
				break;
			case 12:
				if (FLastTrust == null)
					throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
				entity[0] = FLastTrust.FTrust;
				TSBBoolean.assign(false).fpcDeepCopy(fFree);
				break;
			default:
				((TElPGPStreamProcessor)caller).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeyPacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
				TElPGPEntity[] ntt = new TElPGPEntity[]{entity[0]};
				onSubkeyPacket(caller, (byte)t, ntt, fFree);
				entity[0] = ntt[0];
				break;
		}
	}

	
	/**
	 * Reached once the key's own signatures are done. Type 13 always starts a user ID. Type 17
	 * starts a user attribute and type 14 moves on to subkeys, but both only for version 4 to 6
	 * keys. User IDs and attributes are parsed into their FPacket and followed by
	 * onUserSignaturePacket. Any other type ends the key in the same way as onSubkeyPacket.
	 */
	final public void onUserPacket(DestructibleObject caller, byte type, TElPGPEntity[] entity, TSBBoolean fFree)
	{
		int t = ((int)(type)) & 0xFF;
		if (((t >= 60) && (t < 64)))
			entity[0] = null;
		else
		if (((!FExpectingSubkey) && (t == 14)))
			entity[0] = null;
		else
		{
			switch (t)
			{
				case 13:
					TElPGPUserID userID = new TElPGPUserID();
					FLastUser = userID;
					entity[0] = userID.FPacket;
					((TElPGPStreamProcessor)(caller)).setOnPacket(new TSBPGPPacketEvent(this, "onUserSignaturePacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
					break;
				default:
					if (((FKey.getVersion() == 4 || FKey.getVersion() == 5 || FKey.getVersion() == 6)) && (t == 17))
					{
						TElPGPUserAttr userAttr = new TElPGPUserAttr();
						FLastUser = userAttr;
						entity[0] = userAttr.FPacket;
						((TElPGPStreamProcessor)(caller)).setOnPacket(new TSBPGPPacketEvent(this, "onUserSignaturePacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
					}
					else
					if (((FKey.getVersion() == 4 || FKey.getVersion() == 5 || FKey.getVersion() == 6)) && (t == 14))
					{
						((TElPGPStreamProcessor)caller).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeyPacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
						TElPGPEntity[] ntt2 = new TElPGPEntity[]{entity[0]};
                        onSubkeyPacket(caller, (byte)t, ntt2, fFree);
                        entity[0] = ntt2[0];
                    }
					else
					if (FOnLastPacket.method.method == null)
					{
						entity[0] = null;
						TSBBoolean.assign(true).fpcDeepCopy(fFree);
                    }
					else
					{
						((TElPGPStreamProcessor)(caller)).setOnPacket(FOnLastPacket);
						TElPGPEntity[] ntt3 = new TElPGPEntity[]{entity[0]};
                        FOnLastPacket.invoke(caller, (byte)t, ntt3, fFree);
                        entity[0] = ntt3[0];
                    }
                    break;
			}
		}
	}

	
	/**
	 * Collects signature and trust packets after a user ID or attribute. Any other type returns to
	 * onUserPacket with the same packet, which starts the next user, moves on to subkeys or ends
	 * the key.
	 */
	final public void onUserSignaturePacket(DestructibleObject caller, byte type, TElPGPEntity[] entity, TSBBoolean fFree)
	{
		int t = ((int)(type)) & 0xFF;
		if (((t >= 60) && (t < 64)))
			entity[0] = null;
		else
		if (((!FExpectingSubkey) && (t == 14)))
			entity[0] = null;
		else
		{
			switch (t)
			{
				case 2:
                    FLastSignature = new TElPGPSignature();
					entity[0] = FLastSignature.FSignature;
					break;
				case 12:
					if (FLastTrust == null)
						throw new EElPGPInvalidPGPPublicKeyPacketSequence("Invalid public key packet sequence");
					entity[0] = FLastTrust.FTrust;
					TSBBoolean.assign(false).fpcDeepCopy(fFree);
					break;
				default:
					((TElPGPStreamProcessor)caller).setOnPacket(new TSBPGPPacketEvent(this, "onUserPacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
					TElPGPEntity[] ntt = new TElPGPEntity[]{entity[0]};
                    onUserPacket(caller, (byte)t, ntt, fFree);
                    entity[0] = ntt[0];
                    break;
			}
		}
	}

	
    /**
     * Frees and removes the subkey at index. Returns false for an index out of range, and always
     * when a secret key is attached, because getSubkey then reads from the secret key rather than
     * from FSubkeys.
     */
    final public boolean removeSubkey(int index)
	{
		TElPGPPublicSubkey subkey;

		boolean ret = false;
		if (FSecretKey == null)
		{
            if (index >= 0 && FSubkeys.getCount() > index)
         	   ret = true;
			if (ret)
			{
				subkey = getSubkey(index);
				subkey.Free();
				FSubkeys.removeAt(index);
			}
        }
		return ret;
	}

	
	/**
	 * Frees and removes the attribute at index, or returns false for an index out of range.
	 */
	final public boolean removeUserAttr(int index)
	{
		TElPGPUserAttr userAttr;

		boolean ret = false;
        if (index >= 0 && FUserAttrs.getCount() > index)
     	   ret = true;
		if (ret)
		{
			userAttr = getUserAttr(index);
			userAttr.Free();
			FUserAttrs.removeAt(index);
		}
		return ret;
	}

	
	/**
	 * Frees and removes the user ID at index, or returns false for an index out of range.
	 */
	final public boolean removeUserID(int index)
	{
		TElPGPUserID userID;

		boolean ret = false;
        if (index >= 0 && FUsers.getCount() > index)
     	   ret = true;
		if (ret)
		{
			userID = getUserID(index);
			userID.Free();
			FUsers.removeAt(index);
		}
		return ret;
	}

	
	/**
	 * Finds the position with the list's indexOf, unlike the user overloads, which match with
	 * compare. A position removeSubkey(int) does not accept makes it return false.
	 */
	final public boolean removeSubkey(TElPGPPublicSubkey subkey)
	{

		boolean ret = false;
		if (FSecretKey == null)
		{
			ret = removeSubkey(FSubkeys.indexOf(subkey));
		}
		return ret;
	}

	
	/**
	 * Removes only the first stored attribute for which compare reports a match; matching goes
	 * through compare, not object identity.
	 */
	final public boolean removeUserAttr(TElPGPUserAttr userAttr)
	{

		int idx = -1;
		int idx2 = getUserAttrCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (getUserAttr(idx).compare(userAttr))
					return removeUserAttr(idx);
			}
			while (!(idx2 <= idx));
		return false;
	}

	
	/**
	 * Same first-match rule as removeUserAttr, using the user ID's compare.
	 */
	final public boolean removeUserID(TElPGPUserID userID)
	{

		int idx = -1;
		int idx2 = getUserIDCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (getUserID(idx).compare(userID))
					return removeUserID(idx);
			}
			while (!(idx2 <= idx));
		return false;
	}

	
	/**
	 * index picks which match to remove among the subkeys whose fingerprint passes compareKeyFP,
	 * counting from 0. With index 1, the first match is skipped and the second removed; 0 or less
	 * removes the first. Returns false when there are fewer matches.
	 */
	final public boolean removeSubkey(byte[] subkeyPartOfFP, int index)
	{

		int idx = -1;
		int idx2 = getSubkeyCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (SBPGPUtils.compareKeyFP(getSubkey(idx).keyFP(), subkeyPartOfFP))
				{
					if (index <= 0)
						return removeSubkey(idx);
					else
						index--;
                }
            }
			while (!(idx2 <= idx));
		return false;
	}

	static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Has no body, so the static initializer that calls it does nothing.
     */
    static public void fpc_init_typed_consts_helper() {
		
	}
	

	
	


	 /**
	  * Builds an instance through a CreateInvoker bound to the method named
	  * create__fpcvirtualclassmethod__ on clazz, with a Class parameter, and returns what that
	  * method produces.
	  */
	 public static TElPGPPublicKey create(Class clazz) {
        TElPGPPublicKey.CreateInvoker method = new TElPGPPublicKey.CreateInvoker();
        new TElPGPPublicKey.CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new  Class[] {java.lang.Class.class }).fpcDeepCopy(method);
        return method.invoke();
    }

    public static TElPGPPublicKey create__fpcvirtualclassmethod__(Class clazz) {
        TElPGPPublicKey entity = new  TElPGPPublicKey();
        return entity;
    }



	/**
	 * Starts the processor at onKeyPacket, so the first packet read must be the primary key.
	 * FOnLastPacket starts empty, which makes the handlers skip everything after the key.
	 */
	public TElPGPPublicKey() {
		super();
        FProcessor = new TElPGPStreamProcessor();
        FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onKeyPacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
        new TSBPGPPacketEvent().fpcDeepCopy(FOnLastPacket);
        FWriteFlags = 0;
		FWriteOldPrefix = false;
        FExpectingSubkey = false;

		FArmorBoundary = "";

		FArmorHeaders = new TElStringList();
	}


	
	/**
	 * clearLists runs first because it frees the items the lists hold; the lists themselves are
	 * freed only after that. The parse cursors are set to null, not freed.
	 */
	@Override
    public void Destroy()
	{
       clearLists();
       Object[] usersHolder = {FUsers};
       SBUtils.freeAndNil(usersHolder);
       FUsers = (ArrayList) usersHolder[0];
       Object[] userAttrsHolder = {FUserAttrs};
       SBUtils.freeAndNil(userAttrsHolder);
       FUserAttrs = (ArrayList) userAttrsHolder[0];
       Object[] subkeysHolder = {FSubkeys};
       SBUtils.freeAndNil(subkeysHolder);
       FSubkeys = (ArrayList) subkeysHolder[0];
       Object[] processorHolder = {FProcessor};
       SBUtils.freeAndNil(processorHolder);
       FProcessor = (TElPGPStreamProcessor) processorHolder[0];
       Object[] headersHolder = {FArmorHeaders};
       SBUtils.freeAndNil(headersHolder);
       FArmorHeaders = (TElStringList) headersHolder[0];
       FLastSignature = null;
       FLastUser = null;
       FLastSubkey = null;
	   FLastTrust = null;
       FProcessor = null;
       String[] boundaryHolder = {FArmorBoundary};
       SBUtils.releaseString(boundaryHolder);
	   FArmorBoundary = boundaryHolder[0];
       super.Destroy();
   }

	
    /**
     * Merges or appends a subkey and returns its index; throws for version 2 or 3 keys. A stored
     * subkey that compare matches is updated in place and its index returned. Otherwise a new copy
     * is appended, with FSupkey pointing back at this key, but only when no secret key is
     * attached; with one, -1 is returned.
     */
    final public int addSubkey(TElPGPPublicSubkey subkey)
	{
		TElPGPPublicSubkey subk;

		if ((FKey.getVersion() == 3 || FKey.getVersion() == 2))
			throw new EElPGPInvalidKeyException("Invalid key version");
		int res = -1;
		if (!isValidSubkey(subkey))
			return res;
		int idx = -1;
		int idx2 = getSubkeyCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (subkey.compare(getSubkey(idx)))
				{
					getSubkey(idx).update(subkey);
					return idx;
				}
			}
			while (!(idx2 <= idx));
		if (FSecretKey == null)
		{
			subk = new TElPGPPublicSubkey();
			subk.assign(subkey);
			subk.FSupkey = this;
			res = FSubkeys.add_2(subk);
		}
		return res;
	}

	
    /**
     * Same merge-or-append rule as addSubkey, and it also throws for version 2 or 3 keys. It
     * appends whether or not a secret key is attached.
     */
    final public int addUserAttr(TElPGPUserAttr userAttr)
	{
		TElPGPUserAttr subk;

		if ((FKey.getVersion() == 3 || FKey.getVersion() == 2))
			throw new EElPGPInvalidKeyException("Invalid key version");
		int res = -1;
		if (!isValidUserAttr(userAttr))
			return res;
		int idx = -1;
		int idx2 = FUserAttrs.getCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;

				if (userAttr.compare((TElPGPUserAttr)(FUserAttrs.getItem(idx))))
				{
					((TElPGPUserAttr)FUserAttrs.getItem(idx)).update(userAttr);
					return idx;
				}
			}
			while (!(idx2 <= idx));
		subk = new TElPGPUserAttr();
		subk.assign(userAttr);
		res = FUserAttrs.add_2(subk);
		return res;
	}

	
    /**
     * Same merge-or-append rule, without a version check, so version 2 and 3 keys can hold user
     * IDs.
     */
    final public int addUserID(TElPGPUserID userID)
	{
		TElPGPUserID subk;

		int res = -1;
		if (!isValidUserID(userID))
			return res;
		int idx = -1;
		int idx2 = FUsers.getCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (userID.compare((TElPGPUserID)FUsers.getItem(idx)))
				{
					((TElPGPUserID)FUsers.getItem(idx)).update(userID);
					return idx;
				}
			}
			while (!(idx2 <= idx));
		subk = new TElPGPUserID();
		subk.assign(userID);
		res = FUsers.add_2(subk);
		return res;
	}

	
	/**
	 * Replaces this key's contents with src. After the base class copies its part, all lists are
	 * cleared and refilled through the add methods, so each entry is copied and entries that
	 * compare equal merge into one. Direct signatures are added last, through addSignature. The
	 * type check runs after super.assign.
	 */
	@Override
	public void assign(TElPGPCustomPublicKey src)
	{
		TElPGPPublicKey pk;
		int idx = -1;

		super.assign(src);
        if (!(src instanceof TElPGPPublicKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
		
		clearLists();
		pk = (TElPGPPublicKey)src;
            int idx2 = pk.getUserIDCount() - 1;
            if (idx2 >= 0)
            	do
            	{
            		idx++;
            		addUserID(pk.getUserID(idx));
            	}
            	while (!(idx2 <= idx));

            idx2 = pk.getUserAttrCount() - 1;
            idx = -1;
            if (idx2 >= 0)
            	do
            	{
            		idx++;
            		addUserAttr(pk.getUserAttr(idx));
            	}
            	while (!(idx2 <= idx));

            idx2 = pk.getSubkeyCount() - 1;
            idx = -1;
            if (idx2 >= 0)
            	do
            	{
            		idx++;
            		addSubkey(pk.getSubkey(idx));
            	}
            	while (!(idx2 <= idx));

            idx2 = pk.getSignatureCount() - 1;
            idx = -1;
            if (idx2 >= 0)
            	do
            	{
            		idx++;
            		addSignature(pk.getSignatures(idx));
            	}
            	while (!(idx2 <= idx));
	
		// Write flags and armor settings are carried over; FWriteOldPrefix and FUsePadding are
		// not.
		FWriteFlags = (byte) (pk.FWriteFlags & 0xFF);

		FArmorBoundary = pk.FArmorBoundary;
		FArmorHeaders.assign(pk.FArmorHeaders);
	}

	
	/**
	 * Copies this key into src by calling src.assign(this), so src must be a TElPGPPublicKey.
	 */
	@Override
	public void assignTo(TElPGPCustomPublicKey src) {
		if (!(src instanceof TElPGPPublicKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
		((TElPGPPublicKey) src).assign(this);
	}

	
	/**
	 * True only when the base class and every subkey report finished. Because of &&, the remaining
	 * subkeys are not asked once result is false.
	 */
	@Override
	public boolean asyncOperationFinished()
	{
		boolean result;
		int idx = -1;

		result = super.asyncOperationFinished();
			int idx2 = getSubkeyCount() - 1;
			if (idx2 >= 0)
				do
				{
					idx++;
					result =  (result) && (getSubkey(idx).asyncOperationFinished());
				}
				while (!(idx2 <= idx));
		return result;
	}

	
	/**
	 * Cancels on the key first, then on each subkey in order; an exception from any of them stops
	 * the loop.
	 */
	@Override
	public void cancelPreparation() throws InterruptedException
	{
		super.cancelPreparation();
			int idx2 = getSubkeyCount() - 1;
			int idx = -1;
			if (idx2 >= 0)
				do
				{
					idx++;
					getSubkey(idx).cancelPreparation();
				}
				while (!(idx2 <= idx));
	}

	
	/**
	 * Base lists first, then user IDs, user attributes and subkeys, each of which frees its items
	 * before emptying its list.
	 */
	@Override
	public void clearLists()
	{

		super.clearLists();
		clearUserIDs();
		clearUserAttrs();
		clearSubkeys();
	}

	
    /**
     * Touches only FSubkeys, even when a secret key is attached and getSubkey would read from it
     * instead.
     */
    final public void clearSubkeys()
	{
		int idx = -1;
		int idx2 = FSubkeys.getCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (FSubkeys.getItem(idx) != null)
					((TElPGPPublicSubkey)FSubkeys.getItem(idx)).Free();
			}
			while (!(idx2 <= idx));

		FSubkeys.clear();
	}

	
    final public void clearUserAttrs()
	{
		int idx = -1;
		int idx2 = FUserAttrs.getCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (FUserAttrs.getItem(idx) != null)
				((TElPGPUserAttr)FUserAttrs.getItem(idx)).Free();
			}
			while (!(idx2 <= idx));

		FUserAttrs.clear();
	}

	
	final public void clearUserIDs()
	{
		int idx = -1;
		int idx2 = FUsers.getCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (FUsers.getItem(idx) != null)
				((TElPGPUserID)FUsers.getItem(idx)).Free();
			}
			while (!(idx2 <= idx));
		FUsers.clear();
	}

	
	public String getArmorBoundary()
	{
		return FArmorBoundary;
	}

	
	public TElStringList getArmorHeaders()
	{
		return FArmorHeaders;
	}

	
	/**
	 * Maps the owner trust to a level: 2 gives 1, 5 gives 2, 6 gives 3, and anything else gives 0.
	 * With a secret key attached it returns 4 without reading the trust.
	 */
	final public int getKeyTrust()
	{
			if (FSecretKey == null)
			{

				if (FTrust.getOwnerTrust() == 2)
					return 1;
				else
					if (FTrust.getOwnerTrust() == 5)
						return 2;
					else
						if (FTrust.getOwnerTrust() == 6)
							return 3;
						else
							return 0;

            }
			else
				return 4;
	}

	
	/**
	 * Returns a new event object filled from FOnRead through fpcDeepCopy, not the field itself.
	 */
	public TSBPGPReadEvent getOnRead()
	{
		TSBPGPReadEvent result;
        result = new TSBPGPReadEvent();
		FOnRead.fpcDeepCopy(result);
		return result;
	}

	
	public TSBPGPWriteEvent getOnWrite()
	{
		TSBPGPWriteEvent result;
        result = new TSBPGPWriteEvent();
		FOnWrite.fpcDeepCopy(result);
		return result;
	}

	
    /**
     * Returns the AEAD algorithm of the k-th ciphersuite in the first signature that carries an
     * AEAD ciphersuite preference. Returns -1 for a negative k, a k past the end of the list, or
     * no such signature.
     */
    final public int getPreferredAEADMode(int k)
	{

		int res = -1;
		if (k < 0)
			return res;
        TElPGPSignatureSubpacket p = (TElPGPSignatureSubpacket) getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredAEADCiphersuites);
        if (p != null && (((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) p).getCount() > k))
            res = ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) p).getCiphersuite(k).getAEADAlgorithm();

        return res;
	}

	
	/**
	 * The mode count and the symmetric-algorithm count both equal the number of ciphersuites,
	 * since each entry holds one of each.
	 */
	final public int getPreferredAEADModeCount()
	{

		int res = 0;
		TElPGPSignatureSubpacket p =  getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredAEADCiphersuites);
        if (p != null)
            res = ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) p).getCount();

        return res;
	}

	
	/**
	 * Same lookup as getPreferredAEADMode, but returns the symmetric algorithm of the k-th
	 * ciphersuite.
	 */
	final public int getPreferredAEADSymAlg(int k)
	{

		int res = -1;
		if (k < 0)
			return res;
        TElPGPSignatureSubpacket p = (TElPGPSignatureSubpacket) getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredAEADCiphersuites);
        if (p != null && (((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) p).getCount() > k))
            res = ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) p).getCiphersuite(k).getSymmetricKeyAlgorithm();

        return res;
	}

	
	final public int getPreferredAEADSymAlgCount()
	{

		int res = 0;
		TElPGPSignatureSubpacket p = getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredAEADCiphersuites);
        if (p != null)
            res = ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) p).getCount();

        return res;
	}

	
	/**
	 * Searches direct key signatures first, then each user ID's signatures, then each user
	 * attribute's, and returns the first such subpacket of the first signature that has the
	 * extension, or null. Earlier entries win, so a preference on the first user ID hides any on
	 * later ones.
	 */
	final public TElPGPSignatureSubpacket getPreferredAlgsExt(TSBPGPSignatureExtension index)
	{
		TElPGPCustomUser user;
		TElPGPSignature sig;
		TElPGPSignatureSubpacket res;

			int idx = -1;
			int idx2 = getSignatureCount() - 1;
			if (idx2 >= 0)
				do
				{
					idx++;
					if (getSignatures(idx).getExtensionCount(index) > 0)
					{
						sig = getSignatures(idx);
						{
							res = (TElPGPSignatureSubpacket)(sig.getExtensionByType(index, 0));
							return res;
						}
					}
				}
				while (!(idx2 <= idx));


			idx = -1;
			idx2 = getUserIDCount() - 1;
			if (idx2 >= 0)
				do
				{
					idx++;
					{
						int idx3 = -1;
						int idx4 = getUserID(idx).getSignatureCount() - 1;
						if (idx4 >= 0)
							do
							{
								idx3++;
								if (getUserID(idx).getSignature(idx3).getExtensionCount(index) > 0)
								{
									user = getUserID(idx);
									{
                                        sig = user.getSignature(idx3);
                                        res = (TElPGPSignatureSubpacket) sig.getExtensionByType(index, 0);
										return res;
                                    }
                                }
                            }
							while (!(idx4 <= idx3));
                    }
                }
				while (!(idx2 <= idx));

			idx = -1;
			idx2 = getUserAttrCount() - 1;
			if (idx2 >= 0)
				do
				{
					idx++;
					{
						int idx3 = -1;
						int idx4 = getUserAttr(idx).getSignatureCount() - 1;
						if (idx4 >= 0)
							do
							{
								idx3++;
								if (getUserAttr(idx).getSignature(idx3).getExtensionCount(index) > 0)
								{
									user = getUserAttr(idx);
									{
                                        sig = user.getSignature(idx3);
                                        res = (TElPGPSignatureSubpacket) sig.getExtensionByType(index, 0);
										return res;
                                    }
                                }
                            }
							while (!(idx4 <= idx3));
                    }
                }
				while (!(idx2 <= idx));

        return null;
	}

	
    /**
     * The stored byte is masked with 0xFF so that values above 127 come back positive: a byte of
     * -2 gives 254.
     */
    final public int getPreferredComprAlg(int k)
	{
		TElPGPPreferredCompressionAlgorithmsSignatureSubpacket p;
		int res;

		res = -1;
		if (k < 0)
			return res;
            p = (TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)(getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredComprAlg));
            if (p != null && (p.getPreferredCount() > k))
				res = ((int)p.getPreferred(k)) & 0xFF;
        return res;
	}

	
    final public int getPreferredComprAlgCount()
	{
		TElPGPPreferredCompressionAlgorithmsSignatureSubpacket p;
		int res;

		res = 0;
		p = (TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)(getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredComprAlg));
		if (p != null)
			res = p.getPreferredCount();
        return res;
	}

	
    final public int getPreferredHashAlg(int k)
	{
		TElPGPPreferredHashAlgorithmsSignatureSubpacket p;
		int res;

		res = -1;
		if (k < 0)
			return res;
            p = (TElPGPPreferredHashAlgorithmsSignatureSubpacket)(getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredHashAlg));
            if (p != null && (p.getPreferredCount() > k))
				res = ((int) p.getPreferred(k)) & 0xFF;
        return res;
	}

	
    final public int getPreferredHashAlgCount()
	{
		TElPGPPreferredHashAlgorithmsSignatureSubpacket p;
		int res;

		res = 0;
		p = (TElPGPPreferredHashAlgorithmsSignatureSubpacket)(getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredHashAlg));
		if (p != null)
			res = p.getPreferredCount();
        return res;
	}

	
    final public int getPreferredSymAlg(int k)
	{
		TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket p;
		int res;

		res = -1;
		if (k < 0)
			return res;
        p = (TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)(getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredSymAlg));
        if (p != null && (p.getPreferredCount() > k))
			res = ((int)p.getPreferred(k)) & 0xFF;
        return res;
	}

	
    final public int getPreferredSymAlgCount()
	{
		TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket p;
		int res;

		res = 0;
        p = (TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)(getPreferredAlgsExt(TSBPGPSignatureExtension.sePreferredSymAlg));
		if (p != null)
			res = p.getPreferredCount();
        return res;
	}

	
	/**
	 * Only direct key signatures are checked; a revocation on a user ID or subkey does not make
	 * this return true.
	 */
	@Override
	public boolean getRevoked()
	{
		int idx;
		int idx2;

		idx = -1;
		idx2 = getSignatureCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if (getSignatures(idx).isKeyRevocation())
					return true;
			}
			while (!(idx2 <= idx));
		return false;
	}

	
    final public TElPGPSecretKey
    getSecretKey()
	{
		return (TElPGPSecretKey)FSecretKey;
	}

	
    /**
     * Without a secret key, an index out of range gives null. With one, the call goes to the
     * secret key's subkey at index and returns its public part, so the result reflects the secret
     * key's list, not FSubkeys.
     */
    final public TElPGPPublicSubkey getSubkey(int index)
	{
		if (FSecretKey == null)
		{
            if (index < 0 || FSubkeys.getCount() <= index)
                return null;
            else
                return (TElPGPPublicSubkey) FSubkeys.getItem(index);
        }
		else
			return ((TElPGPSecretKey)FSecretKey).getSubkey(index).getPublicKey();
	}

	
    /**
     * Counts the secret key's subkeys when one is attached, matching getSubkey.
     */
    final public int getSubkeyCount()
	{
		if (FSecretKey == null)
			return FSubkeys.getCount();
		else
			return ((TElPGPSecretKey)FSecretKey).getSubkeyCount();
	}

	
	public TElPGPTrust getTrust()
	{
		return FTrust;
	}

	
	public boolean getUsePadding()
	{
		return FUsePadding;
	}

	
	/**
	 * Returns null for an index out of range instead of throwing.
	 */
	final public TElPGPUserAttr getUserAttr(int index)
	{
        if (FUserAttrs.getCount() > index && index >= 0)
            return (TElPGPUserAttr) FUserAttrs.getItem(index);
        else
            return null;
	}

	
	final public int getUserAttrCount()
	{
		return FUserAttrs.getCount();
	}

	
    final public TElPGPUserID
    getUserID(int index)
	{
        if (FUsers.getCount() > index && index >= 0)
            return (TElPGPUserID) FUsers.getItem(index);
        else
            return null;
	}

	
    final public int getUserIDCount()
	{
		return FUsers.getCount();
	}

	
	public boolean getWriteOldPrefix()
	{
		return FWriteOldPrefix;
	}

	
    /**
     * The three validity checks always return true, so the add methods never return -1 on
     * validation.
     */
    final public boolean isValidSubkey(TElPGPPublicSubkey subkey) {return true;}
	
	
	
    final public boolean isValidUserAttr(TElPGPUserAttr userAttr) {return true;}
	
	
	
    final public boolean isValidUserID(TElPGPUserID userID) {return true;}
	
	
	
	
	/**
	 * Reads one key through FOnRead. It clears all lists, makes the key writable, resets
	 * FExpectingSubkey and restarts the processor at onKeyPacket, so each load starts from a clean
	 * state. Without an FOnRead handler the key is left empty and writable. The lock is held
	 * throughout, and the cursors are nulled even if parsing throws.
	 */
	public void load() throws ClassNotFoundException
	{
		acquireLock();
		try
		{
			clearLists();
			FReadOnly = false;
			if (FOnRead.method.method != null)
			{
				try
				{
					FExpectingSubkey = false;
					FProcessor.setOnRead(FOnRead);
					FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onKeyPacket", new Class[]{DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
					FProcessor.process(null, null);
				}
				finally
				{
					FLastSignature = null;
					FLastUser = null;
					FLastSubkey = null;
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}

	
	/**
	 * Opens the file for reading and frees the stream even when loading fails.
	 */
	final public void loadFromFile(String path)
	{
		TElFileStream stream = new TElFileStream(path, "r", false);
		try
		{
			loadFromStream(stream);
		}
		finally
		{
            Object[] streamHolder = {stream};
            SBUtils.freeAndNil(streamHolder);
            stream = (TElFileStream) streamHolder[0];
		}
	}

	
	/**
	 * Parses the stream as a keyring and takes only its first public key, through assign; further
	 * keys are ignored, and a stream without any public key throws.
	 */
	public void loadFromStream(TElStream stream)
	{
		TElPGPKeyring keyring;

		keyring = new TElPGPKeyring();
		try
		{
			keyring.load(stream, null, true);
			if (keyring.getPublicCount() > 0)
				assign(keyring.getPublicKeys(0));
			else
				throw new EElPGPInvalidKeyException("Invalid PGP key data");
        }
		finally
		{
			Object[] keyringHolder = {keyring};
			SBUtils.freeAndNil(keyringHolder);
			keyring = (TElPGPKeyring) keyringHolder[0];
		}
	}

	
	/**
	 * Prepares the key first, then each subkey with the same signMPIs flag.
	 */
	@Override
	public void prepareForEncryption(boolean signMPIs)
	{
		super.prepareForEncryption(signMPIs);
			int idx2 = getSubkeyCount() - 1;
			int idx = -1;
			if (idx2 >= 0)
				do
				{
					idx++;
					getSubkey(idx).prepareForEncryption(signMPIs);
				}
				while (!(idx2 <= idx));
	}

	
	/**
	 * Writes the packets through FOnWrite in order: primary key, its trust, direct signatures,
	 * then each user ID with its trust and signatures. Version 4 to 6 keys continue with user
	 * attributes and then subkeys in the same pattern, and version 6 keys end with a padding
	 * packet when FUsePadding is set. It needs the key to be read-only, as a finished load or
	 * assignFromX509 leaves it, and writes nothing without a write handler.
	 */
	public void save()
	{
		TElPGPPaddingEntity padder;
		boolean saveTrust;

		if (!FReadOnly)
			throw new EElPGPKeyException("Key data not set");
		acquireLock();
		try
		{
			if (FOnWrite.method.method != null)
			{
				FKey.setOnWrite(FOnWrite);
                FKey.save(null, null);
				// Example: FWriteFlags 5 has bit 4 set, so trust packets are written; with 3 they
				// are not.
				saveTrust = (FWriteFlags & 4) != 0;
				if (saveTrust)
				{
					FTrust.FTrust.setOnWrite(FOnWrite);
                    FTrust.FTrust.save(null, null);
                }
				int idx = -1;
				int idx2 = getSignatureCount() - 1;
				if (idx2 >= 0)
					do
					{
						idx++;
						if (getSignatures(idx) != null)
						{
							getSignatures(idx).FSignature.setOnWrite(FOnWrite);
                            getSignatures(idx).FSignature.save(null, null);
							if (saveTrust)
							{
								getSignatures(idx).FTrust.FTrust.setOnWrite(FOnWrite);
                                getSignatures(idx).FTrust.FTrust.save(null, null);
                            }
                        }
                    }
					while (!(idx2 <= idx));
					idx2 = getUserIDCount() - 1;
					idx = -1;
				if (idx2 >= 0)
					do
					{
						idx++;
						if (getUserID(idx) != null)
						{
							getUserID(idx).FPacket.setOnWrite(FOnWrite);
                            getUserID(idx).FPacket.save(null, null);
							if (saveTrust)
							{
								getUserID(idx).FTrust.FTrust.setOnWrite(FOnWrite);
                                getUserID(idx).FTrust.FTrust.save(null, null);
                            }
							int idx3 = -1;
							int idx4 = getUserID(idx).getSignatureCount() - 1;
							if (idx4 >= 0)
								do
								{
									idx3++;
									if (getUserID(idx).getSignature(idx3) != null)
									{
										getUserID(idx).getSignature(idx3).FSignature.setOnWrite(FOnWrite);
                                        getUserID(idx).getSignature(idx3).FSignature.save(null, null);
										if (saveTrust)
										{
											getUserID(idx).getSignature(idx3).FTrust.FTrust.setOnWrite(FOnWrite);
                                            getUserID(idx).getSignature(idx3).FTrust.FTrust.save(null, null);
                                        }
                                    }
                                }
								while (!(idx4 <= idx3));
                        }
                    }
					while (!(idx2 <= idx));

					if (FKey.getVersion() == 4 || FKey.getVersion() == 5 || FKey.getVersion() == 6)
					{
						idx2 = getUserAttrCount() - 1;
						idx = -1;
						if (idx2 >= 0)
							do
							{
								idx++;
								if (getUserAttr(idx) != null)
								{
									getUserAttr(idx).FPacket.setOnWrite(FOnWrite);
                                    getUserAttr(idx).FPacket.save(null, null);
									if (saveTrust)
									{
										getUserAttr(idx).FTrust.FTrust.setOnWrite(FOnWrite);
                                        getUserAttr(idx).FTrust.FTrust.save(null, null);
                                    }
									int idx3 = -1;
									int idx4 = getUserAttr(idx).getSignatureCount() - 1;
									if (idx4 >= 0)
										do
										{
											idx3++;
											if (getUserAttr(idx).getSignature(idx3) != null)
											{
												getUserAttr(idx).getSignature(idx3).FSignature.setOnWrite(FOnWrite);
                                                getUserAttr(idx).getSignature(idx3).FSignature.save(null, null);
												if (saveTrust)
												{
													getUserAttr(idx).getSignature(idx3).FTrust.FTrust.setOnWrite(FOnWrite);
                                                    getUserAttr(idx).getSignature(idx3).FTrust.FTrust.save(null, null);
                                                }
                                            }
                                        }
										while (!(idx4 <= idx3));
                                }
                            }
							while (!(idx2 <= idx));
                        idx2 = getSubkeyCount() - 1;
						idx = -1;
						if (idx2 >= 0)
							do
							{
								idx++;
								if (getSubkey(idx) != null)
								{
									getSubkey(idx).FKey.setOnWrite(FOnWrite);
                                    getSubkey(idx).FKey.save(null, null);
									if (saveTrust)
									{
										getSubkey(idx).FTrust.FTrust.setOnWrite(FOnWrite);
                                        getSubkey(idx).FTrust.FTrust.save(null, null);
                                    }
									int idx3 = -1;
									int idx4 = getSubkey(idx).getSignatureCount() - 1;
									if (idx4 >= 0)
										do
										{
											idx3++;
											if (getSubkey(idx).getSignatures(idx3) != null)
											{
												getSubkey(idx).getSignatures(idx3).FSignature.setOnWrite(FOnWrite);
                                                getSubkey(idx).getSignatures(idx3).FSignature.save(null, null);
												if (saveTrust)
												{
													getSubkey(idx).getSignatures(idx3).FTrust.FTrust.setOnWrite(FOnWrite);
                                                    getSubkey(idx).getSignatures(idx3).FTrust.FTrust.save(null, null);
                                                }
                                            }
                                        }
										while (!(idx4 <= idx3));
                                }
                            }
							while (!(idx2 <= idx));
                        if ((FUsePadding) && (FKey.getVersion() == 6))
                        {
                            padder = new TElPGPPaddingEntity();
                            try
                            {
                                padder.setOnWrite(FOnWrite);
                                padder.save(null, null);
                            }
                            finally
                            {
                                Object[] padderHolder = {padder};
                                SBUtils.freeAndNil(padderHolder);
                                padder = (TElPGPPaddingEntity) padderHolder[0];
                            }
                        }
                    }
                }
		}
		finally
		{
			releaseLock();
		}
	}

	
	/**
	 * Checks the read-only state before opening the file, so no file is created for a key without
	 * data.
	 */
	final public void saveToFile(String path, boolean armored)
	{
		TElFileStream stream;

		if (!FReadOnly)
			throw new EElPGPKeyException("Key data not set");
        stream = new TElFileStream(path, "rw", false);
        try
        {
            saveToStream(stream, armored);
        }
        finally
        {
            Object[] streamHolder = {stream};
            SBUtils.freeAndNil(streamHolder);
            stream = (TElFileStream) streamHolder[0];
        }
	}

	
	/**
	 * Optionally writes a plain-text summary first. It then writes the key through a temporary
	 * keyring that carries this key's armor boundary and headers and has trust writing turned off.
	 */
	public void saveToStream(TElStream stream, boolean armored)
	{
        String line = "";
        byte[] buf = new byte[]{};

		TElPGPKeyring keyring;

		// The summary is written only for armored output of keys below version 4 with
		// WriteOldPrefix on. It is a header line, then "pub", the key size in bits, the key ID
		// string, the date as yyyy/MM/dd and the first user ID's name, or Unknown when there is
		// none.
		if ((getWriteOldPrefix()) && (FKey.getVersion() < 4) && (armored))
		{
			String[] res = new String[] {"Type Bits/KeyID    Date       User ID\r\n"};
			ArrayHelper.concatPair("Type Bits/KeyID    Date       User ID\r\n", "pub  ", res);
			line = res[0];
		    String userName = "Unknown";
			if (getUserIDCount() > 0)
			    userName = getUserID(0).getName();
			String dt = SBDateUtils.formatDateTime("yyyy/MM/dd", getTimeStamp());
			res = new String[] {line};
			ArrayHelper.concatStrings(res, new String[] {line, Integer.valueOf(getBitsInKey()).toString(),
					SBPGPUtils.keyID2Str(keyID(), true)});
			line = res[0];
			res = new String[] {line};
			ArrayHelper.concatStrings(res, new String[] {line, " ", dt, " ", userName, "\r\n\r\n"});
			line = res[0];
			buf = SBUtils.bytesOfString(line);
            stream.write(buf, 0, buf != null ? buf.length : 0);
            SBUtils.releaseString(new String[] {line});
            SBUtils.releaseString(new String[] {userName});
            SBUtils.releaseString(new String[] {dt});
            SBUtils.releaseArray(new byte[][] {buf});
        }

        keyring = new TElPGPKeyring();
		try
		{
			keyring.setWriteTrust(false);
            keyring.addPublicKey(this);
			keyring.setArmorBoundary(FArmorBoundary);
			keyring.getArmorHeaders().assign(FArmorHeaders);
			keyring.save(stream, null, armored);
		}
		finally
		{
			Object[] keyringHolder = {keyring};
			SBUtils.freeAndNil(keyringHolder);
			keyring = (TElPGPKeyring) keyringHolder[0];
		}
	}

	
	public void setArmorBoundary(String value)
	{
		FArmorBoundary = value;
	}

	
	/**
	 * Sets trust flags on the key and on everything under it. Without a secret key, value 1, 2 or
	 * 4 picks a key flag (2, 5, 6), a user flag (1, 2, 3) and a self-signature flag (98, 102,
	 * 103); any other value gives 0 for all three. With a secret key, 135, 3 and 103 are used
	 * whatever the value. A revoked key gets 0x20 added to its flag.
	 */
	final public void setKeyTrust(int value)
	{
		int keyT;
		int defUserT;
		int valid_t;
		int invalid_t = 34;
		
		if (FSecretKey == null)
		{
			switch (value)
			{
				case 1:
					keyT = 2;
					defUserT = 1;
					valid_t = 98;
					break;
				case 2:
					keyT = 5;
					defUserT = 2;
					valid_t = 102;
					break;
				case 4:
					keyT = 6;
					defUserT = 3;
					valid_t = 103;
					break;
				default:
					keyT = 0;
					defUserT = 0;
					valid_t = 0;
					break;
			}
		}
		else
		{
			keyT = 135;
			defUserT = 3;
			valid_t = 103;
		}
		
		getTrust().setFlags((byte)keyT);
		if (getRevoked())
			getTrust().setFlags( (byte) ((getTrust().getFlags() & 0xFF) | 0x20));
		// Each subkey's own flag is reset to 0, plus 0x20 when revoked, whatever the value given.
		int idx = -1;
		int idx2 = getSubkeyCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				getSubkey(idx).getTrust().setFlags((byte)0);
				if (getSubkey(idx).getRevoked())
					getSubkey(idx).getTrust().setFlags( (byte) ((getSubkey(idx).getTrust().getFlags() & 0xFF) | 0x20));
				int idx3 = -1;
				int idx4 = getSubkey(idx).getSignatureCount() - 1;
				if (idx4 >= 0)
					do
					{
						idx3++;
						// When valid_t is 0, every signature's flag becomes 0. Otherwise only
						// signatures whose signer key ID equals this key's ID change: revocations
						// get 34 and the rest get valid_t. Example: value 2 gives self-signatures
						// 102 and self-revocations 34, and signatures by other keys keep their
						// flags.
						if ((valid_t == 0) || (SBPGPUtils.compareKeyID(getSubkey(idx).getSignatures(idx3).signerKeyID(), keyID())))
						{
							if ((getSubkey(idx).getSignatures(idx3).getRevocation()) && (valid_t != 0))
								getSubkey(idx).getSignatures(idx3).getTrust().setFlags((byte)invalid_t);
							else
								getSubkey(idx).getSignatures(idx3).getTrust().setFlags((byte)valid_t);
                        }
                    }
					while (!(idx4 <= idx3));
            }
			while (!(idx2 <= idx));

		idx = -1;
		idx2 = getSignatureCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				if ((valid_t == 0) || (SBPGPUtils.compareKeyID(getSignatures(idx).signerKeyID(), keyID())))
				{
					if ((getSignatures(idx).getRevocation()) && (valid_t != 0))
						getSignatures(idx).getTrust().setFlags((byte)invalid_t);
					else
						getSignatures(idx).getTrust().setFlags((byte)valid_t);
                }
            }
			while (!(idx2 <= idx));

		idx = -1;
		idx2 = getUserIDCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				// Every user ID, and every user attribute below, gets the user flag chosen above.
				getUserID(idx).getTrust().setFlags((byte)defUserT);
				int idx3 = -1;
				int idx4 = getUserID(idx).getSignatureCount() - 1;
				if (idx4 >= 0)
					do
					{
						idx3++;
						if ((valid_t == 0) || (SBPGPUtils.compareKeyID(getUserID(idx).getSignature(idx3).signerKeyID(), keyID())))
						{
							if ((getUserID(idx).getSignature(idx3).getRevocation()) && (valid_t != 0))
								getUserID(idx).getSignature(idx3).getTrust().setFlags((byte)invalid_t);
							else
								getUserID(idx).getSignature(idx3).getTrust().setFlags((byte)valid_t);
                        }
                    }
					while (!(idx4 <= idx3));
			}
			while (!(idx2 <= idx));

		idx = -1;
		idx2 = getUserAttrCount() - 1;
		if (idx2 >= 0)
			do
			{
				idx++;
				getUserAttr(idx).getTrust().setFlags((byte)defUserT);
				int idx3 = -1;
				int idx4 = getUserAttr(idx).getSignatureCount() - 1;
				if (idx4 >= 0)
					do
					{
						idx3++;
						if ((valid_t == 0) || (SBPGPUtils.compareKeyID(getUserAttr(idx).getSignature(idx3).signerKeyID(), keyID())))
						{
							if ((getUserAttr(idx).getSignature(idx3).getRevocation()) && (valid_t != 0))
								getUserAttr(idx).getSignature(idx3).getTrust().setFlags((byte)invalid_t);
							else
								getUserAttr(idx).getSignature(idx3).getTrust().setFlags((byte)valid_t);
                        }
                    }
					while (!(idx4 <= idx3));
			}
			while (!(idx2 <= idx));
	}

	
	/**
	 * Fills the existing FOnRead object from value through fpcDeepCopy instead of replacing the
	 * field.
	 */
	public void setOnRead(TSBPGPReadEvent value)
	{
		value.fpcDeepCopy(FOnRead);
	}

	
	public void setOnWrite(TSBPGPWriteEvent value)
	{
		value.fpcDeepCopy(FOnWrite);
	}

	
	public void setUsePadding(boolean value)
	{
		FUsePadding = value;
	}

	
	public void setWriteOldPrefix(boolean value)
	{
		FWriteOldPrefix = value;
	}

	
	/**
	 * Merges src into this key without clearing anything. After the base update, each user ID,
	 * attribute and subkey of src is added, which updates an equal entry or appends a copy. Unlike
	 * assign, it adds no direct signatures and copies no write flags or armor settings. The type
	 * check runs before super.update.
	 */
	@Override
	public void update(TElPGPCustomPublicKey src)
	{
		TElPGPPublicKey pk;
		int idx = -1;

        if (!(src instanceof TElPGPPublicKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");

        super.update(src);
		pk = (TElPGPPublicKey)src;
			int idx2 = pk.getUserIDCount() - 1;
			if (idx2 >= 0)
				do
				{
					idx++;
					addUserID(pk.getUserID(idx));
				}
				while (!(idx2 <= idx));

				idx2 = pk.getUserAttrCount() - 1;
				idx = -1;
				if (idx2 >= 0)
					do
					{
						idx++;
						addUserAttr(pk.getUserAttr(idx));
					}
					while (!(idx2 <= idx));

					idx2 = pk.getSubkeyCount() - 1;
					idx = -1;
					if (idx2 >= 0)
						do
						{
							idx++;
							addSubkey(pk.getSubkey(idx));
						}
						while (!(idx2 <= idx));
	}

	/**
	 * Invoker used by create; invoke casts the bound method's result to TElPGPPublicKey.
	 */
	public static final class CreateInvoker
        extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord record)
        {
            super(record);
        }

        public CreateInvoker()
        {
        }

        public CreateInvoker(Object instance_or_class, String methodName , Class[] argumentClasses) {
			super(instance_or_class, methodName, argumentClasses);
		}

        public final TElPGPPublicKey invoke()
        {
            return (TElPGPPublicKey) invokeObjectFunc(new Object[0]);
        }
    }



}
