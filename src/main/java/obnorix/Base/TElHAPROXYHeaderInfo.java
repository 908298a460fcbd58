/*
 * Parses a PROXY protocol header at the start of a byte buffer, in either the text form (version
 * 1) or the binary form (version 2). It stores the decoded command, protocol, address family,
 * addresses, ports and any leftover bytes from the address block. parse first clears every result
 * field, so no values from an earlier call survive. It returns the header length on success, 0
 * when the buffer is too short to decide, and -1 when the bytes are not a valid header.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElHAPROXYHeaderInfo extends TElCustomProxyHeaderInfo
{

	/**
	 * Version 1 sets this to 1. Version 2 takes it from the high nibble of the byte after the
	 * signature and requires it to be 2.
	 */
	protected byte FProtocolVersion;
	/**
	 * Only version 2 sets this, as the low nibble (0 or 1), and only command 1 leads to decoding
	 * of the address block.
	 */
	protected byte FCommand;
	protected byte FProtocolType;
	protected byte FAddressFamily;
	protected byte[] FDestAddress = SBUtils.emptyArray();
	protected int FDestPort;
	/**
	 * Bytes of the version 2 address block that are left after the decoded addresses, copied
	 * unchanged.
	 */
	protected byte[] FRawHeaderExtra = SBUtils.emptyArray();

	static
	{
		initTypedConsts();
	}

	public static TElHAPROXYHeaderInfo create(Class Self)
	{
		CreateInvoker invoker = new CreateInvoker();
		// The lookup targets create__fpcvirtualclassmethod__ with one Class parameter on Self; its
		// resolved method is copied into invoker, which then calls it, so the class passed in
		// decides which object is built.
		CreateInvoker lookup = new CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[]
		{
			Class.class
		});
		lookup.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElHAPROXYHeaderInfo create__fpcvirtualclassmethod__(Class Self)
	{
		return new TElHAPROXYHeaderInfo();
	}

	public static void initTypedConsts()
	{
		return;
	}

	public byte getAddressFamily()
	{
		return (byte)FAddressFamily;
	}

	public byte getCommand()
	{
		return (byte)FCommand;
	}

	public byte[] getDestinationAddress()
	{
		return FDestAddress;
	}

	public int getDestinationPort()
	{
		return FDestPort;
	}

	public byte getProtocolType()
	{
		return (byte)FProtocolType;
	}

	public byte getProtocolVersion()
	{
		return (byte)FProtocolVersion;
	}

	public byte[] getRawHeaderExtra()
	{
		return FRawHeaderExtra;
	}

	@Override
	public int parse(byte[] data)
	{
		int result = 0;
		short c = 0;
		FProtocolVersion = (byte)(0);
		FCommand = (byte)(0);
		FProtocolType = (byte)(0);
		FAddressFamily = (byte)(0);
		FDestPort = 0;
		FSourcePort = 0;
		// Each array field is wrapped in a one-slot holder so that releaseArrays can replace it,
		// and the slots are copied back into the fields.
		byte[][] destAddressRef = new byte[1][];
		ArrayHelper.initialize(destAddressRef, 0);
		destAddressRef[0] = FDestAddress;
		byte[][] sourceAddressRef = new byte[1][];
		ArrayHelper.initialize(sourceAddressRef, 0);
		sourceAddressRef[0] = FSourceAddress;
		byte[][] rawHeaderExtraRef = new byte[1][];
		ArrayHelper.initialize(rawHeaderExtraRef, 0);
		rawHeaderExtraRef[0] = FRawHeaderExtra;
		byte[][] completeRawHeaderRef = new byte[1][];
		ArrayHelper.initialize(completeRawHeaderRef, 0);
		completeRawHeaderRef[0] = FCompleteRawHeader;
		SBUtils.releaseArrays(destAddressRef, sourceAddressRef, rawHeaderExtraRef, completeRawHeaderRef);
		FDestAddress = destAddressRef[0];
		FSourceAddress = sourceAddressRef[0];
		FRawHeaderExtra = rawHeaderExtraRef[0];
		FCompleteRawHeader = completeRawHeaderRef[0];
		// Fewer than 15 bytes returns 0, not -1.
		if ((((data) != null ? (data).length : 0) < 15))
		{
			return result;
		}
		if (SBBufferUtils.compareContent(data, 0, (SBSocket.HAPROXY_HEADER_V1).length(), TByteArrayConst.assign_2(SBSocket.HAPROXY_HEADER_V1)))
		{
			FProtocolVersion = 1;
			int idx = (SBSocket.HAPROXY_HEADER_V1).length();
			int endIdx = idx;
			// look for the terminating CR LF
			while (true)
			{
				// Stops at the first CR LF, or when fewer than two bytes remain from endIdx; on a
				// match endIdx points at the CR.
				if (!(((data) != null ? (data).length : 0) > endIdx + 1) || ((data[endIdx] & 0xFF) == 13 && (data[endIdx + 1] & 0xFF) == 10))
					break;
				endIdx++;
			}
			// Without a terminating CR LF the header is incomplete and the result stays 0.
			if (((((data) != null ? (data).length : 0) > endIdx + 1) && ((data[endIdx] & 0xFF) == 13 && (data[endIdx + 1] & 0xFF) == 10)))
			{
				TByteArrayConst tmp;
				if (SBBufferUtils.compareContent(data, idx, (SBSocket.HAPROXY_PROTOCOL_TCP4).length(), TByteArrayConst.assign_2(SBSocket.HAPROXY_PROTOCOL_TCP4)))
				{
					FProtocolType = (byte)(1);
					FAddressFamily = (byte)(1);
					tmp = SBSocket.HAPROXY_PROTOCOL_TCP4;
				}
				else
				{
					if (SBBufferUtils.compareContent(data, idx, (SBSocket.HAPROXY_PROTOCOL_TCP6).length(), TByteArrayConst.assign_2(SBSocket.HAPROXY_PROTOCOL_TCP6)))
					{
						FProtocolType = (byte)(1);
						FAddressFamily = (byte)(2);
						tmp = SBSocket.HAPROXY_PROTOCOL_TCP6;
					}
					else
					{
						if (SBBufferUtils.compareContent(data, idx, (SBSocket.HAPROXY_PROTOCOL_UNKNOWN).length(), TByteArrayConst.assign_2(SBSocket.HAPROXY_PROTOCOL_UNKNOWN)))
						{
							FProtocolType = (byte)(0);
							FAddressFamily = (byte)(0);
							tmp = SBSocket.HAPROXY_PROTOCOL_UNKNOWN;
						}
						else
						{
							return -1;
						}
					}
				}
				idx += (tmp).length();
				// For the UNKNOWN token the rest of the line is skipped without parsing.
				if (((FProtocolType & 0x000000FF) != 0))
				{
					// only a space can delimit the fields
					if (!((idx < endIdx) && ((data[idx] & 0xFF) == 32)))
					{
						return -1;
					}
					idx++;
					int startIdx = idx;
					while (!((idx >= endIdx) || ((data[idx] & 0xFF) == 32)))
					{
						idx++;
					}
					// Reaching the line end before the next space means a field is missing.
					if (!(endIdx > idx))
					{
						return -1;
					}
					FSourceAddress = SBBufferUtils.cloneArray((data), startIdx, idx - startIdx);
					// destination IP address delimiter
					idx++;
					startIdx = idx;
					while (!((idx >= endIdx) || ((data[idx] & 0xFF) == 32)))
					{
						idx++;
					}
					if (!(endIdx > idx))
					{
						return -1;
					}
					FDestAddress = SBBufferUtils.cloneArray((data), startIdx, idx - startIdx);
					// source port delimiter
					idx++;
					int port = 0;
					while (true)
					{
						if (!(idx < endIdx))
							break;
						c = (short)(data[idx] & 0xFF);
						if (c == (byte)(32))
							break;
						if ((short)(c) < (short)(48) || (short)(c) > (short)(57))
							return -1;
						// Digits accumulate in decimal: "8080" gives 8, 80, 808, 8080.
						port = port * 10 + ((byte)(c) - (byte)(48));
						if (port > 65535)
						{
							// An oversized port moves idx to the line end, so the check below
							// returns -1.
							idx = endIdx;
							break;
						}
						idx++;
					}
					if (!(endIdx > idx))
					{
						return -1;
					}
					FSourcePort = port;
					idx++;
					port = 0;
					// The destination port runs up to the CR, and having no digits gives port 0.
					while (!(idx >= endIdx))
					{
						c = (short)(data[idx] & 0xFF);
						if (!((byte)(c) >= (byte)(48) && (byte)(c) <= (byte)(57)))
						{
							return -1;
						}
						port = port * 10 + ((byte)(c) - (byte)(48));
						if (port > 65535)
						{
							return -1;
						}
						idx++;
					}
					FDestPort = port;
				}
				// The result includes the CR LF, so it equals the number of bytes the header
				// occupies.
				idx = endIdx + 2;
				result = idx;
				FCompleteRawHeader = SBBufferUtils.cloneArray((data), 0, result);
			}
		}
		else
		{
			if (SBBufferUtils.compareContent(data, 0, (SBSocket.HAPROXY_HEADER_V2).length(), TByteArrayConst.assign_2(SBSocket.HAPROXY_HEADER_V2)))
			{
				int idx = (SBSocket.HAPROXY_HEADER_V2).length();
				c = (short)(data[idx] & 0xFF);
				FProtocolVersion = (byte)(0xFF & ((c & 0x000000FF & (byte)(240)) >>> 4));
				if (!(((FProtocolVersion & 0x000000FF) == 2)))
				{
					// only v2 is supported
					return -1;
				}
				FCommand = (byte)(c & (byte)(0x000000FF & (byte)(15)));
				c = (short)(data[idx + 1] & 0xFF);
				FAddressFamily = (byte)(0xFF & ((c & 0x000000FF & (byte)(240)) >>> 4));
				FProtocolType = (byte)((byte)(c) & (byte)(0x000000FF & (byte)(15)));
				// A command above 1, a family above 3 or a protocol above 2 is rejected.
				if (!((((FCommand & 0x000000FF) <= 1) && ((FAddressFamily & 0x000000FF) <= 3)) && ((FProtocolType & 0x000000FF) <= 2)))
				{
					return -1;
				}
				idx += 2;
				if (!((((data) != null ? (data).length : 0) > idx + 1)))
				{
					return result;
				}
				// The two-byte big-endian length counts only the bytes that follow it; a buffer
				// too short to hold them returns 0.
				int addrLen = SBBufferUtils.getWordFromByteArrayBE(data, idx) & 0x0000FFFF;
				idx += 2;
				if ((((data) != null ? (data).length : 0) < idx + addrLen))
				{
					return result;
				}
				int addrIdx = idx;
				if (((FCommand & 0x000000FF) == 1))
				{
					// Address block
					int family = (FAddressFamily & 0x000000FF);
					// A family is decoded only when the block is long enough: IPv4 needs 4+4+2+2 =
					// 12 bytes, IPv6 needs 16+16+2+2 = 36, and UNIX needs 108+108 = 216 with no
					// ports. Otherwise addrIdx stays at the start of the block.
					if (family == 1 && addrLen >= 12)
					{
						// IPv4
						FSourceAddress = SBBufferUtils.cloneArray((data), idx, 4);
						FDestAddress = SBBufferUtils.cloneArray((data), idx + 4, 4);
						FSourcePort = SBBufferUtils.getWordFromByteArrayBE(data, idx + 8) & 0x0000FFFF;
						FDestPort = SBBufferUtils.getWordFromByteArrayBE(data, idx + 10) & 0x0000FFFF;
						addrIdx = idx + 12;
					}
					else
					{
						if (family == 2 && addrLen >= 36)
						{
							// IPv6
							FSourceAddress = SBBufferUtils.cloneArray((data), idx, 16);
							FDestAddress = SBBufferUtils.cloneArray((data), idx + 16, 16);
							FSourcePort = SBBufferUtils.getWordFromByteArrayBE(data, idx + 32) & 0x0000FFFF;
							FDestPort = SBBufferUtils.getWordFromByteArrayBE(data, idx + 34) & 0x0000FFFF;
							addrIdx = idx + 36;
						}
						else
						{
							if (family == 3 && addrLen >= 216)
							{
								// UNIX
								FSourceAddress = SBBufferUtils.cloneArray((data), idx, 108);
								FDestAddress = SBBufferUtils.cloneArray((data), idx + 108, 108);
								addrIdx = idx + 216;
							}
						}
					}
				}
				// TLV Block
				if (((idx + addrLen) > addrIdx))
				{
					// Whatever follows the decoded addresses inside the block is kept; for command
					// 0 this is the whole block.
					FRawHeaderExtra = SBBufferUtils.cloneArray((data), addrIdx, (idx + addrLen) - addrIdx);
				}
				FCompleteRawHeader = SBBufferUtils.cloneArray((data), 0, idx + addrLen);
				// Example: with a signature of S bytes, idx is S+4 here, and an IPv4 block of
				// length 12 gives a result of S+16 with no extra bytes.
				result = idx + addrLen;
			}
			else
			{
				result = -1;
			}
		}
		return result;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRec)
		{
			super(methodRec);
		}

		public CreateInvoker(Object instance, String methodName, Class[] valueTypes)
		{
			super(instance, methodName, valueTypes);
		}

		public CreateInvoker()
		{
		}

		public final TElHAPROXYHeaderInfo invoke()
		{
			// Calls the resolved method with no arguments and casts its result.
			return ((TElHAPROXYHeaderInfo)invokeObjectFunc(new Object[0]));
		}
	}

}
