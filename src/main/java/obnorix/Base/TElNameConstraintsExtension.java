/*
 * Represents a certificate name-constraints extension as two lists of TElNameConstraint, permitted
 * and excluded subtrees, which this object creates and frees. setValue parses the ASN.1 value
 * through readGeneralSubtrees into those lists, and the count setters, clearList and the remove
 * methods edit them. areNamesAcceptable decides whether a subject distinguished name and optional
 * alternative names pass. Excluded subtrees are checked first and any hit rejects; permitted
 * subtrees are then enforced through isNamePermitted and isSubjectPermitted.
 * nameSubtreeCorresponds dispatches a single comparison to the e-mail, DNS, directory, URI or IP
 * matcher.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElNameConstraintsExtension extends TElCustomExtension
{
	protected ArrayList FPermittedList = new ArrayList();
	protected ArrayList FExcludedList = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees and removes entries from the tail of each list until both are empty; the lists
	 * themselves remain for reuse.
	 */
	public final void clearList()
	{
		while (FPermittedList.getCount() > 0)
		{
			Object[] tempVar = {((TElNameConstraint) ListEndAccessor.getItemFromEnd(FPermittedList, 1))};
			SBUtils.freeAndNil(tempVar);
			TElNameConstraint freed = (TElNameConstraint) tempVar[0];
			ListEndRemover.removeFromEnd(FPermittedList, 1);
		}
		while (FExcludedList.getCount() > 0)
		{
			Object[] tempVar = {((TElNameConstraint) ListEndAccessor.getItemFromEnd(FExcludedList, 1))};
			SBUtils.freeAndNil(tempVar);
			TElNameConstraint freed = (TElNameConstraint) tempVar[0];
			ListEndRemover.removeFromEnd(FExcludedList, 1);
		}
	}

	public final TElNameConstraint getPermittedSubtree(int idx)
	{
		return (TElNameConstraint) FPermittedList.getItem(idx);
	}

	public final int getPermittedCount()
	{
		return FPermittedList.getCount();
	}

	/**
	 * Grows the list by appending empty constraints, or shrinks it by detaching and freeing
	 * entries from the end, so entries below the new count keep their content. setExcludedCount
	 * behaves the same way for the other list.
	 */
	public final void setPermittedCount(int value)
	{
		if (FPermittedList.getCount() <= value)
		{
			while (FPermittedList.getCount() < value)
			{
				FPermittedList.add_2(new TElNameConstraint());
			}
		}
		else
		{
			while (FPermittedList.getCount() > value)
			{
				{
					Object[] tempVar = {((TElNameConstraint) ListEndAccessor.getItemFromEnd(FPermittedList, 1))};
					ListEndRemover.removeFromEnd(FPermittedList, 1);
					SBUtils.freeAndNil(tempVar);
					TElNameConstraint freed = (TElNameConstraint) tempVar[0];
				}
			}
		}
	}

	public final TElNameConstraint getExcludedSubtree(int idx)
	{
		return (TElNameConstraint) FExcludedList.getItem(idx);
	}

	public final int getExcludedCount()
	{
		return FExcludedList.getCount();
	}

	public final void setExcludedCount(int value)
	{
		if (FExcludedList.getCount() <= value)
		{
			while (FExcludedList.getCount() < value)
			{
				FExcludedList.add_2(new TElNameConstraint());
			}
		}
		else
		{
			while (FExcludedList.getCount() > value)
			{
				{
					Object[] tempVar = {((TElNameConstraint) ListEndAccessor.getItemFromEnd(FExcludedList, 1))};
					ListEndRemover.removeFromEnd(FExcludedList, 1);
					SBUtils.freeAndNil(tempVar);
					TElNameConstraint freed = (TElNameConstraint) tempVar[0];
				}
			}
		}
	}

	public final boolean eMailAddressCorresponds(String restriction, String eMailAddress)
	{
		boolean result;
		String restrict, domain;
		int P;
		restrict = restriction;
		domain = eMailAddress;
		// a restriction without a local part constrains the domain only
		if (SBStrUtils.stringIndexOf(restrict, '@') < 1)
		{
			P = SBStrUtils.stringIndexOf(eMailAddress, '@');
			if ((P < 1))
			{
				result = false; // invalid e-mail address
				return result;
			}
			domain = SBStrUtils.stringSubstring(eMailAddress, P + 1);
			if (SBStrUtils.stringStartsWith(restrict, "."))
			{
				result = SBStrUtils.stringEndsWith(domain, restrict, true);
				return result;
			}
		}
		result = SBStrUtils.stringEquals(restrict, domain, true);
		return result;
	}

	public final boolean dnsNameCorresponds(String constrain, String name)
	{
		boolean result;
		String tail;
		String[] tempVar = new String[1];
		ArrayHelper.initialize(tempVar, 0);
		tempVar[0] = "";
		ArrayHelper.concat(".", constrain, tempVar);
		tail = tempVar[0];
		result = SBStrUtils.stringEquals(constrain, name) || SBStrUtils.stringEndsWith(name, tail, true);
		return result;
	}

	/**
	 * Only the host part of the parsed URI is compared. A constraint without a leading dot must
	 * equal the host; one with a dot must be its suffix, so ".example.com" matches host
	 * "a.example.com" but not "example.com".
	 */
	public final boolean uriCorresponds(String constraint, String name) {
		boolean result;
		String protocol, host, path, query, fragment;
		String username, password;
		short port;
		host = "";
		try 
		{
			String[] tempVar = new String[1];
			ArrayHelper.initialize(tempVar, 0);
			tempVar[0] = "";
			String[] tempVar2 = new String[1];
			ArrayHelper.initialize(tempVar2, 0);
			tempVar2[0] = "";
			String[] tempVar3 = new String[1];
			ArrayHelper.initialize(tempVar3, 0);
			tempVar3[0] = "";
			String[] tempVar4 = new String[1];
			ArrayHelper.initialize(tempVar4, 0);
			tempVar4[0] = "";
			short[] tempVar5 = new short[]{0};
			String[] tempVar6 = new String[1];
			ArrayHelper.initialize(tempVar6, 0);
			tempVar6[0] = "";
			String[] tempVar7 = new String[1];
			ArrayHelper.initialize(tempVar7, 0);
			tempVar7[0] = "";
			String[] tempVar8 = new String[1];
			ArrayHelper.initialize(tempVar8, 0);
			tempVar8[0] = "";
			SBStrUtils.parseURL(name, false, tempVar, tempVar2, tempVar3, tempVar4, tempVar5, tempVar6, tempVar7, tempVar8);
			protocol = tempVar[0];
			username = tempVar2[0];
			password = tempVar3[0];
			host = tempVar4[0];
			port = tempVar5[0];
			path = tempVar6[0];
			query = tempVar7[0];
			fragment = tempVar8[0];
		}
		catch (java.lang.Exception __exception__)
		{
			// When parsing fails and the handler does not ask for a rethrow, host keeps its empty
			// initial value and the comparisons below run on it.
			if (SBBaseClasses.defaultExceptionHandler(__exception__, ""))
			{
				throw __exception__;
			}
		}
		if (!SBStrUtils.stringStartsWith(constraint, "."))
		{
			result = SBStrUtils.stringEquals(constraint, host, true);
			return result;
		}
		result = SBStrUtils.stringEndsWith(host, constraint, true);
		return result;
	}

	public final boolean directoryNameCorresponds(TElRelativeDistinguishedName constraint, TElRelativeDistinguishedName name)
	{
		return SBRDN.nonstrictCompareRDN(constraint, name);
	}

	/**
	 * A constraint is an address followed by a mask of the same size: 8 bytes against a 4-byte
	 * IPv4 address, or 32 bytes against a 16-byte IPv6 address. Any other size combination, or
	 * null, returns false.
	 */
	public final boolean ipAddressCorresponds(byte[] constraint, byte[] address)
	{
		boolean result;
		byte[] mask;
		byte[] addr;
		int i;
		result = false;
		if (!((constraint != null) && (constraint.length == 8) && (address != null) && (address.length == 4)))
		{
			if ((constraint != null) && (constraint.length == 32) && (address != null) && (address.length == 16))
			{
				mask = SBBufferUtils.cloneArray(constraint, 16, 16);
				addr = SBBufferUtils.cloneArray(constraint, 0, 16);
			}
			else
			{
				return result;
			}
		}
		else
		{
			mask = SBBufferUtils.cloneArray(constraint, 4, 4);
			addr = SBBufferUtils.cloneArray(constraint, 0, 4);
		}
		{
			int stop = ((addr != null) ? (addr.length) : 0) - 1;
			if (stop >= 0) {
				int i1 = -1;
				do {
					i1++;
					if ((addr[i1] & 0x000000FF & mask[i1] & 0x000000FF) != (address[i1] & 0x000000FF & mask[i1] & 0x000000FF))
					{
						return result;
					}
				} while (!(i1 == stop));
			}
		}
		result = true;
		return result;
	}

	/**
	 * Names of different types never match. For equal types, ordinals 0, 1, 2, 4 and 5 go to the
	 * e-mail, DNS, directory, URI and IP matchers, and every other type returns false.
	 */
	public final boolean nameSubtreeCorresponds(TElGeneralName constraint, TElGeneralName name)
	{
		if (name.getNameType().fpcOrdinal() == constraint.getNameType().fpcOrdinal())
		{
			if (constraint.getNameType().fpcOrdinal() == 0)
			{
				return eMailAddressCorresponds(constraint.getRFC822Name(), name.FRFC822Name);
			}
			else if (constraint.getNameType().fpcOrdinal() == 1)
			{
				return dnsNameCorresponds(constraint.FDNSName, name.getDNSName());
			}
			else if (constraint.getNameType().fpcOrdinal() == 2)
			{
				return directoryNameCorresponds(constraint.FDirectoryName, name.FDirectoryName);
			}
			else if (constraint.getNameType().fpcOrdinal() == 4)
			{
				return uriCorresponds(constraint.FUniformResourceIdentifier, name.getUniformResourceIdentifier());
			}
			else if (constraint.getNameType().fpcOrdinal() == 5)
			{
				return ipAddressCorresponds(constraint.getIpAddressBytes(), name.getIpAddressBytes());
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns true only when no excluded subtree matches and, if any permitted subtree exists, the
	 * names also pass the permitted checks; with no subtrees at all the result is true.
	 */
	public final boolean areNamesAcceptable(TElRelativeDistinguishedName subject, TElGeneralNames sans)
	{
		boolean result;
		result = false;
		// Without alternative names, exclusions are tested only against the subject: its e-mail
		// attributes against e-mail subtrees, and the whole subject against directory subtrees.
		if (sans == null)
		{
			result = true;
			{
				int stop = (getExcludedCount() - 1);
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						// result is reset for each excluded subtree, and the outer loop stops at
						// the first subtree that sets it false.
						result = true;
						{
							int stop2 = subject.getCount() - 1;
							if (stop2 >= 0) {
								int i2 = -1;
								do {
									i2++;
									if ((getExcludedSubtree(i).FBase.getNameType().fpcOrdinal() == 0) && (SBBufferUtils.compareContent(subject.getOID(i2), SBConstants.SB_CERT_OID_EMAIL)) && (eMailAddressCorresponds(getExcludedSubtree(i).FBase.FRFC822Name, SBRDN.getRDNStringValue(subject, i2))))
									{
										result = false;
										break;
									}
								} while (!(i2 == stop2));
							}
						}
						if (result)
						{
							if (getExcludedSubtree(i).FBase.getNameType().fpcOrdinal() == 2)
							{
								result = !directoryNameCorresponds(getExcludedSubtree(i).FBase.getDirectoryName(), subject);
							}
						}
					} while (!(result == false || i == stop));
				}
			}
			if (result)
			{
				if (getPermittedCount() > 0)
				{
					result = isSubjectPermitted(subject, true);
				}
			}
		}
		else
		{
			// With alternative names, each excluded subtree is tested against every alternative
			// name and, for directory subtrees, against the subject as well.
			result = true;
			{
				int stop = (getExcludedCount() - 1);
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						result = true;
						{
							int stop2 = sans.getCount() - 1;
							if (stop2 >= 0) {
								int i2 = -1;
								do {
									i2++;
									if (nameSubtreeCorresponds(getExcludedSubtree(i).FBase, sans.getName(i2)))
									{
										result = false;
										break;
									}
								} while (!(i2 == stop2));
							}
						}
						if (result)
						{
							if (getExcludedSubtree(i).FBase.getNameType().fpcOrdinal() == 2)
							{
								result = !directoryNameCorresponds(getExcludedSubtree(i).FBase.getDirectoryName(), subject);
							}
						}
					} while (!(result == false || i == stop));
				}
			}
			if (result)
			{
				if (getPermittedCount() > 0)
				{
					// Every alternative name must be permitted, stopping at the first refusal; the
					// subject is then checked against directory subtrees only, without its e-mail
					// attributes.
					int stop2 = sans.getCount() - 1;
					if (stop2 >= 0) {
						int i2 = -1;
						do {
							i2++;
							result = isNamePermitted(sans.getName(i2));
						} while (!(result == false || i2 == stop2));
					}
					if (result)
					{
						result = isSubjectPermitted(subject, false);
					}
				}
			}
		}
		return result;
	}

	// a name is permitted if no permitted subtree has its type, or one of those subtrees contains it
	private boolean isNamePermitted(TElGeneralName name)
	{
		// For example, with only DNS subtrees permitted, an IP address name is accepted because no
		// subtree shares its type.
		boolean constrained = false;
		for (int i = 0; i < getPermittedCount(); i++)
		{
			TElGeneralName base = getPermittedSubtree(i).FBase;
			if (base.getNameType().fpcOrdinal() == name.getNameType().fpcOrdinal())
			{
				constrained = true;
				if (nameSubtreeCorresponds(base, name))
				{
					return true;
				}
			}
		}
		return !constrained;
	}

	/**
	 * A null or empty subject is accepted. If any permitted directory subtree exists, the subject
	 * must match at least one of them. With checkEMail, each e-mail attribute must also match at
	 * least one permitted e-mail subtree whenever such subtrees exist.
	 */
	private boolean isSubjectPermitted(TElRelativeDistinguishedName subject, boolean checkEMail)
	{
		if ((subject == null) || (subject.getCount() == 0))
		{
			return true;
		}
		boolean dirConstrained = false;
		boolean dirMatched = false;
		for (int i = 0; i < getPermittedCount(); i++)
		{
			TElGeneralName base = getPermittedSubtree(i).FBase;
			if (base.getNameType().fpcOrdinal() == 2)
			{
				dirConstrained = true;
				if (!dirMatched && directoryNameCorresponds(base.getDirectoryName(), subject))
				{
					dirMatched = true;
				}
			}
		}
		if (dirConstrained && !dirMatched)
		{
			return false;
		}
		if (!checkEMail)
		{
			return true;
		}
		for (int i2 = 0; i2 < subject.getCount(); i2++)
		{
			if (SBBufferUtils.compareContent(subject.getOID(i2), SBConstants.SB_CERT_OID_EMAIL))
			{
				String value = SBRDN.getRDNStringValue(subject, i2);
				boolean constrained = false;
				boolean matched = false;
				for (int i = 0; i < getPermittedCount(); i++)
				{
					TElGeneralName base = getPermittedSubtree(i).FBase;
					if (base.getNameType().fpcOrdinal() == 0)
					{
						constrained = true;
						if (eMailAddressCorresponds(base.FRFC822Name, value))
						{
							matched = true;
							break;
						}
					}
				}
				if (constrained && !matched)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Frees the constraint at index before removing it from the list; removeExcluded does the same
	 * for the excluded list.
	 */
	public final void removePermitted(int index)
	{
		{
			Object[] tempVar = {((TElNameConstraint) FPermittedList.getItem(index))};
			SBUtils.freeAndNil(tempVar);
			TElNameConstraint freed = (TElNameConstraint) tempVar[0];
			FPermittedList.removeAt(index);
		}
	}

	public final void removeExcluded(int index)
	{
		{
			Object[] tempVar = {((TElNameConstraint) FExcludedList.getItem(index))};
			SBUtils.freeAndNil(tempVar);
			TElNameConstraint freed = (TElNameConstraint) tempVar[0];
			FExcludedList.removeAt(index);
		}
	}

	@Override
	public void Destroy()
	{
		// Entries are freed before the lists that hold them.
		clearList();
		Object[] tempVar = {FPermittedList};
		SBUtils.freeAndNil(tempVar);
		FPermittedList = (ArrayList) tempVar[0];
		Object[] tempVar2 = {FExcludedList};
		SBUtils.freeAndNil(tempVar2);
		FExcludedList = (ArrayList) tempVar2[0];
		super.Destroy();
	}

	/**
	 * Always reports the name-constraints OID from SBX509Ext, and setOID below ignores its
	 * argument, so the identifier cannot be changed.
	 */
	@Override
	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS);
	}

	@Override
	public void setOID(byte[] value)
	{
	}

	/**
	 * Each element of tag must be a SEQUENCE (tag byte 0x30) and becomes a new TElNameConstraint.
	 * Its base is read from the first field, followed by an optional [0] primitive minimum, which
	 * defaults to 0, and an optional [1] maximum, which is left at 0 when absent.
	 */
	public static final void readGeneralSubtrees(NameConstraintsContext __context, TElASN1ConstrainedTag tag, ArrayList list) {
		int i;
		{
			int stop = (tag.getCount() - 1);
			if (stop >= 0) {
				i = -1;
				do {
					i++;
					if (!(tag.getField(i).checkType((byte) (0x20 | 0x10), true)))
					{
						// If raiseInvalidExtensionError returns rather than throwing, the bad
						// element is skipped and the next one is read.
						__context.owner.raiseInvalidExtensionError();
						continue;
					}
					int idx = list.add_2(new TElNameConstraint());
					TElASN1ConstrainedTag subtree = (TElASN1ConstrainedTag) tag.getField(i);
					// An empty subtree sequence still leaves an entry in the list, with a base
					// that loadFromTag never filled.
					if (subtree.getCount() > 0)
					{
						{
							((TElNameConstraint) list.getItem(idx)).FBase.loadFromTag(subtree.getField(0));
						}
						int subtreeElement = 1;
						if (subtree.getCount() > subtreeElement && (subtree.getField(subtreeElement).checkType((byte) (0x80 | 0x0), false)))
						{
							((TElNameConstraint) list.getItem(idx)).FMinimum = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) subtree.getField(subtreeElement));
							subtreeElement++;
						}
						else
						{
							((TElNameConstraint) list.getItem(idx)).FMinimum = 0;
						}
						if (subtree.getCount() > subtreeElement && (subtree.getField(subtreeElement).checkType((byte) (0x80 | 0x01), false)))
						{
							((TElNameConstraint) list.getItem(idx)).FMaximum = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) subtree.getField(subtreeElement));
						}
					}
				} while (!(i == stop));
			}
		}
	}

	/**
	 * Expects exactly one top-level SEQUENCE holding an optional [0] of permitted subtrees
	 * followed by an optional [1] of excluded subtrees; a [0] placed after a [1] is not read. The
	 * parsed tree is freed in the finally block on every path, including the early return.
	 */
	@Override
	public void setValue(byte[] value)
	{
		TElASN1ConstrainedTag rootTag;
		int tagIndex;
		NameConstraintsContext __context = new NameConstraintsContext();
		__context.owner = this;
		super.setValue(value);
		rootTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if ((!rootTag.loadFromBuffer(value)) || (rootTag.getCount() != 1) || !(rootTag.getField(0).checkType((byte) (0x20 | 0x10), true)))
			{
				__context.owner.raiseInvalidExtensionError();
				return;
			}
			TElASN1ConstrainedTag nameConstraints = (TElASN1ConstrainedTag) rootTag.getField(0);
			tagIndex = 0;
			if (nameConstraints.getCount() > tagIndex && (nameConstraints.getField(tagIndex).checkType((byte) (0xA0 | 0x0), true)))
			{
				readGeneralSubtrees(__context, (TElASN1ConstrainedTag) nameConstraints.getField(tagIndex), __context.owner.FPermittedList);
				tagIndex++;
			}
			if (nameConstraints.getCount() > tagIndex && (nameConstraints.getField(tagIndex).checkType((byte) (0xA0 | 0x01), true)))
			{
				readGeneralSubtrees(__context, (TElASN1ConstrainedTag) nameConstraints.getField(tagIndex), __context.owner.FExcludedList);
				tagIndex++;
			}
		}
		finally
		{
			Object[] tempVar = {rootTag};
			SBUtils.freeAndNil(tempVar);
			rootTag = (TElASN1ConstrainedTag) tempVar[0];
		}
	}

	@Override
	public void clear()
	{
		clearList();
	}

	public TElNameConstraintsExtension()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
