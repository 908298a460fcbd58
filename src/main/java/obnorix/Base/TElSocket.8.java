package obnorix.Base;

import java.net.InetAddress;
import runtime.ArrayHelper;

public class TElSocket extends TSBBaseObject {

  protected String FAddress;
  protected int FPort;

  protected int FSocksAuthentication;

  protected TElDNSSettings FDNS;

  protected String FSocksServer;
  protected int FSocksPort;
  protected int FSocksVersion;
  protected String FSocksUserCode;
  protected String FSocksPassword;
  protected boolean FSocksResolveAddress;
  protected boolean FSocksUseIPv6;

  // Connects to FAddress:FPort through the SOCKS proxy at FSocksServer:FSocksPort.
  // FSocksVersion 1 selects SOCKS 5, any other value SOCKS 4/4a. Returns 0 on success.
  public final int socksConnect(int timeout) {
    try {
      byte[] req = new byte[0];
      int Result;
      InetAddress addr;
      byte[] AddrStr = new byte[0];
      byte[] buf = new byte[0];
      boolean b;
      int l;
      int i;
      int i1;
      String S;
      int dt;

      try {

        buf = SBUtils.bytesOfString(FAddress);
        String svAddress = FAddress;
        i = FPort & 0xffff;
        // The proxy is reached through the ordinary connect path by temporarily swapping in its
        // address and port. The finally restores the target so the handshake and callers still see
        // it.
        FAddress = FSocksServer;
        FPort = (int) FSocksPort;
        try {
          Result = asyncConnect(timeout);
        } finally {
          FAddress = SBUtils.stringOfBytes(buf);
          FPort = i;
        }

        if (getState() == 4)
        {
          // One 1024-byte buffer holds every request and receives every reply, so each step
          // overwrites the previous one. 1024 is also the reply limit passed to socksSendReceive.
          req = (byte[]) ArrayHelper.resize(req, new byte[1024], false, true);
          // Preset to a nonzero error so every early break handshake returns failure and lets the
          // finally close the proxy connection. Only a granted reply replaces it.
          Result = 96264;
          try {
            handshake:
            {
              if (FSocksVersion != 1) {
                req[0] = 4;
                req[1] = 1;
                // The port is big-endian: 8080 (0x1F90) gives 0x1F, then 0x90.
                req[2] = (byte) (i >>> 8 & 0xff & 0xff);
                req[3] = (byte) (i & 0xff & 0xffff & 0xff);
                int userLen;
                if (FSocksUserCode == null) {
                  userLen = 0;
                } else {
                  userLen = FSocksUserCode.length();
                }
                if (userLen > 0) {
                  SBUtils
                          .sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, req, 8, userLen);
                }
                // i1 is the request length: 8 header bytes, the user id and its zero byte. A user
                // "bob" gives 12.
                i1 = userLen + 8 + 1;
                req[i1 - 1] = 0;
                addr = null;
                try {
                  // A lookup failure goes to the default handler. Unless that rethrows, addr stays
                  // null and the address is resolved below.
                  addr = InetAddress.getByName(SBUtils.stringOfBytes(buf));
                } catch (Exception localException) {
                  if (SBBaseClasses.defaultExceptionHandler(localException))
                    throw localException;
                }
                if (addr != null) {
                  byte[][] tempVar = new byte[1][];
                  ArrayHelper.initJagged(tempVar, 0);
                  tempVar[0] = req;
                  SBUtils.placeIntToByteArray(tempVar, 4, SBSocket.addressToInt(addr));
                  req = tempVar[0];
                } else {
                  if (!FSocksResolveAddress) {
                    FDNS.setSocketTimeout(timeout);
                    InetAddress ip = FDNS
                            .resolveHostName(SBUtils.stringOfBytes(buf), false);
                    if (ip == null) {
                      break handshake;
                    }
                    byte[][] tempVar2 = new byte[1][];
                    ArrayHelper.initJagged(tempVar2, 0);
                    tempVar2[0] = req;
                    SBUtils.placeIntToByteArray(tempVar2, 4, SBSocket.addressToInt(ip));
                    req = tempVar2[0];
                  } else {
                    // SOCKS 4a: the proxy resolves the host name appended after the user id
                    l = 0;
                    if (buf != null) {
                      l = buf.length;
                    }
                    byte[][] tempVar3 = new byte[1][];
                    ArrayHelper.initJagged(tempVar3, 0);
                    tempVar3[0] = req;
                    SBUtils.placeIntToByteArray(tempVar3, 4, -16777216);
                    req = tempVar3[0];
                    SBUtils.sbMove(buf, 0, req, i1, l);
                    // The name goes right after the user id's zero byte and gets its own zero
                    // byte. i1 stays the total length to send.
                    i1 = i1 + l + 1;
                    req[i1 - 1] = 0;
                  }
                }
                byte[][] tempVar4 = new byte[1][];
                ArrayHelper.initJagged(tempVar4, 0);
                tempVar4[0] = req;
                int[] tempVar5 = new int[1];
                byte[][] tempVar6 = new byte[1][];
                ArrayHelper.initJagged(tempVar6, 0);
                tempVar6[0] = req;
                int[] tempVar7 = new int[1];
                b = socksSendReceive(timeout, tempVar4, i1, tempVar5, tempVar6, 1024,
                        tempVar7, false);
                req = tempVar4[0];
                req = tempVar6[0];
                l = tempVar7[0];
                // Byte 1 of a SOCKS 4 reply is 90 when the request is granted.
                if ((!b) || ((req[1] & 0xff & 0xff) != 90)) {
                  break handshake;
                }
                Result = 0;
                // A SOCKS 4 reply is 8 bytes. Anything read beyond that in the same receive is
                // passed to returnData so it is not lost.
                if (l > 8) {
                  returnData(req, 8, l - 8);
                }
                break handshake;
              }

              addr = null;
              i1 = 4;
              // Only 0 and 1 build a greeting. With 0 the first 3 bytes are sent, with 1 all 4.
              if (FSocksAuthentication >= 0) {
                if (FSocksAuthentication == 0) {
                  byte[][] tempVar8 = new byte[1][];
                  ArrayHelper.initJagged(tempVar8, 0);
                  tempVar8[0] = req;
                  SBUtils.placeIntToByteArray(tempVar8, 0, 261);
                  req = tempVar8[0];
                  i1 = 3;
                } else {
                  if (FSocksAuthentication == 1) {
                    byte[][] tempVar9 = new byte[1][];
                    ArrayHelper.initJagged(tempVar9, 0);
                    tempVar9[0] = req;
                    SBUtils.placeIntToByteArray(tempVar9, 0, 33554949);
                    req = tempVar9[0];
                  }
                }
              }
              byte[][] tempVar10 = new byte[1][];
              ArrayHelper.initJagged(tempVar10, 0);
              tempVar10[0] = req;
              int[] tempVar11 = new int[1];
              byte[][] tempVar12 = new byte[1][];
              ArrayHelper.initJagged(tempVar12, 0);
              tempVar12[0] = req;
              int[] tempVar13 = new int[1];
              b = socksSendReceive(timeout, tempVar10, i1, tempVar11, tempVar12, 1024,
                      tempVar13, false);
              req = tempVar10[0];
              req = tempVar12[0];
              if (!b) {
                break handshake;
              }
              // Method 255 from a version-5 proxy means none of the offered methods is acceptable.
              if (((req[0] & 0xff & 0xff) == 5) && ((req[1] & 0xff & 0xff) == 255)) {
                break handshake;
              }
              // Username/password authentication requested by the proxy
              if (((req[0] & 0xff & 0xff) == 5) && ((req[1] & 0xff & 0xff) == 2)) {
                int userLen;
                if (FSocksUserCode == null) {
                  userLen = 0;
                } else {
                  userLen = FSocksUserCode.length();
                }
                req[0] = 1;
                // The subnegotiation is version 1, then one length byte and the bytes for the user
                // and for the password. The format therefore allows at most 255 for each.
                req[1] = (byte) (userLen & 0xff);
                if (userLen > 0) {
                  SBUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, req, 2, userLen);
                }
                S = FSocksPassword;
                if (S == null) {
                  dt = 0;
                } else {
                  dt = (int) S.length();
                }
                req[userLen + 2] = (byte) (dt & 0xff);
                if (dt > 0) {
                  SBUtils.sbMove(SBUtils.getBytesStr(FSocksPassword), 0, req, userLen + 3,
                          dt);
                }
                // For a 3-character user and a 5-character password this is 11.
                i1 = dt + userLen + 3;
                byte[][] tempVar14 = new byte[1][];
                ArrayHelper.initJagged(tempVar14, 0);
                tempVar14[0] = req;
                int[] tempVar15 = new int[1];
                byte[][] tempVar16 = new byte[1][];
                ArrayHelper.initJagged(tempVar16, 0);
                tempVar16[0] = req;
                int[] tempVar17 = new int[1];
                b = socksSendReceive(timeout, tempVar14, i1, tempVar15, tempVar16, 1024,
                        tempVar17, false);
                req = tempVar14[0];
                req = tempVar16[0];
                // Status byte 0 means the credentials were accepted.
                if ((!b) || ((req[1] & 0xff & 0xff) != 0)) {
                  break handshake;
                }
              }
              try {
                addr = InetAddress.getByName(SBUtils.stringOfBytes(buf));
              } catch (Exception localException6) {
                if (SBBaseClasses.defaultExceptionHandler(localException6))
                  throw localException6;
              }
              i1 = 20;
              if (addr != null) {
                AddrStr = SBUtils.jByteArrayToByteArray(addr.getAddress());
                SBUtils.sbMove(AddrStr, 0, req, 4, (AddrStr == null) ? 0 : AddrStr.length);
                // An IPv4 address fills bytes 4..7, so the port starts at 8. An IPv6 address fills
                // 4..19, so the port starts at 20.
                i1 = !SBSocket.isIPv6Address(addr) ? 8 : 20;

                req[2] = 0;
                if (!SBSocket.isIPv6Address(addr)) {
                  req[3] = 1;
                } else {
                  req[3] = 4;
                }
              } else if (!FSocksResolveAddress) {
                try {
                  FDNS.setSocketTimeout(timeout);
                  S = SBUtils.stringOfBytes(buf);
                  addr = FDNS.resolveHostName(S, FSocksUseIPv6);
                  AddrStr = SBUtils.jByteArrayToByteArray(addr.getAddress());
                  SBUtils.sbMove(AddrStr, 0, req, 4, (AddrStr == null) ? 0 : AddrStr.length);
                  if (!SBSocket.isIPv6Address(addr)) {
                    i1 = 8;
                    S = svAddress;
                  } else {
                    S = svAddress;
                  }
                  // Records the original host name together with the address actually used.
                  setDestination(S, addr);
                } catch (Exception localException7) {
                  if (SBBaseClasses.defaultExceptionHandler(localException7))
                    throw localException7;
                  break handshake;
                }

                req[2] = 0;
                if (!SBSocket.isIPv6Address(addr)) {
                  req[3] = 1;
                } else {
                  req[3] = 4;
                }
              } else {
                l = 0;
                if (buf != null) {
                  l = buf.length;
                }
                SBUtils.sbMove(buf, 0, req, 5, l);
                req[4] = (byte) (l & 0xff);

                req[2] = 0;
                req[3] = 3;
                // The port follows the name. For an 11-byte host name it sits at 16..17, and 18
                // bytes are sent.
                i1 = l + 5;

                // The proxy resolves the name, so the destination is recorded without an address.
                setDestination(FAddress);
              }
              // The connect request starts with version 5, command 1 (connect) and a reserved 0,
              // followed by the address type set above.
              req[0] = 5;
              req[1] = 1;
              req[i1] = (byte) (i >>> 8 & 0xff & 0xff);
              req[(i1 + 1)] = (byte) (i & 0xff & 0xffff & 0xff);
              byte[][] tempVar18 = new byte[1][];
              ArrayHelper.initJagged(tempVar18, 0);
              tempVar18[0] = req;
              int[] tempVar19 = new int[1];
              byte[][] tempVar20 = new byte[1][];
              ArrayHelper.initJagged(tempVar20, 0);
              tempVar20[0] = req;
              int[] tempVar21 = new int[1];
              b = socksSendReceive(timeout, tempVar18, i1 + 2, tempVar19, tempVar20, 1024,
                      tempVar21, false);
              req = tempVar18[0];
              req = tempVar20[0];
              l = tempVar21[0];
              if (!b) {
                break handshake;
              }
              // Reply byte 1 is the SOCKS 5 status. 0 means success; any other value is returned
              // and makes the finally close the connection.
              Result = req[1] & 0xff & 0xff;
              if (Result != -1) {
                // Length of the reply header, which depends on the address type in the reply
                int addrType = req[3] & 0xff & 0xff;
                int headerLen;
                if (addrType == 1) {
                  headerLen = 10;
                } else if (addrType == 3) {
                  // A domain reply has 4 fixed bytes, then the length byte, the name and 2 port
                  // bytes. A 9-byte name gives 4+1+9+2 = 16.
                  headerLen = IntArith.sum(req[4] & 0xff & 0xff, 1, 4, 2);
                } else if (addrType == 4) {
                  headerLen = 22;
                } else {
                  headerLen = -1;
                }
                if ((headerLen != -1) && (l > headerLen)) {
                  returnData(req, headerLen, l - headerLen);
                }
              }
            }
          } finally {
            // Closes the proxy connection on any failure, but only in state 4, the same state
            // required to start the handshake.
            if ((Result != 0) && (getState() == 4)) {
              close(false);
            }
          }
        }
      } finally {
        // Both buffers are released on every path, including exceptions.
        byte[][] tempVar22 = new byte[1][];
        ArrayHelper.initJagged(tempVar22, 0);
        tempVar22[0] = req;
        SBUtils.releaseArray(tempVar22);
        byte[][] tempVar23 = new byte[1][];
        ArrayHelper.initJagged(tempVar23, 0);
        tempVar23[0] = AddrStr;
        SBUtils.releaseArray(tempVar23);
      }

      return Result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }
}
