/*
 * Holds one LDAP message as an ASN.1 tree rooted at FRootTag, either built for sending or parsed
 * from received bytes. The two-argument constructor makes FRootTag itself a SEQUENCE (tag 0x30)
 * whose first field is the message ID as an INTEGER; subclasses then append the operation element
 * and set FOpTag. loadFromBuffer parses bytes into FRootTag and calls doLoad. doLoad expects that
 * SEQUENCE as FRootTag's only child and takes the ID and the operation tag from it. saveToBuffer
 * serializes FRootTag back to bytes.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElLDAPMessage extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected int FMessageID;

	protected int FCode;

	/**
	 * Root of the ASN.1 tree, owned by this message and released in Destroy.
	 */
	protected TElASN1ConstrainedTag FRootTag;

	/**
	 * Operation element, the second field of the message SEQUENCE; it lives inside FRootTag's tree
	 * and is not freed separately.
	 */
	protected TElASN1CustomTag FOpTag;

	public TElLDAPMessage()
	{
		try
		{
			FMessageID = 0;
			// -1 means no operation code is known until a subclass or doLoad sets one.
			FCode = -1;
			FRootTag = TElASN1ConstrainedTag.createInstance();
		}
		catch (Exception e)
		{
			// If the default handler does not take the exception, it is wrapped as client error 81
			// carrying its message; otherwise the original is rethrown. The other constructors and
			// methods in these classes use the same pattern.
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
			}
			throw e;
		}
	}

	public TElLDAPMessage(int AMesID, int ACode)
	{
		try
		{
			FRootTag = TElASN1ConstrainedTag.createInstance();
			// 48 is 0x30, the SEQUENCE tag; the message ID goes in as its first field with INTEGER
			// tag 2.
			FRootTag.setTagId((byte)48);
			TElASN1SimpleTag tmp = (TElASN1SimpleTag)FRootTag.getField(FRootTag.
					addField(false));
			tmp.setTagId((byte)2);
			SBASN1Tree.asn1WriteInteger(tmp, AMesID);
			FMessageID = AMesID;
			// ACode is only recorded here; the subclass must add an operation element whose tag
			// matches it.
			FCode = ACode;
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
			}
			throw e;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{}

	@Override
	public void Destroy()
	{
		{
			Object[] holder = {FRootTag};
			SBUtils.freeAndNil(holder);
			FRootTag = (TElASN1ConstrainedTag)holder[0];
		}
		super.Destroy();
	}

	public final void doLoad()
	{
		try
		{
			// The parsed tree must hold exactly one SEQUENCE, with two or three fields; a third
			// field is accepted but not read.
			if (FRootTag.getCount() != 1 || !FRootTag.getField(0).checkType((
					byte)48, true))
			{
				throw new EElLDAPSClientError(82, "Wrong message content");
			}
			TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag)FRootTag.getField((
					int)(0));
			if (tag.getCount() < 2 || tag.getCount() > 3)
			{
				throw new EElLDAPSClientError(82, "Wrong message content");
			}
			TElASN1SimpleTag mid = (TElASN1SimpleTag)tag.getField(0);
			TElASN1CustomTag mop = tag.getField(1);
			FOpTag = mop;
			if (mid == null || mop == null)
			{
				throw new EElLDAPSClientError(82, "Wrong message content");
			}
			FMessageID = SBASN1Tree.asn1ReadInteger(mid);
			// The mask turns the signed tag byte into 0..255: tag byte -93 (0xA3) gives 163, while
			// 104 stays 104.
			FCode = (FOpTag.getTagId() & 0xff);
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
			}
			throw e;
		}
	}

	public int getCode()
	{
		return FCode;
	}

	public int getID()
	{
		return FMessageID;
	}

	public final void loadFromBuffer(byte[][] buffer, int pos, int size)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Tracing is written only when a dumper is installed and its level ordinal is nonzero.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
					"",
					"LDAP",
					"SBLDAPSCore",
					"TElLDAPMessage", "LoadFromBuffer",
					"Buf:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,
					"",
					"LDAP",
					"SBLDAPSCore",
					"TElLDAPMessage", "LoadFromBuffer",
					buffer[0], pos, size);
		}
		// Parsing must succeed before doLoad inspects the tree; otherwise error 82 is raised.
		if (!FRootTag.loadFromBuffer(buffer[0], pos, size))
		{
			throw new EElLDAPSClientError(82, "Wrong message content");
		}
		doLoad();
	}

	public final void saveToBuffer(byte[][] buffer, int pos, int[] size)
	{
		try
		{
			byte[][] buffer1 = new byte[1][];
			ArrayHelper.initialize(buffer1, 0);
			buffer1[0] = buffer[0];
			int[] size1 = {size[0]};
			// size[0] goes in and comes back updated, and the buffer reference may be replaced, so
			// both are copied back to the caller's holders.
			FRootTag.saveToBuffer(buffer1, pos, size1);
			buffer[0] = buffer1[0];
			size[0] = size1[0];
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
			}
			throw e;
		}
	}
}
