/*
 * Holds a list of DNS resource records and provides creation by type, copying, forward searches
 * and DNSSEC signature verification over them. Records are created through createResourceByType,
 * kept in FList, and freed by clear, delete and Destroy only while FOwnRecords is true. The find
 * methods scan forward from a start index and return the first match or -1, so a caller can
 * continue a search by passing the previous hit plus one. verify collects the records that a
 * signature covers, writes the signature and those records into one memory stream, and passes the
 * stream to verifyRSA, verifyDSA or verifyECDSA according to the signature's algorithm.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Collections;

public class TElDNSResourceRecordSet extends TSBBaseObject
{
	/**
	 * Backing list of TElDNSResourceRecord references; every accessor casts its entries back to
	 * that type.
	 */
	protected ArrayList FList;
	/**
	 * When true, clear, delete and Destroy free the records they drop; remove never frees,
	 * whatever this flag says.
	 */
	protected boolean FOwnRecords;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElDNSResourceRecordSet()
	{
		super();
		FList = new ArrayList();
		FOwnRecords = true;
	}

	/**
	 * Stores the given reference, not a copy, and returns its index; while FOwnRecords is true the
	 * set will later free that record.
	 */
	public final int add(TElDNSResourceRecord record)
	{
		return FList.add_2(record);
	}


	/**
	 * Returns the first index at or after startFrom holding a record of type ordinal 15 (which
	 * createResourceByType builds as a TElDNSSignatureRecord) whose name equals signerName
	 * ignoring case and whose covered type equals coveredType.
	 */
	public final int findSignature(String signerName, TSBDNSResourceType coveredType, int startFrom)
	{
		int result;
		result = -1;
		// A startFrom at or past the end returns -1 at once, so an empty set always returns -1.
		if (FList.getCount() <= startFrom)
			return result;

		int i;
		int last;
		last = FList.getCount() - 1;
		TElDNSResourceRecord item;
		if (last >= startFrom)
		{
			// Starts one before startFrom because the do-while increments before reading; the loop
			// stops after checking the last index.
			i = startFrom - 1;
			do
			{
				i++;
				item = (TElDNSResourceRecord) FList.getItem(i);
				// The cast to TElDNSSignatureRecord is only reached after the type check succeeds,
				// because the && operator short-circuits.
				if ((15 == item.getResourceType().fpcOrdinal()) && (SBStrUtils.sameText(item.getName(), signerName)) && (coveredType.fpcOrdinal() == ((TElDNSSignatureRecord) item).getCoveredType().fpcOrdinal()))
					return i;

			} while (!(last == i));

		}
		return result;
	}


	/**
	 * Builds a record of the right subclass for resourceType, appends it, and returns it so the
	 * caller can fill it in; the set keeps the reference.
	 */
	public final TElDNSResourceRecord add(TSBDNSResourceType resourceType)
	{
		TElDNSResourceRecord result;
		result = createResourceByType(resourceType);
		FList.add_2(result);
		return result;
	}


	/**
	 * Same search as the three-argument findSignature, but a match also needs the signature's key
	 * tag and its algorithm (compared as unsigned bytes) to equal those of pk.
	 */
	public final int findSignature(String signerName, TSBDNSResourceType coveredType, TElDNSPublicKeyRecord pk, int startFrom)
	{
		int result;
		result = -1;
		if (FList.getCount() <= startFrom)
			return result;

		int i;
		int last;
		last = FList.getCount() - 1;
		TElDNSResourceRecord item;
		if (last >= startFrom)
		{
			i = startFrom - 1;
			do
			{
				i++;
				item = (TElDNSResourceRecord) FList.getItem(i);
				if ((15 == item.getResourceType().fpcOrdinal()) && (SBStrUtils.sameText(item.getName(), signerName)) && (coveredType.fpcOrdinal() == ((TElDNSSignatureRecord) item).getCoveredType().fpcOrdinal()) && (pk.getKeyTag() == ((TElDNSSignatureRecord) item).getKeyTag()) && ((pk.getAlgorithm() & 0xff) == (((TElDNSSignatureRecord) item).getAlgorithm() & 0xff)))
					return i;

			} while (!(last == i));

		}
		return result;
	}


	/**
	 * Looks up create__fpcvirtualclassmethod__ by name on selfClass, copies that method reference
	 * into a fresh invoker and calls it, returning the new set.
	 */
	public static TElDNSResourceRecordSet create(Class selfClass)
	{
		__fpc_virtualclassmethod_pv_t818 method = new __fpc_virtualclassmethod_pv_t818(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		__fpc_virtualclassmethod_pv_t818 invoker = new __fpc_virtualclassmethod_pv_t818();
		method.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Target of create; ignores selfClass and always returns a plain TElDNSResourceRecordSet.
	 */
	public static TElDNSResourceRecordSet create__fpcvirtualclassmethod__(Class selfClass)
	{
		TElDNSResourceRecordSet result;
		result = new TElDNSResourceRecordSet();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


	/**
	 * Runs clear before freeing the list, so owned records are freed while the list still refers
	 * to them.
	 */
	@Override
	public void Destroy()
	{
		clear();
		Object[] holder = {FList};
		SBUtils.freeAndNil(holder);
		FList = (ArrayList) (holder[0]);
		super.Destroy();
	}

	/**
	 * Unlike add(record), stores a new record of the same resource type filled through assign, so
	 * the set owns a separate copy and the caller keeps its original.
	 */
	public final int addCopy(TElDNSResourceRecord record)
	{
		int result;
		TElDNSResourceRecord tmp;
		tmp = createResourceByType(record.getResourceType());
		tmp.assign(record);
		result = FList.add_2(tmp);
		return result;
	}


	/**
	 * Empties this set first, freeing the records if it owns them, then rebuilds each source
	 * record as a new object of the same type. The copies belong to this set, whatever the
	 * source's ownership flag is.
	 */
	public void assign(TElDNSResourceRecordSet source)
	{
		int i;
		int last;
		clear();
		last = source.getCount() - 1;
		if (last >= 0)
		{
			i = -1;
			do
			{
				i++;
				// add(type) creates and appends the new record, and assign then copies the source
				// record's contents into it.
				add(source.getItem(i).getResourceType()).assign(source.getItem(i));
			} while (!(last == i));

		}
	}


	/**
	 * Frees owned records from the last index down to 0, skipping null slots, then empties the
	 * list; when FOwnRecords is false, only the list is emptied.
	 */
	public final void clear()
	{
		int i;
		if (FList.getCount() > 0)
		{
			if (FOwnRecords)
			{
				int count;
				TElDNSResourceRecord item;
				count = FList.getCount();
				if (count - 1 >= 0)
				{
					i = count;
					do
					{
						i--;
						if (FList.getItem(i) != null)
						{
							item = (TElDNSResourceRecord) FList.getItem(i);
							// The slot is set to null before the record is freed, so the list
							// never points at a record that has already been freed.
							FList.setItem(i, null);
							Object[] holder = {item};
							SBUtils.freeAndNil(holder);
							item = (TElDNSResourceRecord) (holder[0]);
						}
					} while (!(0 == i));
				}
			}
			FList.clear();
		}
	}


	/**
	 * The clone uses the default ownership (true) and gets its own copies of the records through
	 * assign, whatever this set's FOwnRecords is.
	 */
	public final TElDNSResourceRecordSet clone_2()
	{
		TElDNSResourceRecordSet result;
		result = new TElDNSResourceRecordSet();
		result.assign(this);
		return result;
	}


	/**
	 * Maps the type ordinal to a record subclass: for example, 15 builds a TElDNSSignatureRecord
	 * and 17 builds a TElDNSPublicKeyRecord; the find methods depend on these ordinals when they
	 * cast.
	 */
	public TElDNSResourceRecord createResourceByType(TSBDNSResourceType resourceType)
	{
		TElDNSResourceRecord result;
		switch (resourceType.fpcOrdinal())
		{
			case 1 :
				result = new TElDNSIPv4AddressRecord();
				break;
			case 2 :
				result = new TElDNSNameServerRecord();
				break;
			case 3 :
				result = new TElDNSCanonicalNameRecord();
				break;
			case 4 :
				result = new TElDNSStartOfAuthorityRecord();
				break;
			case 5 :
				result = new TElDNSWellKnownServiceRecord();
				break;
			case 6 :
				result = new TElDNSDomainNamePointerRecord();
				break;
			case 7 :
				result = new TElDNSHostInfoRecord();
				break;
			case 8 :
				result = new TElDNSMailInfoRecord();
				break;
			case 9 :
				result = new TElDNSMailExchangeRecord();
				break;
			case 10 :
				result = new TElDNSTextStringsRecord();
				break;
			case 11 :
				result = new TElDNSIPv6AddressRecord();
				break;
			case 12 :
				result = new TElDNSServiceLocationRecord();
				break;
			case 13 :
				result = new TElDNSExtensionsRecord();
				break;
			case 14 :
				result = new TElDNSDelegationSignerRecord();
				break;
			case 15 :
				result = new TElDNSSignatureRecord();
				break;
			case 16 :
				result = new TElDNSNextSecureRecord();
				break;
			case 17 :
				result = new TElDNSPublicKeyRecord();
				break;
			case 18 :
				result = new TElDNSNextSecure3Record();
				break;
			case 19 :
				result = new TElDNSNextSecure3ParamRecord();
				break;
			// Any unlisted ordinal still yields a usable base TElDNSResourceRecord instead of
			// failing.
			default :
				result = new TElDNSResourceRecord();
				break;
		}
		// The type is stamped on the record after construction, so even the default base record
		// reports the requested type.
		result.setResourceType(resourceType);
		return result;
	}


	/**
	 * Reads the record before removing it so that it can still be freed afterwards when the set
	 * owns it.
	 */
	public final void delete(int index)
	{
		TElDNSResourceRecord rec;
		rec = getItem(index);
		FList.removeAt(index);
		if (FOwnRecords)
		{
			Object[] holder = {rec};
			SBUtils.freeAndNil(holder);
			rec = (TElDNSResourceRecord) (holder[0]);
		}
	}


	/**
	 * Returns the first index at or after startFrom whose type ordinal equals resourceType and
	 * whose name equals name ignoring case, or -1.
	 */
	public final int find(String name, TSBDNSResourceType resourceType, int startFrom)
	{
		int result;
		int i;
		int last;
		result = -1;
		if (FList.getCount() <= startFrom)
			return result;

		last = FList.getCount() - 1;
		if (last >= startFrom)
		{
			i = startFrom - 1;
			do
			{
				i++;
				if ((resourceType.fpcOrdinal() == (((TElDNSResourceRecord) FList.getItem(i)).getResourceType().fpcOrdinal())) && (SBStrUtils.sameText(((TElDNSResourceRecord) FList.getItem(i)).getName(), name)))
					return i;

			} while (!(last == i));

		}
		return result;
	}


	/**
	 * Matches on type alone; a loop can pass the previous result plus one to visit every record of
	 * that type.
	 */
	public final int findAny(TSBDNSResourceType recordType, int startFrom)
	{
		int result;
		int i;
		int last;
		result = -1;
		if (FList.getCount() <= startFrom)
			return result;

		last = FList.getCount() - 1;
		if (last >= startFrom)
		{
			i = startFrom - 1;
			do
			{
				i++;
				if ((recordType.fpcOrdinal() == (((TElDNSResourceRecord) FList.getItem(i)).getResourceType().fpcOrdinal())))
					return i;

			} while (!(last == i));

		}
		return result;
	}


	/**
	 * Finds the first record of ordinal 17 (public key) at or after startFrom whose name matches
	 * ignoring case and whose key tag and algorithm equal the given values.
	 */
	public final int findKey(String name, short keyTagValue, byte algorithmValue, int startFrom)
	{
		int result;
		int keyTag;
		int algorithm;
		// Widens the signed parameters to unsigned values; for example, a short of -1 becomes key
		// tag 65535 and a byte of -1 becomes algorithm 255.
		keyTag = keyTagValue & 0xffff;
		algorithm = algorithmValue & 0xff;
		int i;
		int last;
		result = -1;
		if (FList.getCount() <= startFrom)
			return result;

		last = FList.getCount() - 1;
		if (last >= startFrom)
		{
			i = startFrom - 1;
			do
			{
				i++;
				if ((17 == ((TElDNSResourceRecord) FList.getItem(i)).getResourceType().fpcOrdinal()) && (SBStrUtils.sameText(((TElDNSResourceRecord) FList.getItem(i)).getName(), name)) && (keyTag == ((TElDNSPublicKeyRecord) FList.getItem(i)).getKeyTag()) && ((algorithm & 0xff) == (((TElDNSPublicKeyRecord) FList.getItem(i)).getAlgorithm() & 0xff)))
					return i;

			} while (!(last == i));

		}
		return result;
	}


	/**
	 * Matches signatures over coveredType whose owner name and signer name both equal ownerName,
	 * ignoring case.
	 */
	public final int findSelfSignedSignature(String ownerName, TSBDNSResourceType coveredType, int startFrom)
	{
		int result;
		result = -1;
		if (FList.getCount() <= startFrom)
			return result;

		int i;
		int last;
		last = FList.getCount() - 1;
		TElDNSResourceRecord item;
		if (last >= startFrom)
		{
			i = startFrom - 1;
			do
			{
				i++;
				item = (TElDNSResourceRecord) FList.getItem(i);
				if ((15 == item.getResourceType().fpcOrdinal()) && (SBStrUtils.sameText(item.getName(), ownerName)) && (coveredType.fpcOrdinal() == ((TElDNSSignatureRecord) item).getCoveredType().fpcOrdinal()) && (SBStrUtils.sameText(((TElDNSSignatureRecord) item).getSigner(), ownerName)))
					return i;

			} while (!(last == i));

		}
		return result;
	}


	/**
	 * The opposite of findSelfSignedSignature: the owner must equal ownerName but the signer must
	 * differ from it.
	 */
	public final int findSignatureByUpperLevel(String ownerName, TSBDNSResourceType coveredType, int startFrom)
	{
		int result;
		result = -1;
		if (FList.getCount() <= startFrom)
			return result;

		int i;
		int last;
		last = FList.getCount() - 1;
		TElDNSResourceRecord item;
		if (last >= startFrom)
		{
			i = startFrom - 1;
			do
			{
				i++;
				item = (TElDNSResourceRecord) FList.getItem(i);
				if ((15 == item.getResourceType().fpcOrdinal()) && (SBStrUtils.sameText(item.getName(), ownerName)) && (coveredType.fpcOrdinal() == ((TElDNSSignatureRecord) item).getCoveredType().fpcOrdinal()) && (!SBStrUtils.sameText(((TElDNSSignatureRecord) item).getSigner(), ownerName)))
					return i;

			} while (!(last == i));

		}
		return result;
	}


	public final int getCount()
	{
		int result;
		result = FList.getCount();
		return result;
	}


	public final TElDNSResourceRecord getItem(int index)
	{
		TElDNSResourceRecord result;
		result = (TElDNSResourceRecord) (FList.getItem(index));
		return result;
	}


	public boolean getOwnRecords()
	{
		boolean result;
		result = FOwnRecords;
		return result;
	}


	public final int indexOf(TElDNSResourceRecord item)
	{
		int result;
		result = FList.indexOf(item);
		return result;
	}


	/**
	 * Creates a record of the given type and places it at index, shifting later records up; the
	 * set keeps the reference.
	 */
	public final TElDNSResourceRecord insert(int index, TSBDNSResourceType resourceType)
	{
		TElDNSResourceRecord result;
		result = createResourceByType(resourceType);
		FList.insert(index, result);
		return result;
	}


	/**
	 * Returns the removed record's former index, or -1 if the record is absent; the record is
	 * never freed here, so the caller remains responsible for it.
	 */
	public final int remove(TElDNSResourceRecord item)
	{
		int result;
		result = FList.indexOf(item);
		if (result >= 0)
			FList.removeAt(result);

		return result;
	}


	public void setOwnRecords(boolean newOwnRecords)
	{
		FOwnRecords = newOwnRecords;
	}


	/**
	 * Reorders the records in place using TElDNSResourceRecordComparer; verify sorts its collected
	 * records this way before it writes them.
	 */
	public final void sort()
	{
		Collections.sort(FList, new TElDNSResourceRecordComparer());
	}


	/**
	 * Returns 0 or an error code. Only records that appear before the signature in this set are
	 * taken as covered data, so a signature must follow the records it signs.
	 */
	public final int verify(TElDNSSignatureRecord signature, TElDNSPublicKeyRecord signer)
	{
		int result;
		// A missing signer is rejected before any of its fields are read.
		if (signer == null)
		{
			result = 42774;
			return result;
		}

		// The key must agree with the signature on algorithm, signer name (ignoring case) and key
		// tag, must carry the zone-key flag, and must have a non-empty public key.
		if (!((signer.getAlgorithm() & 0xff) == (signature.getAlgorithm() & 0xff)) || !SBStrUtils.sameText(signature.getSigner(), signer.getName()) || (signer.getKeyTag() != signature.getKeyTag()) || !(signer.getZoneKey()) || ((signer.getPublicKey() == null) || (signer.getPublicKey().length == 0)))
		{
			result = 42775;
			return result;
		}

		int sigIndex;
		// The signature must be a member of this set, since its index limits which records are
		// collected.
		sigIndex = indexOf(signature);
		if (sigIndex < 0)
		{
			result = 42768;
			return result;
		}

		// Any nonzero code from the signature's own checks is returned unchanged.
		result = signature.validate();
		if (result != 0)
			return result;

		TElDNSResourceRecordSet setToVerify;
		setToVerify = null;
		try
		{
			setToVerify = new TElDNSResourceRecordSet();
			// The temporary set holds references to this set's records, so it must not own them;
			// otherwise freeing it would free records this set still uses.
			setToVerify.setOwnRecords(false);
			int lastCandidate;
			int i_1;
			// Scans indexes 0 to sigIndex-1 only; for example, with the signature at index 0
			// nothing is collected and 42769 is returned.
			lastCandidate = sigIndex - 1;
			if (lastCandidate >= 0)
			{
				i_1 = -1;
				do
				{
					i_1++;
					if ((signature.getCoveredCode() == getItem(i_1).getResourceCode()) && (SBStrUtils.sameText(getItem(i_1).getName(), signature.getName())))
						setToVerify.add(getItem(i_1));

				} while (!(lastCandidate == i_1));

			}
			if (setToVerify.getCount() == 0)
			{
				result = 42769;
				return result;
			}

			String verifiedName;
			String tmpWildcardName;
			verifiedName = SBStrUtils.lowerCase(signature.getName());
			// An owner name with more labels than the signature covers is verified as a wildcard
			if (SBDNSSECUtils.labelCount(verifiedName) > (signature.getLabels() & 0xff))
			{
				tmpWildcardName = verifiedName;
				// The owner name is replaced by "*." followed by what extractLabels returns for
				// the signature's label count.
				tmpWildcardName = "*." + SBDNSSECUtils.extractLabels(tmpWildcardName, (signature.getLabels() & 0xff));
				verifiedName = tmpWildcardName;
			}
			int i_2;
			int lastPrepared;
			lastPrepared = setToVerify.getCount() - 1;
			if (lastPrepared >= 0)
			{
				i_2 = -1;
				do
				{
					i_2++;
					// prepare is called on the same record objects that this set holds, not on
					// copies, using the possibly wildcarded name and the signature's original TTL.
					setToVerify.getItem(i_2).prepare(verifiedName, signature.getOriginalTTL());
				} while (!(lastPrepared == i_2));

			}
			String[] nameHolder = {verifiedName};
			SBUtils.releaseString(nameHolder);
			verifiedName = nameHolder[0];
			// Sorting after prepare means the order reflects the prepared records.
			setToVerify.sort();
			TElStream st;
			st = null;
			try
			{
				st = new TElMemoryStream();
				// The signature record is prepared with its own signer name and written first,
				// followed by each sorted covered record, so the stream holds signature data then
				// record data.
				signature.prepare(signature.getSigner(), signature.getOriginalTTL());
				signature.write(st);
				int lastWritten;
				lastWritten = setToVerify.getCount() - 1;
				if (lastWritten >= 0)
				{
					i_2 = -1;
					do
					{
						i_2++;
						setToVerify.getItem(i_2).write(st);
					} while (!(lastWritten == i_2));

				}
				// Rewinds the stream so the verify helper reads it from the start.
				st.setPosition(0);
				int algorithm;
				algorithm = (signature.getAlgorithm() & 0xff);
				// Algorithm values 1, 5, 7, 8 and 10 go to verifyRSA, 3 and 6 to verifyDSA, 13 and
				// 14 to verifyECDSA; any other value returns 42773.
				switch ((0xFF & algorithm))
				{
					case 1 :
						result = verifyRSA(st, signature, signer);
						break;
					case 3 :
					case 6 :
						result = verifyDSA(st, signature, signer);
						break;
					case 5 :
					case 7 :
					case 8 :
						result = verifyRSA(st, signature, signer);
						break;
					case 10 :
						result = verifyRSA(st, signature, signer);
						break;
					case 13 :
					case 14 :
						result = verifyECDSA(st, signature, signer);
						break;
					default :
						result = 42773;
						break;
				}
			}
			finally
			{
				Object[] holder = {st};
				SBUtils.freeAndNil(holder);
				st = (TElStream) (holder[0]);
			}
		}
		finally
		{
			Object[] holder = {setToVerify};
			SBUtils.freeAndNil(holder);
			setToVerify = (TElDNSResourceRecordSet) (holder[0]);
		}
		return result;
	}

	/**
	 * Builds DSA key material from the signer's public key, then verifies the signature bytes as a
	 * detached signature over the whole stream.
	 */
	public final int verifyDSA(TElStream st, TElDNSSignatureRecord signature, TElDNSPublicKeyRecord signer)
	{
		int result;
		char T;
		int qlen;
		int plen;
		byte[] p;
		p = new byte[0];
		byte[] q;
		q = new byte[0];
		byte[] g;
		g = new byte[0];
		byte[] y;
		y = new byte[0];
		TElDSAKeyMaterial dsa;
		dsa = new TElDSAKeyMaterial();
		try
		{
			try
			{
				// Key layout: T, Q (20 bytes), then P, G and Y of 64 + T * 8 bytes each
				T = (char) (signer.getPublicKey()[0] & 0xff);
				// A T above 8 is rejected with 42775 before any buffer is sized.
				if (T > 8)
				{
					result = 42775;
					return result;
				}
				qlen = 20;
				// For example, T = 0 gives 64-byte P, G and Y, and T = 8 gives 128, so the key
				// then spans 1 + 20 + 3 * 128 = 405 bytes.
				plen = 64 + (T << 3);
				q = (byte[]) ArrayHelper.setLength(q, new byte[qlen], false, true);
				p = (byte[]) ArrayHelper.setLength(p, new byte[plen], false, true);
				g = (byte[]) ArrayHelper.setLength(g, new byte[plen], false, true);
				y = (byte[]) ArrayHelper.setLength(y, new byte[plen], false, true);
				SBBufferUtils.sbMove(signer.getPublicKey(), 1, q, 0, qlen);
				SBBufferUtils.sbMove(signer.getPublicKey(), 1 + qlen, p, 0, plen);
				SBBufferUtils.sbMove(signer.getPublicKey(), 1 + qlen + plen, g, 0, plen);
				SBBufferUtils.sbMove(signer.getPublicKey(), 1 + qlen + plen + plen, y, 0, plen);
				dsa.importPublicKey(p, 0, plen, q, 0, qlen, g, 0, plen, y, 0, plen);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;

				result = 42775;
				return result;
			}
			TElDSAPublicKeyCrypto crypto;
			crypto = null;
			try
			{
				crypto = new TElDSAPublicKeyCrypto(5, null);
				crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
				crypto.setKeyMaterial(dsa);
				// Preset so that if the verification step throws and the handler does not rethrow,
				// 42777 is returned.
				result = 42777;
				TElMemoryStream sign;
				sign = null;
				try
				{
					sign = new TElMemoryStream();
					sign.write(signature.getSignature(), 0, (signature.getSignature() != null) ? (int) (signature.getSignature().length ) : 0);
					sign.setPosition(0);
					byte[] data = SBDNSSECTypes.streamToBuffer(st);
					byte[] signatureData = SBDNSSECTypes.streamToBuffer(sign);
					result = SBDNSSECTypes.verificationResultToDnsVerifyResult(crypto.verifyDetached(data, 0, (data != null) ? (int) (data.length ) : 0, signatureData, 0, (signatureData != null) ? (int) (signatureData.length ) : 0));
				}
				catch (Exception e)
				{
					// The exception is rethrown only if the default handler asks for it; otherwise
					// result keeps its earlier value.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;

				}
				finally
				{
					Object[] holder = {sign};
					SBUtils.freeAndNil(holder);
					sign = (TElMemoryStream) (holder[0]);
				}
			}
			finally
			{
				Object[] holder = {crypto};
				SBUtils.freeAndNil(holder);
				crypto = (TElDSAPublicKeyCrypto) (holder[0]);
			}
		}
		finally
		{
			Object[] holder = {dsa};
			SBUtils.freeAndNil(holder);
			dsa = (TElDSAKeyMaterial) (holder[0]);
			SBUtils.releaseArrays(new byte[][]{p}, new byte[][]{q}, new byte[][]{g}, new byte[][]{y});
		}
		return result;
	}

	/**
	 * Chooses the curve and signature OID from the algorithm, loads the public key, and verifies
	 * the signature against every remaining byte of the stream.
	 */
	public final int verifyECDSA(TElStream st, TElDNSSignatureRecord signature, TElDNSPublicKeyRecord signer)
	{
		int result;
		byte[] oid;
		byte[] hash;
		hash = SBUtils.emptyArray();
		TElECKeyMaterial material;
		material = new TElECKeyMaterial();
		try
		{
			try
			{
				int algorithm;
				algorithm = (signature.getAlgorithm() & 0xff);
				// Only values 13 and 14 are handled; anything else returns 42773 before the key is
				// imported.
				switch ((0xFF & algorithm))
				{
					case 13 :
						{
							material.setCurve(25101);
							oid = TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA256);
							break;
						}
					case 14 :
						{
							material.setCurve(25102);
							oid = TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA384);
							break;
						}
					default :
						{
							result = 42773;
							return result;
						}
				}
				// The public key holds the X and Y coordinates in two equal halves
				material.importPublicKey(signer.getPublicKey(), 0, ((signer.getPublicKey() != null) ? (int) (signer.getPublicKey().length ) : 0) / 2, signer.getPublicKey(), ((signer.getPublicKey() != null) ? (int) (signer.getPublicKey().length ) : 0) / 2, ((signer.getPublicKey() != null) ? (int) (signer.getPublicKey().length ) : 0) / 2);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;

				result = 42775;
				return result;
			}
			TElECDSAPublicKeyCrypto crypto;
			crypto = null;
			try
			{
				// oid is always assigned here, because the only switch branch that skips assigning
				// it returns first.
				crypto = new TElECDSAPublicKeyCrypto(oid, null);
				crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
				crypto.setKeyMaterial(material);
				// Reads the rest of the stream, which verify positioned at its start, and uses
				// those bytes as the data to verify.
				hash = SBStreams.streamReadAll(st);
				result = SBDNSSECTypes.verificationResultToDnsVerifyResult(crypto.verifyDetached(hash, 0, (hash != null) ? (int) (hash.length ) : 0, signature.getSignature(), 0, (signature.getSignature() != null) ? (int) (signature.getSignature().length ) : 0));
			}
			finally
			{
				SBUtils.releaseArray(new byte[][]{hash});
				Object[] holder = {crypto};
				SBUtils.freeAndNil(holder);
				crypto = (TElECDSAPublicKeyCrypto) (holder[0]);
			}
		}
		finally
		{
			Object[] holder = {material};
			SBUtils.freeAndNil(holder);
			material = (TElECKeyMaterial) (holder[0]);
		}
		return result;
	}

	/**
	 * Splits the signer's public key into exponent and modulus, maps the DNSSEC algorithm value to
	 * a crypto algorithm number, and verifies the signature bytes as a detached signature over the
	 * stream.
	 */
	public final int verifyRSA(TElStream st, TElDNSSignatureRecord signature, TElDNSPublicKeyRecord signer)
	{
		int result;
		TElRSAKeyMaterial material;
		material = new TElRSAKeyMaterial();
		int algorithm;
		try
		{
			try
			{
				// The exponent length is either one byte, or a zero byte followed by a two-byte length
				if ((signer.getPublicKey()[0] & 0xff) != 0)
					material.loadPublic(signer.getPublicKey(), 1 + (signer.getPublicKey()[0] & 0xff), ((signer.getPublicKey() != null) ? (int) (signer.getPublicKey().length ) : 0) - (signer.getPublicKey()[0] & 0xff) - 1, signer.getPublicKey(), 1, (signer.getPublicKey()[0] & 0xff));
				else
					material.loadPublic(signer.getPublicKey(), 3 + (SBUtils.swapUInt16(signer.getPublicKey(), 1) & 0xffff), ((signer.getPublicKey() != null) ? (int) (signer.getPublicKey().length ) : 0) - (SBUtils.swapUInt16(signer.getPublicKey(), 1) & 0xffff) - 3, signer.getPublicKey(), 3, (SBUtils.swapUInt16(signer.getPublicKey(), 1) & 0xffff));
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;

				result = 42775;
				return result;
			}
			algorithm = (signature.getAlgorithm() & 0xff);
			int cryptoAlgorithm;
			// Maps 1 to 2, both 5 and 7 to 3, 8 to 8, and 10 to 10; any other value returns 42773.
			switch ((0xFF & algorithm))
			{
				case 1 :
					cryptoAlgorithm = 2;
					break;
				case 5 :
				case 7 :
					cryptoAlgorithm = 3;
					break;
				case 8 :
					cryptoAlgorithm = 8;
					break;
				case 10 :
					cryptoAlgorithm = 10;
					break;
				default :
					result = 42773;
					return result;
			}
			TElRSAPublicKeyCrypto crypto;
			crypto = null;
			try
			{
				crypto = new TElRSAPublicKeyCrypto(cryptoAlgorithm, null);
				crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
				crypto.setKeyMaterial(material);
				// Preset so that a failed verification that does not produce a result still
				// returns 42777.
				result = 42777;
				TElMemoryStream sign;
				sign = null;
				try
				{
					sign = new TElMemoryStream();
					sign.write(signature.getSignature(), 0, (signature.getSignature() != null) ? (int) (signature.getSignature().length ) : 0);
					sign.setPosition(0);
					byte[] data = SBDNSSECTypes.streamToBuffer(st);
					byte[] signatureData = SBDNSSECTypes.streamToBuffer(sign);
					result = SBDNSSECTypes.verificationResultToDnsVerifyResult(crypto.verifyDetached(data, 0, (data != null) ? (int) (data.length ) : 0, signatureData, 0, (signatureData != null) ? (int) (signatureData.length ) : 0));
				}
				catch (Exception e)
				{
					// Unless the handler asks for a rethrow, any exception during verification
					// returns 42777.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;

					result = 42777;
				}
				finally
				{
					Object[] holder = {sign};
					SBUtils.freeAndNil(holder);
					sign = (TElMemoryStream) (holder[0]);
				}
			}
			finally
			{
				Object[] holder = {crypto};
				SBUtils.freeAndNil(holder);
				crypto = (TElRSAPublicKeyCrypto) (holder[0]);
			}
		}
		finally
		{
			Object[] holder = {material};
			SBUtils.freeAndNil(holder);
			material = (TElRSAKeyMaterial) (holder[0]);
		}
		return result;
	}

	/**
	 * Invoker used by create: it holds a method reference and calls it with no arguments.
	 */
	public final static class __fpc_virtualclassmethod_pv_t818 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t818(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public __fpc_virtualclassmethod_pv_t818(Object objRef, String methodName, Class<?>[] params)
		{
			super(objRef, methodName, params);
		}

		public  __fpc_virtualclassmethod_pv_t818()
		{
		}

		/**
		 * Casts the invoked method's return value to TElDNSResourceRecordSet.
		 */
		public final TElDNSResourceRecordSet invoke()
		{
			return (TElDNSResourceRecordSet) invokeObjectFunc(new Object[0]);
		}

	}

}
