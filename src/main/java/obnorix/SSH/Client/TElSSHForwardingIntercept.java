package obnorix.SSH.Client;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/**
 * <p><span class="Reserved">Description: </span>The base class for intercepting and modifying port forwarding traffic.</p>
 * <p>Use this class to intercept or edit forwarded traffic.</p>
 */
public class TElSSHForwardingIntercept extends TSBBaseObject
{
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {

    }
    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    /**
     * <p><span class="Reserved">Description: </span>The method is invoked when a new socket is accepted.</p>
     * @return False by default.
     */
    public TSBBoolean accept(TElSocket socket)
    {
        // Each call returns a new TSBBoolean holding false; a subclass overrides this to accept.
        TSBBoolean result = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(result);
        return result;
    }
    /**
     * <p><span class="Reserved">Description: </span>The method is invoked when the tunneled connection closes.</p>
     */
    public void channelClose(TElSSHForwardedConnection connection)
    {
        ;
    }
    /**
     * <p><span class="Reserved">Description: </span>The method is invoked when the tunneled connection opens.</p>
     */
    public void channelOpen(TElSSHForwardedConnection connection)
    {
        ;
    }
    /**
     * <p><span class="Reserved">Description: </span>The method is invoked when some data is received from the tunneled connection.</p>
     * <p>By default the data is passed on to the socket.</p>
     * @param data <i>Data</i> is the data received from the tunneled connection.
     */
    public void channelRead(TElSSHForwardedConnection connection, byte[] data)
    {
        // A null array is forwarded as zero bytes. An override replaces this default, so it must
        // call writeToSocket for the data to reach the socket.
        writeToSocket(connection, data, 0, data != null ? data.length : 0);
    }
    /**
     * <p><span class="Reserved">Description: </span>The method is invoked when the incoming socket closes.</p>
     * @param connection The connection parameter represents the tunneled connection
     */
    public void socketClose(TElSSHForwardedConnection connection)
    {
        ;
    }
    /**
     * <p><span class="Reserved">Description: </span>The method is invoked when the incoming socket opens.</p>
     */
    public void socketOpen(TElSSHForwardedConnection connection)
    {
        ;
    }
    /**
     * <p><span class="Reserved">Description: </span>The method is invoked when some data is received from the socket.</p>
     * <p>By default the data is passed on to the channel.</p>
     * @param data <i>Data</i> is the data received from the socket.
     */
    public void socketRead(TElSSHForwardedConnection connection, byte[] data)
    {
        // A null array is forwarded as zero bytes. An override must call writeToChannel for the
        // data to reach the channel.
        writeToChannel(connection, data, 0, data != null ? data.length : 0);
    }
    /**
     * This method writes data to the forwarded channel.
     *
     * @param buffer The data to write.
     */
    public final void writeToChannel(TElSSHForwardedConnection connection, byte[] buffer, int offset, int count)
    {
        // The data goes into the connection's channel buffer, with offset and count passed
        // unchanged.
        connection.writeToChannelBuffer(buffer, offset, count);
    }
    /**
     * Use this method to write data to the socket.
     *
     * @param buffer The data to write.
     */
    public final void writeToSocket(TElSSHForwardedConnection connection, byte[] buffer, int offset, int count)
    {
        connection.writeToSocketBuffer(buffer, offset, count);
    }
}
