/*
 * Holds process-wide helpers for DNSSEC checking: a lazily created shared DNS cache and client
 * pool, NSEC3 hashing, lookup of closest-encloser and covering NSEC3 records, status combination
 * and a list quicksort. findClosestEncloser walks a name upward and calls findCoveringNSEC3 at
 * each step. findCoveringNSEC3 renders next-owner hashes through nsec3HashToDomainName. Both
 * singletons are shared static state created under the SBUtils global lock.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBDNSSEC {
	static final byte DefaultDNSCacheCapacity = 100;
	static final byte DefaultDNSCacheValidity = 120;
	public static String G_DNSLocalSuffix;
	
	static TElDNSCache G_DNSCache;
	static TElDNSClientPool G_DNSClientPool;
	static final String InAddrArpa = ".in-addr.arpa";
	
	private static final void SBDNSSEC_$$_finalize_implicit() {}
	
	static {
		G_DNSLocalSuffix = ".local";
	}
	
	
	/**
	 * Double-checked creation: the unlocked null test skips the lock once the pool exists, and the
	 * second test under the lock stops two threads from each creating and registering one;
	 * dnsCache uses the same pattern.
	 */
	public static final TElDNSClientPool dnsClientPool() {
		if ((G_DNSClientPool == null)) {
			SBUtils.acquireGlobalLock();
			try {
				if ((G_DNSClientPool == null)) {
					G_DNSClientPool = new TElDNSClientPool();
					SBUtils.registerGlobalObject(G_DNSClientPool);
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DNSClientPool;
	}
	
	public static final TElDNSCache dnsCache() {
		if ((G_DNSCache == null)) {
			SBUtils.acquireGlobalLock();
			try {
				if ((G_DNSCache == null)) {
					G_DNSCache = new TElDNSCache();
					SBUtils.registerGlobalObject(G_DNSCache);
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DNSCache;
	}
	
	/**
	 * Results go out through one-element arrays: the candidate name, the index of the NSEC3 record
	 * owned by its hash, and the index of the record covering that hash. It returns true only when
	 * both indices are non-negative.
	 */
	public static final boolean findClosestEncloser(TElDNSResourceRecordSet records, TElNSEC3Hash nsec3hash, String dn, String[] encloserName, int[] closestEncloser, int[] closestEncloserMatch) {
		encloserName[0] = null;
		closestEncloser[0] = 0;
		closestEncloserMatch[0] = 0;
		closestEncloserMatch[0] = 0;
		
		int wpos = SBDNSSECUtils.labelCount(dn);
		
		encloserName[0] = dn;
		
		TElNSEC3Hash encloserHash = new TElNSEC3Hash(dn, nsec3hash.getName(), nsec3hash.getSalt(), (short)(nsec3hash.getIterations() & 65535));
		try {
			boolean nonMatching = false;
			
			while (true) {
				
				closestEncloser[0] = records.find(encloserHash.getDomain(), TSBDNSResourceType.dnsNextSecure3,0);
				
				// Records whose algorithm byte is not 1 are skipped by searching again from the
				// next index, so the first algorithm-1 match is the one kept.
				while ((closestEncloser[0] >= 0) && ((((TElDNSNextSecure3Record)records.getItem(closestEncloser[0])).getAlgorithm() & 255) != 1))
					closestEncloser[0] = records.find(encloserHash.getDomain(), TSBDNSResourceType.dnsNextSecure3,(closestEncloser[0] + 1));
				
				if (closestEncloser[0] < 0)
					nonMatching = false;
				
				int keyPos = findCoveringNSEC3(records, encloserHash, nsec3hash);
				
				if (keyPos >= 0) {
					closestEncloserMatch[0] = keyPos;
					nonMatching = true;
				}
				
				// If no record owns this name's hash, the name is cut to wpos labels, one fewer
				// than before, and the loop retries; once the name equals nsec3hash's name, the
				// search fails.
				if (closestEncloser[0] < 0) {
					if (!SBStrUtils.sameText(encloserName[0], nsec3hash.getName())) {
						wpos --;
						encloserName[0] = SBDNSSECUtils.extractLabels(encloserName[0], wpos);
						encloserHash.setName(encloserName[0]);
						continue;
					}
					else
						return false;
				}
				else if (!(nonMatching)) {
					// An owning record was found but no record covers the hash, so both indices
					// become -1 and the method returns false.
					closestEncloser[0] = -1;
					closestEncloserMatch[0] = -1;
				}
				
				
				return (closestEncloser[0] >= 0) && (closestEncloserMatch[0] >= 0);
			}
		}
		finally {
			Object[] gc = {encloserHash};
			SBUtils.freeAndNil(gc);
			encloserHash = (TElNSEC3Hash)gc[0];
		}
	}
	
	public static final int findCoveringNSEC3(TElDNSResourceRecordSet records, String dn, TElNSEC3Hash nsec3hash) {
		TElNSEC3Hash domainHash = new TElNSEC3Hash(dn, nsec3hash.getName(), nsec3hash.getSalt(), (short)(nsec3hash.getIterations() & 65535));
		try {
			return findCoveringNSEC3(records, domainHash, nsec3hash);
		}
		finally {
			Object[] gc = {domainHash};
			SBUtils.freeAndNil(gc);
			domainHash = (TElNSEC3Hash)gc[0];
		}
	}
	
	/**
	 * Calls validate with each algorithm-1 record's salt and iterations. It returns the first
	 * index whose owner sorts before nsec3hash's domain and whose next owner, rendered under
	 * targetHash's name, equals targetHash's domain or sorts after nsec3hash's domain. If no
	 * record qualifies, the negative value from findAny comes back.
	 */
	public static final int findCoveringNSEC3(TElDNSResourceRecordSet records, TElNSEC3Hash nsec3hash, TElNSEC3Hash targetHash) {
		TElNSEC3Hash localNSec3 = nsec3hash;
		
		int result = records.findAny(TSBDNSResourceType.dnsNextSecure3, 0);
		
		String prehash = "";
		
		while (result >= 0) {
			TElDNSNextSecure3Record nsecRecord = (TElDNSNextSecure3Record)records.getItem(result);
			
			if ((nsecRecord.getAlgorithm() & 255) == 1) {
				localNSec3.validate(nsecRecord.getSalt(), (short)(nsecRecord.getIterations() & 65535));
				
				int cmp = SBDNSSECUtils.compareDomainNames(nsecRecord.getName(), localNSec3.getDomain());
				
				if (cmp < 0) {
					prehash = nsec3HashToDomainName(nsecRecord.getNextOwnerName(), targetHash.getName(), true);
					
					if (SBStrUtils.sameText(prehash, targetHash.getDomain()) || (SBDNSSECUtils.compareDomainNames(localNSec3.getDomain(), prehash) < 0)) {
						String[] prehashRef = new String[1];
						ArrayHelper.initStringArray(prehashRef, 0);
						prehashRef[0] = prehash;
						SBUtils.releaseString(prehashRef);
						return result;
					}
				}
			}
			
			result = records.findAny(TSBDNSResourceType.dnsNextSecure3,(result + 1));
		}
		
		String[] prehashRef = new String[1];
		ArrayHelper.initStringArray(prehashRef, 0);
		prehashRef[0] = prehash;
		SBUtils.releaseString(prehashRef);
		return result;
	}
	
	public static final byte[] hashNSEC3ToBuffer(String domainName, byte[] salt, int iters) {
		TSHA1Context context = new TSHA1Context();
		TMessageDigest160 digest = new TMessageDigest160();
		
		// The wire form needs one length byte per label plus a terminating zero, so "example.com"
		// (11 chars) takes 13 bytes, and an empty name takes the single zero byte.
		int bufferLength = (domainName == null ? 0 : domainName.length()) + 1;
		
		if (bufferLength > 1) {
			bufferLength = bufferLength + 1;
		}
		
		byte[] buffer = (byte [])ArrayHelper.copyOf(new byte[0], new byte[bufferLength], false, true);
		
		String preparedDomainName = SBStrUtils.lowerCase(domainName);
		
		int[] stub = new int[]{0};
		byte[][] bufferRef = new byte[1][];
		ArrayHelper.initArray(bufferRef, 0);
		bufferRef[0] = buffer;
		SBDNSSECUtils.writeDomainName(preparedDomainName, bufferRef, stub);
		buffer = bufferRef[0];
		int saltLength = salt == null ? 0 : salt.length;
		
		// the first round hashes the encoded name, every further round the previous digest
		for (int i = 0; i <= iters; i++) {
			// The loop bound is inclusive, so iters = 0 still hashes once and iters = 2 gives
			// three SHA-1 rounds; after the first round the buffer holds the 20-byte digest.
			SBSHA.initializeSHA1(context);
			
			if (bufferLength > 0)
				SBSHA.hashSHA1(context, buffer,0,bufferLength);
			
			if (saltLength > 0)
				SBSHA.hashSHA1(context, salt,0,saltLength);
			
			SBSHA.finalizeSHA1(context).fpcDeepCopy(digest);
			
			buffer = SBBufferUtils.digestToByteArray160(digest);
			bufferLength = buffer == null ? 0 : buffer.length;
		}
		
		return buffer;
	}
	
	/**
	 * Combines two statuses by priority: 4 wins, then 1, then 2, otherwise 8. For example, (8, 2)
	 * gives 2 and (1, 4) gives 4.
	 */
	public static final byte muxStatus(byte status1, byte status2) {
		if ((status1 == 4) || (status2 == 4))
			return 4;
		else if ((status1 == 1) || (status2 == 1))
			return 1;
		else if ((status1 == 2) || (status2 == 2))
			return 2;
		else
			return 8;
	}
	
	/**
	 * A non-empty suffix is joined with a dot, so an encoding "abc" with suffix "example.com"
	 * becomes "abc.example.com"; a null or empty suffix returns the bare encoding.
	 */
	public static final String nsec3HashToDomainName(byte[] hash, String suffix, boolean base32) {
		String result = nsec3HashToString(hash, base32);
		
		if ((suffix != null) && (suffix.length() > 0)) {
			String[] resultRef = new String[1];
			ArrayHelper.initStringArray(resultRef, 0);
			resultRef[0] = result;
			String[] parts = new String[3];
			ArrayHelper.initStringArray(parts, 0);
			parts[0] = result;
			parts[1] = ".";
			parts[2] = suffix;
			ArrayHelper.concat(resultRef, parts);
			result = resultRef[0];
		}
		
		
		return result;
	}
	
	public static final String nsec3HashToString(byte[] hash, boolean base32) {
		String s = SBUtils.stringOfBytes(SBEncoding.base32EncodeBuffer(hash,true));
		// The base32 flag only chooses lowercase output; the encoding is base32 either way.
		return base32 ? SBStrUtils.lowerCase(s) : s;
	}
	
	/**
	 * Partitions around the element at index pivot, with comparer comparing two list positions.
	 * Because exchange can move that element, pivot follows it to its new index. The left part is
	 * sorted by recursion and the right part by looping with first moved up.
	 */
	public static final void quickSort(TElStringList stringList, int first, int last, TStringListComparer comparer) {
		while (true) {
			
			int pivot = (first + last) >>> 1;
			
			int index1 = first;
			
			int index2 = last;
			
			do {
				while (comparer.invoke(stringList, index1,pivot) < 0)
					index1 ++;
				while (comparer.invoke(stringList, index2,pivot) > 0)
					index2 --;
				if (index2 >= index1) {
					if (index2 != index1)
						stringList.exchange(index1,index2);
					
					if (index1 != pivot) {
						if (index2 == pivot)
							pivot = index1;
					}
					else
						pivot = index2;
					index1 ++;
					index2 --;
				}
			}
			while ((!(index2 < index1)));
			
			if (index2 > first)
				quickSort(stringList, first,index2,comparer);
			
			if (last > index1)
				first = index1;
			else
				return ;
		}
	}
	
	public static final void sortStringListInD4(TElStringList stringList, TStringListComparer comparer) {
		if (stringList.getCount() > 1)
			quickSort(stringList, 0,(stringList.getCount() - 1),comparer);
	}
	
	/**
	 * Maps 0 to 8, 42780 to 1, 42781 to 2 and 42782 to 4; every other value, negatives included,
	 * throws EElDNSSECError with the code in its message.
	 */
	public static final byte vCodeToStatus(int verificationCode) {
		if (verificationCode >= 0) {
			if (verificationCode == 0)
				return 8;
			
			if (verificationCode == 42780)
				return 1;
			
			if (verificationCode == 42781)
				return 2;
			
			if (verificationCode == 42782)
				return 4;
		}
		
		String s = SBStrUtils.format(SBDNSSECConsts.SDNSErrorInvalidVerificationCode, new Object[] {Integer.valueOf(verificationCode)});
		throw new EElDNSSECError(s);
	}
	
	public SBDNSSEC() {
		
		
	}
}
