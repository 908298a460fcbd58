package obnorix.SSH.Client;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.SSH.TElSSHClass;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHCloseType;

/**
 * The tunnel connection used by the SSH client object.
 * The class accomodates the information regarding an opened tunnel, and represents
 * the corresponding methods and properties.
 */
public class TElSSHClientTunnelConnection extends TElSSHTunnelConnection
{
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * <p><span class="Reserved">Description: </span>Use this method to send data through the channel.</p>
     * <p>Calling this method modifies internal channel buffers, and might cause changes to the
     * channel window size. In case the channel window size is too small,
     * the class keeps the data in an internal buffer until the window size allows sending it.
     * After that, the data send operation might cause the class to send a part of the buffered
     * data to the channel.</p>
     */
    @Override
    public void sendData(byte[] buf)
    {
        // A null buffer is sent as zero bytes. A zero-length call still flushes buffered bytes
        // when the window allows.
        sendData(buf, 0, buf != null ? buf.length : 0);
    }
    /**
     * <p><span class="Reserved">Description: </span>Use this method to send extended data through a tunnel.</p>
     * <p>Passes the whole buffer to the three-argument overload, which does nothing in this class.</p>
     */
    @Override
    public void sendExtendedData(byte[] buf)
    {
        sendExtendedData(buf, 0, buf != null ? buf.length : 0);
    }
    /**
     * Use this method to send data to the host through a tunnel.
     */
    @Override
    public void sendData(byte[] buf, int offset, int buflen)
    {
        // FLockFlag stays true for the whole call. The outer finally clears it and calls Free()
        // only if FDirtyFlag was set meanwhile, so freeing waits until this method is done.
        FDirtyFlag = false;
        FLockFlag = true;
        try {
            // After either side closes or EOF is sent, new data is dropped without an error.
            if ((getLocalChannelClosed()) || (getRemoteChannelClosed()) || (getEOFSent()))
            {
                return;
            }
            ((TElSSHClient) getParent()).getSharedResource().waitToWrite();
            // The shared resource is released even if sending throws; it is taken before this try,
            // so a failing waitToWrite skips done().
            try {
                // Versions other than 2 send everything at once, with no window accounting or
                // buffering.
                if (((TElSSHClient) getParent()).getVersion() != 2)
                {
                    ((TElSSHClient) getParent()).sendTunnelData(getRemoteChannel(), buf, offset, buflen);
                }
                else
                {
                    if (!((TElSSHClient) getParent()).getIsKexActive())
                    {
                        // Buffered bytes go out before new data to keep the order. With 10 bytes
                        // buffered and a window of 4, 4 bytes are sent, 6 move to the front, and
                        // the window drops to 0.
                        if (getWindowBufferLength() > 0)
                        {
                            int cnt;
                            cnt = SBUtils.min(getWindowBufferLength(), getWindowSize());
                            // Flipping the sign bit makes this an unsigned compare with 0, so it
                            // holds for any nonzero cnt.
                            if ((cnt ^ 0x80000000) > (0x80000000))
                            {
                                ((TElSSHClient) getParent()).sendTunnelData(getRemoteChannel(), FWindowBuffer, 0, cnt);
                                // Move the unsent rest to the start of the buffer
                                int tempValue05;
                                // Copying forward is correct for the overlap, because each source
                                // index cnt + i is at least its destination i.
                                int shiftLast = getWindowBufferLength() - cnt - 1;
                                for (tempValue05 = 0; tempValue05 <= shiftLast; tempValue05++)
                                {
                                    FWindowBuffer[tempValue05] = (byte) (FWindowBuffer[cnt + tempValue05] & 0xff);
                                }
                                setWindowBufferLength(getWindowBufferLength() - cnt);
                                setWindowSize(getWindowSize() - cnt);
                            }
                        }
                        int cnt;
                        // If the buffer could not be emptied, the window is now 0, so cnt is 0 and
                        // all new data is queued behind the older bytes.
                        cnt = SBUtils.min(buflen, getWindowSize());
                        if ((cnt ^ 0x80000000) > (0x80000000))
                        {
                            ((TElSSHClient) getParent()).sendTunnelData(getRemoteChannel(), buf, offset, cnt);
                            setWindowSize(getWindowSize() - cnt);
                        }
                        // The unsent tail is appended after the existing buffered bytes. With 6
                        // buffered, buflen 100 and cnt 30, the length becomes 76 and bytes 30..99
                        // land at 6..75.
                        if (buflen != cnt)
                        {
                            int tempValue06;
                            tempValue06 = getWindowBufferLength();
                            setWindowBufferLength(buflen + tempValue06 - cnt);
                            int tempValue07;
                            for (tempValue07 = 0; tempValue07 <= (buflen - cnt) - 1; tempValue07++)
                            {
                                FWindowBuffer[tempValue06 + tempValue07] = (byte) (buf[offset + cnt + tempValue07] & 0xff);
                            }
                        }
                        // EOF waits until the buffer is empty. Setting FEOFSent makes every later
                        // send return at the first check.
                        if ((getSendEOFWhenDataIsSent()) && (getWindowBufferLength() == 0))
                        {
                            ((TElSSHClient) getParent()).sendTunnelEOF(getRemoteChannel());
                            FEOFSent = true;
                        }
                        // Closing also waits until every buffered byte has been sent.
                        if ((getCloseWhenDataIsSent()) && (getWindowBufferLength() == 0))
                        {
                            doClose(TSSHCloseType.ctReturn);
                            ((TElSSHClient) getParent()).closeTunnel(this, false);
                        }
                    }
                    else
                    {
                        // During key exchange nothing is sent and the window is not charged; the
                        // bytes go out on a later call.
                        int tempValue08;
                        tempValue08 = getWindowBufferLength();
                        setWindowBufferLength(tempValue08 + buflen);
                        int tempValue09;
                        for (tempValue09 = 0; tempValue09 <= buflen - 1; tempValue09++)
                        {
                            FWindowBuffer[tempValue08 + tempValue09] = (byte) (buf[offset + tempValue09] & 0xff);
                        }
                    }
                }
            } finally {
                ((TElSSHClient) getParent()).getSharedResource().done();
            }
    } finally {
            FLockFlag = false;
            if (FDirtyFlag)
            {
                Free();
            }
        }
    }
    /**
     * Use this method to send data to the host through a tunnel.
     * <p>
     * Calling this method modifies internal channel buffers, and might cause changes to the channel window size. In case the channel window size is too small, the class keeps the data in an internal buffer until the window size allows sending it. After that, the data send operation might cause the class to send a part of the buffered data to the channel.
     *
     * @param data Regular data to send
     * @param offset Offset to data
     * @param len Number of bytes to send
     * @param extData Extended data to send
     * @param extoffset Offset to extended data
     * @param extlen Number of bytes to send
     */
    @Override
    public void sendData(byte[] data, int offset, int len, byte[] extData, int extoffset, int extlen) {
        // Same lock and deferred Free handling as the three-argument sendData.
        FDirtyFlag = false;
        FLockFlag = true;
    try {
        if ((getLocalChannelClosed()) || (getRemoteChannelClosed()) || (getEOFSent())) return;
        int tempInt00;
        tempInt00 = len + extlen; // Combined length of regular and extended data being sent
        ((TElSSHClient)  (getParent())).getSharedResource().waitToWrite();
        try {
            if (((TElSSHClient)  (getParent())).getVersion() != 2)
                ((TElSSHClient)  (getParent())).
                sendTunnelData2(getRemoteChannel(), data, offset, len, extData, extoffset, extlen);
            else
            if (!((TElSSHClient)  (getParent())).getIsKexActive())
            {
                if (getWindowBufferLength() > 0)
                {
                    int tempInt01;
                    tempInt01 = SBUtils.min(getWindowBufferLength(), getWindowSize());

                    // The window buffer is sent as regular data, whatever it holds.
                    if ((tempInt01 ^ 0x80000000) > (0x80000000))
                    {
                        ((TElSSHClient)  (getParent())).sendTunnelData(getRemoteChannel(), FWindowBuffer, 0, tempInt01);

                    // Adjust buffer, shrink it by tempInt01 bytes
                    int shiftLast = getWindowBufferLength() - tempInt01 - 1;
                    for (int tempInt05 = 0; tempInt05 <= shiftLast; tempInt05++)
                        FWindowBuffer[tempInt05] = (byte) (FWindowBuffer[tempInt01 + tempInt05] & 0xff);
                        setWindowBufferLength(getWindowBufferLength() - tempInt01);
                        setWindowSize(getWindowSize() - tempInt01);
                    }
                }
                int tempInt01;
                // Example: len 50, extlen 30, window 60 gives 50 regular and 10 extended bytes
                // sent, and 20 extended bytes buffered.
                tempInt01 = SBUtils.min(tempInt00, getWindowSize());
                // Regular data takes the window space first; the rest goes to the extended data.
                int tempInt02 = 0, tempInt03 = 0;
                if ((tempInt01 ^ 0x80000000) > (0x80000000))
                {
                    // The mask makes this an unsigned comparison of the sendable count with len.
                    if ((tempInt01 & 0xffffffffL) > len)
                    {
                        tempInt02 = len;
                        tempInt03 = tempInt01 - len;
                    }
                    else
                    {
                        tempInt02 = tempInt01;
                        tempInt03 = 0;
                    }
                    ((TElSSHClient)  (getParent())).sendTunnelData2(getRemoteChannel(), data, offset, tempInt02, extData, extoffset, tempInt03);
                    setWindowSize(getWindowSize() - tempInt01);
                }
                if (tempInt01 != tempInt00)
                {
                    int tempValue06;
                    tempValue06 = getWindowBufferLength();
                    // The new length adds only the unsent bytes: previous length + tempInt00 -
                    // tempInt01.
                    setWindowBufferLength(tempInt00 + tempValue06 - tempInt01);

                    // Copy to buffer the data left after sending.
                    int tempValue07;
                    if ((len != (tempInt02 & 0xffffffffL)) && (len > 0))
                    {
                        for (tempValue07 = 0; tempValue07 <= (len - tempInt02) - 1; tempValue07++)
                            FWindowBuffer[tempValue06 + tempValue07] = (byte) (data[offset + tempInt02 + tempValue07] & 0xff);
                        // Moves the write position past the regular tail so the extended tail
                        // follows it with no gap.
                        tempValue06 += len - tempInt02;
                    }
                    if ((extlen != (tempInt03 & 0xffffffffL)) && (extlen != 0))
                    {
                        for (tempValue07 = 0; tempValue07 <= (extlen - tempInt03) - 1; tempValue07++)
                            FWindowBuffer[tempValue06 + tempValue07] = (byte) (extData[extoffset + tempInt03 + tempValue07] & 0xff);
                    }
                }
                if (getSendEOFWhenDataIsSent() && (getWindowBufferLength() == 0))
                {
                    ((TElSSHClient)  (getParent())).sendTunnelEOF(getRemoteChannel());
                    FEOFSent = true;
                }
                if (getCloseWhenDataIsSent()  && (getWindowBufferLength() == 0))
                {
                    doClose(TSSHCloseType.ctReturn);
                    ((TElSSHClient)  (getParent())).closeTunnel(this, false);
                }
            }
            else
            {
                // Key exchange in progress: buffer both parts
                int tempValue08;
                // Regular bytes are appended first, then extended bytes at offset len after them.
                tempValue08 = getWindowBufferLength();
                setWindowBufferLength(tempValue08 + tempInt00);
                int tempValue09;
                for (tempValue09 = 0; tempValue09 <= len - 1; tempValue09++)
                    FWindowBuffer[tempValue08 + tempValue09] = (byte) (data[offset + tempValue09] & 0xff);
                for (tempValue09 = 0; tempValue09 <= extlen - 1; tempValue09++)
                    FWindowBuffer[tempValue08 + len + tempValue09] = (byte) (extData[extoffset + tempValue09] & 0xff);
            }
        } finally {
            ((TElSSHClient)  (getParent())).getSharedResource().done();
        }
    } finally {
        FLockFlag = false;
        if (FDirtyFlag) {
            Free();
        }
    }
  } 
    /**
     * Builds a CreateInvoker for create__fpcvirtualclassmethod__ on c, copies it into result, and
     * returns the object that call produces.
     */
    public static TElSSHClientTunnelConnection create(Class c)
    {
        CreateInvoker result =
            new CreateInvoker();
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).
            fpcDeepCopy(result);
        return result.invoke();
    }
    public static TElSSHClientTunnelConnection create__fpcvirtualclassmethod__(Class c)
    {
        // The class argument is ignored; this always returns a plain TElSSHClientTunnelConnection.
        return new TElSSHClientTunnelConnection();
    }
    @Override
    public boolean canSend()
    {
        int sz;
        // The sign-bit flips make this an unsigned window > buffered-length test. With a window of
        // 10 and 10 bytes buffered, it returns false.
        return !((getLocalChannelClosed()) || (getRemoteChannelClosed())) &&
                (((sz = getWindowSize()) ^ 0x80000000) > (getWindowBufferLength() ^ 0x80000000)) && !((getEOFSent()));
    }
    @Override
    public void doClose(TSSHCloseType closetype)
    {
        super.doClose(closetype);
    }
    @Override
    public void doData(byte[] data)
    {
        super.doData(data);
    }
    @Override
    public void doExtendedData(byte[] data)
    {
        super.doExtendedData(data);
    }
    @Override
    public void doWindowChanged(int rows, int columns, int widthpixels, int heightpixels)
    {
        super.doWindowChanged(rows, columns, widthpixels, heightpixels);
    }
    @Override
    public TSSHCloseType getCloseType()
    {
        TSSHCloseType ctReturn = TSSHCloseType.ctReturn;
        return super.getCloseType();
    }
    @Override
    public boolean getCloseWhenDataIsSent()
    {
        return super.getCloseWhenDataIsSent();
    }
    protected int FExtDataType;

    public int getExtendedDataType()
    {
        return FExtDataType;
    }

    /**
     * Takes the same write lock as sendData, so the length is not read while a send is changing
     * it.
     */
    @Override
    public boolean getHasUnsentData()
    {
        ((TElSSHClient) getParent()).getSharedResource().waitToWrite();
    try {
        return getWindowBufferLength() > 0;
    } finally {
        ((TElSSHClient) getParent()).getSharedResource().done();
    }
        }
    @Override
    public int getInternalState()
    {
        return super.getInternalState();
    }
    @Override
    public int getInternalType()
    {
        return super.getInternalType();
    }
    @Override
    public int getLocalChannel()
    {
        return super.getLocalChannel();
    }
    @Override
    public boolean getLocalChannelClosed()
    {
        return super.getLocalChannelClosed();
    }
    @Override
    public int getLocalWindowSize()
    {
        return super.getLocalWindowSize();
    }
    @Override
    public int getMaxPacketSize()
    {
        return super.getMaxPacketSize();
    }
    @Override
    public TElSSHClass getParent()
    {
        return super.getParent();
    }
    @Override
    public int getRemoteChannel()
    {
        return super.getRemoteChannel();
    }
    @Override
    public boolean getRemoteChannelClosed()
    {
        return super.getRemoteChannelClosed();
    }
    @Override
    public boolean getSendEOFWhenDataIsSent()
    {
        return super.getSendEOFWhenDataIsSent();
    }
    @Override
    public int getWindowBufferLength()
    {
        return super.getWindowBufferLength();
    }
    @Override
    public int getWindowSize()
    {
        return super.getWindowSize();
    }
    /**
     * Does nothing, so extended data passed here is discarded. Only the six-argument sendData
     * sends extended data.
     */
    @Override
    public void sendExtendedData(byte[] buf, int offset, int buflen)
    {
        ;
    }
    @Override
    public void setCloseType(TSSHCloseType value)
    {
        super.setCloseType(value);
    }
    @Override
    public void setCloseWhenDataIsSent(boolean value)
    {
        super.setCloseWhenDataIsSent(value);
    }
    @Override
    public void setExitMessage(String value)
    {
        super.setExitMessage(value);
    }
    @Override
    public void setExitSignal(String value)
    {
        super.setExitSignal(value);
    }
    @Override
    public void setExitStatus(int value)
    {
        super.setExitStatus(value);
    }
    @Override
    public void setInternalState(int value)
    {
        super.setInternalState(value);
    }
    @Override
    public void setInternalType(int value)
    {
        super.setInternalType(value);
    }
    @Override
    public void setLocalChannel(int value)
    {
        super.setLocalChannel(value);
    }
    @Override
    public void setLocalChannelClosed(boolean value)
    {
        super.setLocalChannelClosed(value);
    }
    @Override
    public void setLocalWindowSize(int value)
    {
        super.setLocalWindowSize(value);
    }
    @Override
    public void setMaxPacketSize(int value)
    {
        super.setMaxPacketSize(value);
    }
    @Override
    public void setParent(TElSSHClass value)
    {
        super.setParent(value);
    }
    @Override
    public void setRemoteChannel(int value)
    {
        super.setRemoteChannel(value);
    }
    @Override
    public void setRemoteChannelClosed(boolean value)
    {
        super.setRemoteChannelClosed(value);
    }
    @Override
    public void setSendEOFWhenDataIsSent(boolean value)
    {
        super.setSendEOFWhenDataIsSent(value);
    }
    @Override
    public void setWindowBufferLength(int value)
    {
        super.setWindowBufferLength(value);
    }
    @Override
    public void setWindowSize(int value)
    {
        super.setWindowSize(value);
    }
    /**
     * Empty; the static block calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {

    }
    /**
     * Invokes create__fpcvirtualclassmethod__ on the given class.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
      public CreateInvoker(MethodRecord m)
      {
          super(m);
      }
      public CreateInvoker(Object c, String methodname, Class[] argtypes)
      {
          super(c, methodname, argtypes);
      }
      public CreateInvoker()
      {}
      public final TElSSHClientTunnelConnection invoke()
      {
        return (TElSSHClientTunnelConnection) invokeObjectFunc(new Object[] { });
      }
    }
}
