/*
 * Wraps a TElSimpleFTPSServer, attaches its events back to this object and relays them to the
 * FileEventListener held in eventSink, so the listener decides on connections, logins, file
 * operations, TLS certificate checks and remote signing. Configuration arrives through setProperty
 * and the reset and enable handlers and waits in fields and helper collections until startServer
 * copies it onto the server. initServer, called by the constructor and by reset, builds a fresh
 * server and clears that state. Callbacks pass reference parameters to the listener in one-element
 * arrays, copy the results back and translate status codes through StatusCodes, and most do
 * nothing when eventSink is null. File listings and file data move between callbacks and listener
 * through fileLister and fileBuffer, keyed by session id with an empty name.
 */
package app.signing;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.FTPS.Server.TElFTPSServerFileInfo;
import obnorix.FTPS.Server.TElSimpleFTPSServer;
import obnorix.FTPS.Server.TElSimpleFTPSServerSessionThread;
import obnorix.FTPS.Server.TSBFTPSServerBeforeChangeDirectoryEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeFileListEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeFileRenameEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeFileRetrieveEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeFileStoreEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeMakeDirectoryEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeRemoveDirectoryEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeRemoveFileEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeRequestFileInfoEvent;
import obnorix.FTPS.Server.TSBFTPSServerBeforeSendReplyEvent;
import obnorix.FTPS.Server.TSBFTPSServerCertificateValidateEvent;
import obnorix.FTPS.Server.TSBFTPSServerChangeDirectoryEvent;
import obnorix.FTPS.Server.TSBFTPSServerChangeDirectoryResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerCommandProcessedEvent;
import obnorix.FTPS.Server.TSBFTPSServerCommandReceivedEvent;
import obnorix.FTPS.Server.TSBFTPSServerExceptionEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileListCloseEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileListEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileListItemEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileRenameEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileRenameResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileRetrieveEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileRetrieveResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileStoreEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileStoreResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerFileType;
import obnorix.FTPS.Server.TSBFTPSServerMakeDirectoryEvent;
import obnorix.FTPS.Server.TSBFTPSServerMakeDirectoryResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerReadFileEvent;
import obnorix.FTPS.Server.TSBFTPSServerRemoveDirectoryEvent;
import obnorix.FTPS.Server.TSBFTPSServerRemoveDirectoryResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerRemoveFileEvent;
import obnorix.FTPS.Server.TSBFTPSServerRemoveFileResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerRequestFileInfoEvent;
import obnorix.FTPS.Server.TSBFTPSServerRequestFileInfoResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerTransferCompletedEvent;
import obnorix.FTPS.Server.TSBFTPSServerTransferCompletedResultEvent;
import obnorix.FTPS.Server.TSBFTPSServerTransferProgressEvent;
import obnorix.FTPS.Server.TSBFTPSServerWriteFileEvent;
import obnorix.FTPS.Server.TSBSimpleFTPSServerAuthAttemptEvent;
import obnorix.FTPS.Server.TSBSimpleFTPSServerBeforeNewConnectionEvent;
import obnorix.FTPS.Server.TSBSimpleFTPSServerCloseConnectionEvent;
import obnorix.FTPS.Server.TSBSimpleFTPSServerNewConnectionEvent;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import app.crypto.support.EventSender;

public final class FtpsServerController extends ConfigPropertyHandler
    implements TSBTCPServerListeningStartedEvent.Callback, TSBTCPServerListeningStoppedEvent.Callback, TSBFTPSServerBeforeChangeDirectoryEvent.Callback, TSBFTPSServerBeforeFileListEvent.Callback, TSBFTPSServerBeforeFileRenameEvent.Callback, TSBFTPSServerBeforeFileRetrieveEvent.Callback, TSBFTPSServerBeforeFileStoreEvent.Callback, TSBFTPSServerBeforeMakeDirectoryEvent.Callback, TSBFTPSServerBeforeRemoveDirectoryEvent.Callback, TSBFTPSServerBeforeRemoveFileEvent.Callback, TSBFTPSServerBeforeRequestFileInfoEvent.Callback, TSBFTPSServerBeforeSendReplyEvent.Callback, TSBFTPSServerCertificateValidateEvent.Callback, TSBFTPSServerChangeDirectoryEvent.Callback, TSBFTPSServerChangeDirectoryResultEvent.Callback, TSBFTPSServerCommandProcessedEvent.Callback, TSBFTPSServerCommandReceivedEvent.Callback, TSBFTPSServerExceptionEvent.Callback, TSBFTPSServerFileListCloseEvent.Callback, TSBFTPSServerFileListEvent.Callback, TSBFTPSServerFileListItemEvent.Callback, TSBFTPSServerFileRenameEvent.Callback, TSBFTPSServerFileRenameResultEvent.Callback, TSBFTPSServerFileRetrieveEvent.Callback, TSBFTPSServerFileRetrieveResultEvent.Callback, TSBFTPSServerFileStoreEvent.Callback, TSBFTPSServerFileStoreResultEvent.Callback, TSBFTPSServerMakeDirectoryEvent.Callback, TSBFTPSServerMakeDirectoryResultEvent.Callback, TSBFTPSServerReadFileEvent.Callback, TSBFTPSServerRemoveDirectoryEvent.Callback, TSBFTPSServerRemoveDirectoryResultEvent.Callback, TSBFTPSServerRemoveFileEvent.Callback, TSBFTPSServerRemoveFileResultEvent.Callback, TSBFTPSServerRequestFileInfoEvent.Callback, TSBFTPSServerRequestFileInfoResultEvent.Callback, TSBFTPSServerTransferCompletedEvent.Callback, TSBFTPSServerTransferCompletedResultEvent.Callback, TSBFTPSServerTransferProgressEvent.Callback, TSBFTPSServerWriteFileEvent.Callback, TSBSimpleFTPSServerAuthAttemptEvent.Callback, TSBSimpleFTPSServerBeforeNewConnectionEvent.Callback, TSBSimpleFTPSServerCloseConnectionEvent.Callback, TSBSimpleFTPSServerNewConnectionEvent.Callback, TSBSimpleSSLServerRemoteDecryptEvent.Callback, TSBSimpleSSLServerRemoteSignEvent.Callback
{
    // Read only in startServer, where it goes to the server's socket settings, so changing it
    // while the server runs has no effect until the next start.
    public boolean dualStack;
    public int clientAuthMode; // 0 = none, 1 = request, otherwise require
    // Holds 0 or 1, since setProperty turns any other value into 0. loadConnectionInfo uses it to
    // pick which certificate chain to fetch. The certificate callback sets it to 1 for a client
    // certificate or 0 for the server's own while the listener runs, so
    // getProperty("ActiveChannel") reports that side during the call.
    public int activeChannel;

    // Created once; initServer gives this same pool to every new TElSimpleFTPSServer it builds, so
    // the pool survives reset while the server object does not.
    public final TElSessionPool sessionPool;

    public TElSimpleFTPSServer ftpServer;
    public FileEventListener eventSink;
    // Bitmask that applySecurityOptions limits to its six low bits, and initServer sets to 63. It
    // is applied to each session's server object in the new-connection callback rather than to
    // ftpServer, so a change reaches only connections opened afterwards.
    public int securityOptions;
    public final ExternalCryptoData externalCryptoSettings;
    public final NetworkSettings speedSettings;
    public final SslServerConfigurer tlsSettings;
    public final CertificateSpecList certSettings;
    // Starts as an alias of certSettings, so edits through either reference change the one list
    // that startServer copies certificates from.
    public CertificateSpecList certStore;
    // Replaced on every startServer by a new storage filled from certSettings and handed to the
    // server.
    public TElMemoryCertStorage certStorage;
    public final UserCollection userRegistry;
    // Alias of userRegistry set in the constructor; both names reach the same collection.
    public UserCollection userRegistryAlias;
    // Per-session scratch for file data, keyed by session id and an empty name. The write callback
    // stores incoming bytes here while the listener runs, and the read callback takes outgoing
    // bytes from here. Both release the slot afterwards.
    public final ResponseCache fileBuffer;
    // Per-session slot for the entry that fills a listing item or a file-info reply. The callbacks
    // read it after the listener returns and remove it in a finally block.
    public final FileEntryCache fileLister;
    public SftpFileEntry fileEntry;

    // Refilled by loadConnectionInfo with one session's certificates and emptied by initServer.
    public final CertificateSpecList connectionCerts;
    // Null until loadConnectionInfo runs for a session; each call replaces it with a new record.
    public ConnectionSettings connectionRecord;

    // Returns the sender's session id when the event comes from a session thread, and -1 for any
    // other sender, so listener calls raised at server level carry -1 as their connection id.
    public final long sessionIdOf(EventSender sender) {
        if (sender instanceof TElSimpleFTPSServerSessionThread) {
            TElSimpleFTPSServerSessionThread ElSimpleFTPSServerSessionThread = (sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null;
            return ElSimpleFTPSServerSessionThread.getSessionId();
        } else {
            return -1;
        }
    }

    // Copies a listener-supplied entry into the library's file info. A fileType of 1 or 6 becomes
    // a directory, 5 the current directory, and anything else a plain file. A zero creation time
    // is replaced by the current UTC time, so the reply never carries a zero creation date. The
    // modification time is copied as is, but its attribute bit is set only when it is non-zero.
    public static void fillFileInfo(SftpFileEntry info, TElFTPSServerFileInfo output) {
        output.setName(info.name);
        output.setSize(info.size);

        switch (info.fileType) {
            case 1:
            case 6:
                output.setFileType(TSBFTPSServerFileType.fstDirectory);
                break;

            case 5:
                output.setFileType(TSBFTPSServerFileType.fstCurrentDirectory);
                break;

            default:
                output.setFileType(TSBFTPSServerFileType.fstFile);
        }

        if (!CoreUtils.isZeroDate(info.createdTime))
        {
            output.setCreationDate(info.createdTime);
        }
        else
        {
            output.setCreationDate(SBDateUtils.dateTimeUtcNow());
        }

        output.setModificationDate(info.modifiedTime);

        // Bits 7 and 0x10 are always included, giving 0x17; a non-zero modification date adds 8,
        // for 0x1F (31).
        output.setIncludedAttributes(7 | 0x10);
        if (!CoreUtils.isZeroDate(info.modifiedTime)) {
            output.setIncludedAttributes(output.getIncludedAttributes() | 8);
        }
    }

    @Override
    public final void tsbSimpleFTPSServerAuthAttemptEventCallback(EventSender sender, String remoteAddress, String username, TSBBoolean accept, TSBString authMessage) {
        if (eventSink != null) {
			final FileEventListener _paramList1 = eventSink;
			boolean[] _t1 = new boolean[] { accept.value };
			long _t2 = sessionIdOf(sender);
			String[] _t3 = new String[] { authMessage.value };
			_paramList1.fireAuthAttempt(_t2, remoteAddress, username, _t1, _t3);
			accept.value = CoreUtils.firstBoolean(_t1);
			authMessage.value = CoreUtils.firstString(_t3);
		}
    }

    @Override
    public final void tsbSimpleFTPSServerBeforeNewConnectionEventCallback(EventSender sender, String remoteAddress, int port, TSBBoolean connectionReject) {
		if (eventSink != null) {
			final FileEventListener _paramList1 = eventSink;
			boolean[] _t1 = new boolean[] { !connectionReject.value };
			_paramList1.fireAccept(remoteAddress, port, _t1);
			connectionReject.value = !CoreUtils.firstBoolean(_t1);
		}
    }

    @Override
    public final void tsbSimpleFTPSServerCloseConnectionEventCallback(EventSender sender, TElSimpleFTPSServerSessionThread session) {
        if (eventSink!= null) {
            eventSink.fireDisconnect(session.getSessionId());
        }
    }

    @Override
    public final void tsbSimpleFTPSServerNewConnectionEventCallback(EventSender sender, TElSimpleFTPSServerSessionThread session) {
        session.getFTPSServer().setSecurityOptions(securityOptions);
        if (eventSink != null) {
            long _t2 = session.getSessionId();
            String _t3 = session.getSocket().getRemoteIPAddress();
            int _t4 = session.getSocket().getPort();
            eventSink.fireConnect(_t2, _t3, _t4);
        }
    }

    @Override
    public final byte[] tsbSimpleSSLServerRemoteDecryptEventCallback(EventSender sender, long cookie, TElPublicKeyMaterial publicKey, TElPublicKeyCrypto certificate, byte[] encrypteddata) {
		if (eventSink != null) {
			try {
				String _t1 = CoreUtils.toHex(encrypteddata, (encrypteddata != null ? encrypteddata.length : 0));
				String oldParams = "";
				if (certificate instanceof TElRSAPublicKeyCrypto) {
					oldParams = "Scheme=PKCS1";
				}
				final FileEventListener _paramList1 = eventSink;
				String _t2 = "decrypt";
				String _t3 = "";
				String _t4 = oldParams;
				String _t5 = _t1;
				String[] returnValue = new String[] { "" };
				_paramList1.fireExternalSign(cookie, _t2, _t3, _t4, _t5, returnValue);
				return CoreUtils.hexToBytes(CoreUtils.firstString(returnValue));
			} catch (Throwable exc) {
				return SBUtils.emptyArray();
			}
		} else {
			return null;
		}
    }

    @Override
    public final byte[] tsbSimpleSSLServerRemoteSignEventCallback(EventSender sender, long cookie, TElPublicKeyMaterial publicKey, TElPublicKeyCrypto certificate, byte[] indata) {
        if (eventSink != null) {
            try {
                String _t1 = CoreUtils.toHex(indata, (indata != null ? indata.length : 0));
                String oldAlgid = "";
                String oldParams = "";
                // With no crypto object, both the algorithm name and the parameter string stay
                // empty.
                if (certificate != null) {
                    oldAlgid = CryptoMappings.hashAlgorithmNameFromId(certificate.getHashAlgorithm());
                    // The string always begins with the InputIsHash flag, and RSA keys then add
                    // their scheme. For example, an RSA key using PKCS1 with pre-hashed input
                    // gives "InputIsHash=1;Scheme=PKCS1".
                    if (certificate.getInputIsHash()) {
                        oldParams = "InputIsHash=1";
                    } else {
                        oldParams = "InputIsHash=0";
                    }
                    if (certificate instanceof TElRSAPublicKeyCrypto) {
                        TElRSAPublicKeyCrypto _t3 = (certificate instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto) certificate : null;
                        if (_t3.getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktSSL3) {
                            oldParams = oldParams + ";" + "Scheme=SSL3";
                        } else {
                            TElRSAPublicKeyCrypto _t4 = (certificate instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto) certificate : null;
                            // Every RSA crypto type other than SSL3 and PSS is reported as PKCS1.
                            if (_t4.getCryptoType() != TSBRSAPublicKeyCryptoType.rsapktPSS) {
                                oldParams = oldParams + ";" + "Scheme=PKCS1";
                            } else {
                                // PSS appends four more fields, giving a string shaped like
                                // "InputIsHash=0;Scheme=PSS;SaltSize=<n>;TrailerField=<n>;MGFAlgorithm=<n>;StrLabel=<label>",
                                // with the integers written in decimal as the crypto object
                                // returns them.
                                oldParams = oldParams + ";" + "Scheme=PSS";
                                TElRSAPublicKeyCrypto _t5 = (certificate instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto) certificate : null;
                                int _t6 = _t5.getSaltSize();
                                oldParams = oldParams + ";" + "SaltSize" + "=" + Integer.toString(_t6);
                                TElRSAPublicKeyCrypto _t7 = (certificate instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto) certificate : null;
                                int _t8 = _t7.getTrailerField();
                                oldParams = oldParams + ";" + "TrailerField" + "=" + Integer.toString(_t8);
                                TElRSAPublicKeyCrypto _t9 = (certificate instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto) certificate : null;
                                int _t10 = _t9.getMGFAlgorithm();
                                oldParams = oldParams + ";" + "MGFAlgorithm" + "=" + Integer.toString(_t10);
                                TElRSAPublicKeyCrypto _t11 = (certificate instanceof TElRSAPublicKeyCrypto) ? (TElRSAPublicKeyCrypto) certificate : null;
                                String _t12 = _t11.getStrLabel();
                                oldParams = oldParams + ";" + "StrLabel" + "=" + _t12;
                            }
                        }
                    }
                }
                final FileEventListener _paramList1 = eventSink;
                String _t13 = "";
                String _t14 = oldAlgid;
                String _t15 = oldParams;
                String _t16 = _t1;
                String[] returnValue = new String[] { "" };
                _paramList1.fireExternalSign(cookie, _t13, _t14, _t15, _t16, returnValue);
                return CoreUtils.hexToBytes(CoreUtils.firstString(returnValue));
            } catch (Throwable exc) {
                return SBUtils.emptyArray();
            }
        } else {
            return null;
        }
    }

    @Override
    public final void tsbftpsServerBeforeChangeDirectoryEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeChangeDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerBeforeFileListEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeFind(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerBeforeFileRenameEventCallback(EventSender sender, String oldName, String newName, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = oldName;
			String _t3 = newName;
			int[] _t4 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeRenameFile(_t1, _t2, _t3, _t4);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t4));
		}
    }

    @Override
    public final void tsbftpsServerBeforeFileRetrieveEventCallback(EventSender sender, String path, long offset, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			long _t3 = offset;
			int[] _t4 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeDownloadFile(_t1, _t2, _t3, _t4);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t4));
		}
    }

    @Override
    public final void tsbftpsServerBeforeFileStoreEventCallback(EventSender sender, String path, long offset, boolean append, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			long _t3 = offset;
			boolean _t4 = append;
			int[] _t5 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeUploadFile(_t1, _t2, _t3, _t4, _t5);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t5));
		}
    }

    @Override
    public final void tsbftpsServerBeforeMakeDirectoryEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeCreateDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerBeforeRemoveDirectoryEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeRemoveDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerBeforeRemoveFileEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeRemoveFile(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerBeforeRequestFileInfoEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toBeforeEventCode(errorCode.value) };
			_paramList2.fireBeforeRequestAttributes(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromBeforeEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerBeforeSendReplyEventCallback(EventSender sender, TSBInteger replyCode, TSBString replyText, String command) {
        if (eventSink != null) {
			final FileEventListener _paramList1 = eventSink;
			long _t1 = sessionIdOf(sender);
			int[] _t2 = new int[] { replyCode.value };
			String[] _t3 = new String[] { replyText.value };
			_paramList1.fireBeforeSendReply(_t1, _t2, _t3, command);
			replyCode.value = CoreUtils.firstInt(_t2);
			replyText.value = CoreUtils.firstString(_t3);
		}
    }

    @Override
    public final void tsbftpsServerCertificateValidateEventCallback(EventSender sender, TElX509Certificate certificate, boolean clientCertificate, TElX509CertificateValidateResult validateResult) {
		// A certificate that has a chain but is not that chain's first element is accepted without
		// asking the listener. Only the chain's first certificate, or one without a chain, reaches
		// the listener.
		if ((certificate.getChain() != null && (!certificate.getChain().getCertificate(0).equals(certificate)))) {
			validateResult.Validity = TSBCertificateValidity.cvOk;
		} else {
			// Rejection is the default: with no listener, or when the listener leaves its flag
			// false, the certificate is marked invalid.
			boolean accept = false;
			if (eventSink != null) {
				// determine context
				int _t1 = activeChannel;
				if (clientCertificate) {
					activeChannel = 1;
				} else {
					activeChannel = 0;
				}
				final FileEventListener _paramList1 = eventSink;
				boolean[] _t2 = new boolean[] { accept };
				_paramList1.fireTLSCertValidate(sessionIdOf(sender), _t2);
				activeChannel = _t1;
				accept = CoreUtils.firstBoolean(_t2);
			}

			if (!accept) {
				validateResult.Validity = TSBCertificateValidity.cvInvalid;
			} else {
				validateResult.Validity = TSBCertificateValidity.cvOk;
			}
		}
    }

    @Override
    public final void tsbftpsServerChangeDirectoryEventCallback(EventSender sender, TSBString path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String[] _t2 = new String[] { path.value };
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireChangeDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
			path.value = CoreUtils.firstString(_t2);
		}
    }

    @Override
    public final void tsbftpsServerChangeDirectoryResultEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireAfterChangeDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerCommandProcessedEventCallback(EventSender sender, String command, int resultCode) {
        if (eventSink != null) {
            String _t2 = "";
            if (sender instanceof TElSimpleFTPSServerSessionThread) {
                _t2 = ((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrentDirectory();
            }
            eventSink.fireCommandProcessed(sessionIdOf(sender), _t2, command, resultCode);
        }
    }

    @Override
    public final void tsbftpsServerCommandReceivedEventCallback(EventSender sender, String command, String parameters, TSBBoolean internal) {
		if (eventSink != null) {
			final FileEventListener _paramList1 = eventSink;
			boolean[] _t1 = new boolean[] { internal.value };
			long _t2 = sessionIdOf(sender);
			_paramList1.fireCommandReceived(_t2, command, parameters, _t1);
			internal.value = CoreUtils.firstBoolean(_t1);
		}
    }

    @Override
    public final void tsbftpsServerExceptionEventCallback(EventSender sender, Exception error) {
        if (eventSink != null) {
            // Exceptions that are not EObnoRixError report this fixed code.
            int errCode = 1048585;
            if (error instanceof EObnoRixError) {
                errCode = ((error instanceof EObnoRixError) ? (EObnoRixError) error : null).getErrorCode();
            }

            long _t1 = sessionIdOf(sender);
            eventSink.fireError(_t1, errCode, true, false, error.getMessage());
        }
    }

    @Override
    public final void tsbftpsServerFileListCloseEventCallback(EventSender sender, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			int[] _t2 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireFindClose(_t1, _t2);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t2));
		}
    }

    @Override
    public final void tsbftpsServerFileListEventCallback(EventSender sender, TSBString path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String[] _t2 = new String[] { path.value };
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireFindInit(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
			path.value = CoreUtils.firstString(_t2);
		}
    }

    @Override
    public final void tsbftpsServerFileListItemEventCallback(EventSender sender, TElFTPSServerFileInfo item, TSBInteger errorCode) {
        if (eventSink != null) {
            int[] _t1 = new int[] { StatusCodes.toEventCode(errorCode.value) };
            try {
                eventSink.fireFindNext(sessionIdOf(sender), _t1);
                errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t1));

                // The entry matters only when the code is 0. If no entry is present, the item
                // fails with code 103511 even though the listener reported success.
                if (errorCode.value == 0) {
                    SftpFileEntry entry = fileLister.get(sessionIdOf(sender), "");
                    if (entry != null) {
                        fillFileInfo(entry, item);
                    } else {
                        errorCode.value = 103511;
                    }
                }
            } finally {
                // The slot is removed in finally, even when the listener throws, so the next item
                // cannot pick up the entry left by this one.
                fileLister.remove(sessionIdOf(sender), "");
            }
        }
    }

    @Override
    public final void tsbftpsServerFileRenameEventCallback(EventSender sender, String oldName, String newName, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = oldName;
			String _t3 = newName;
			int[] _t4 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireRenameFile(_t1, _t2, _t3, _t4);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t4));
		}
    }

    @Override
    public final void tsbftpsServerFileRenameResultEventCallback(EventSender sender, String oldName, String newName, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = oldName;
			String _t3 = newName;
			int[] _t4 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireAfterRenameFile(_t1, _t2, _t3, _t4);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t4));
		}
    }

    @Override
    public final void tsbftpsServerFileRetrieveEventCallback(EventSender sender, String path, long offset, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			long _t3 = offset;
			int[] _t4 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireDownloadFile(_t1, _t2, _t3, _t4);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t4));
		}
    }

    @Override
    public final void tsbftpsServerFileRetrieveResultEventCallback(EventSender sender, String filename, TSBInteger errorCode) {
        if (eventSink != null) {
            long _t1 = sessionIdOf(sender);
            String _t2 = Long.toString(_t1);
            String _t3 = "ConnectionID=";
            if (_t2 != null) {
                _t3 = _t3 + _t2;
            }
            String _t4 = ";Path=";
            if (_t3 != null) {
                _t4 = _t3 + ";Path=";
            }
            if (_t4 == null) {
                _t4 = filename;
            } else if (filename != null) {
                _t4 = _t4 + filename;
            }
            eventSink.fireNotification("DownloadBegin", _t4);
            long _t5 = sessionIdOf(sender);
            eventSink.fireDownloadBegin(_t5, filename);
        }
    }

    @Override
    public final void tsbftpsServerFileStoreEventCallback(EventSender sender, String path, long offset, boolean append, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			long _t3 = offset;
			boolean _t4 = append;
			int[] _t5 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireUploadFile(_t1, _t2, _t3, _t4, _t5);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t5));
		}
    }

    @Override
    public final void tsbftpsServerFileStoreResultEventCallback(EventSender sender, String filename, TSBInteger errorCode) {
        if (eventSink != null) {
            long _t1 = sessionIdOf(sender);
            String _t2 = Long.toString(_t1);
            String _t3 = "ConnectionID=";
            if (_t2 != null) {
                _t3 = _t3 + _t2;
            }
            String _t4 = ";Path=";
            if (_t3 != null) {
                _t4 = _t3 + ";Path=";
            }
            if (_t4 == null) {
                _t4 = filename;
            } else if (filename != null) {
                _t4 = _t4 + filename;
            }
            eventSink.fireNotification("UploadBegin", _t4);
            long _t5 = sessionIdOf(sender);
            eventSink.fireUploadBegin(_t5, filename);
        }
    }

    @Override
    public final void tsbftpsServerMakeDirectoryEventCallback(EventSender sender, TSBString path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String[] _t2 = new String[] { path.value };
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireCreateDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
			path.value = CoreUtils.firstString(_t2);
		}
    }

    @Override
    public final void tsbftpsServerMakeDirectoryResultEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireAfterCreateDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerReadFileEventCallback(EventSender sender, byte[] buffer, int maxsize, TSBInteger actualsize, TSBInteger errorCode) {
        if (eventSink != null) {
            int[] _t1 = new int[] { StatusCodes.toEventCode(errorCode.value) };
            try {
                eventSink.fireReadFile(sessionIdOf(sender), maxsize, _t1);
                int result = CoreUtils.firstInt(_t1);

                // A listener result of 7 is handled apart from every other value. It yields zero
                // bytes and error code 0 without reading fileBuffer or calling fromEventCode.
                if (result == 7) {
                    actualsize.value = 0;
                    errorCode.value = 0;
                } else {
                    // For any other result, the cached block is copied whole and a missing block
                    // counts as 0 bytes. The code from fromEventCode is returned whether or not
                    // data was found.
                    byte[] data = fileBuffer.load(sessionIdOf(sender), "");
                    int _t2 = (data != null ? data.length : 0);
                    actualsize.value = _t2;
                    SBBufferUtils.sbMove(data, 0, buffer, 0, _t2);
                    errorCode.value = StatusCodes.fromEventCode(result);
                }
            } finally {
                // Runs even when the listener throws, so this call's cached block does not remain
                // for the next read.
                fileBuffer.release(sessionIdOf(sender), "");
            }
        }
    }

    @Override
    public final void tsbftpsServerRemoveDirectoryEventCallback(EventSender sender, TSBString path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String[] _t2 = new String[] { path.value };
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireRemoveDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
			path.value = CoreUtils.firstString(_t2);
		}
    }

    @Override
    public final void tsbftpsServerRemoveDirectoryResultEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireAfterRemoveDirectory(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerRemoveFileEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireRemoveFile(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerRemoveFileResultEventCallback(EventSender sender, String path, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireAfterRemoveFile(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerRequestFileInfoEventCallback(EventSender sender, String path, TElFTPSServerFileInfo item, TSBInteger errorCode) {
        if (eventSink != null) {
            int[] _t1 = new int[] { StatusCodes.toEventCode(errorCode.value) };
            try {
                eventSink.fireRequestAttributes(sessionIdOf(sender), path, _t1);
                errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t1));

                if (errorCode.value == 0) {
                    SftpFileEntry entry = fileLister.get(sessionIdOf(sender), "");
                    if (entry != null) {
                        fillFileInfo(entry, item);
                    } else {
                        errorCode.value = 103511;
                    }
                }

            } finally {
                fileLister.remove(sessionIdOf(sender), "");
            }
        }
    }

    @Override
    public final void tsbftpsServerRequestFileInfoResultEventCallback(EventSender sender, String path, TElFTPSServerFileInfo info, TSBInteger errorCode) {
        if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			String _t2 = path;
			int[] _t3 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireAfterRequestAttributes(_t1, _t2, _t3);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t3));
		}
    }

    @Override
    public final void tsbftpsServerTransferCompletedEventCallback(EventSender sender, TSBInteger errorCode) {
		if (eventSink != null) {
			final FileEventListener _paramList2 = eventSink;
			long _t1 = sessionIdOf(sender);
			int[] _t2 = new int[] { StatusCodes.toEventCode(errorCode.value) };
			_paramList2.fireTransferCompleted(_t1, _t2);
			errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t2));
		}
    }

    @Override
    public final void tsbftpsServerTransferCompletedResultEventCallback(EventSender sender) {
        if (eventSink != null && sender instanceof TElSimpleFTPSServerSessionThread) {
            long _t1 = sessionIdOf(sender);
            String _t2 = Long.toString(_t1);
            String _t3 = "ConnectionID=";
            if (_t2 != null) {
                _t3 = _t3 + _t2;
            }
            String _t4 = ";Path=";
            if (_t3 != null) {
                _t4 = _t3 + ";Path=";
            }
            String _t5 = ((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpFilename();
            if (_t4 == null) {
                _t4 = _t5;
            } else if (_t5 != null) {
                _t4 = _t4 + _t5;
            }

            switch (((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpType()) {
                case 1: // download
                    eventSink.fireNotification("DownloadEnd", _t4);
                    long _t6 = sessionIdOf(sender);
                    String _t7 = ((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpFilename();
                    eventSink.fireDownloadEnd(_t6, _t7);
                    break;

                case 2: // upload
                    eventSink.fireNotification("UploadEnd", _t4);
                    long _t8 = sessionIdOf(sender);
                    String _t9 = ((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpFilename();
                    eventSink.fireUploadEnd(_t8, _t9);
                    break;
            }
        }
    }

    @Override
    public final void tsbftpsServerTransferProgressEventCallback(EventSender sender, long totalprocessed, long processedsincelastcall, TSBBoolean abort) {
        if (eventSink != null && sender instanceof TElSimpleFTPSServerSessionThread) {
            String _t2 = Long.toString(sessionIdOf(sender));
            String _t3 = "ConnectionID=";
            if (_t2 != null) {
                _t3 = _t3 + _t2;
            }

            String _t4 = ";Path=";
            if (_t3 != null) {
                _t4 = _t3 + ";Path=";
            }

            String _t5 = ((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpFilename();
            if (_t4 == null) {
                _t4 = _t5;
            } else if (_t5 != null) {
                _t4 = _t4 + _t5;
            }

            String _t6 = ";Progress=";
            if (_t4 != null) {
                _t6 = _t4 + ";Progress=";
            }

            String _t7 = Long.toString(totalprocessed);
            if (_t6 == null) {
                _t6 = _t7;
            } else if (_t7 != null) {
                _t6 = _t6 + _t7;
            }

            String _t9 = ";Total=";
            if (_t6 != null) {
                _t9 = _t6 + ";Total=";
            }

            String _t10 = Long.toString(processedsincelastcall);
            if (_t9 == null) {
                _t9 = _t10;
            } else if (_t10 != null) {
                _t9 = _t9 + _t10;
            }

            switch (((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpType()) {
                case 1: // download
                    eventSink.fireNotification("DownloadProgress", _t9);
                    long _t8 = sessionIdOf(sender);
                    String _t14 = ((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpFilename();
                    eventSink.fireDownloadProgress(_t8, _t14, totalprocessed, processedsincelastcall);
                    break;

                case 2: // upload
                    eventSink.fireNotification("UploadProgress", _t9);
                    long _t12 = sessionIdOf(sender);
                    String _t13 = ((sender instanceof TElSimpleFTPSServerSessionThread) ? (TElSimpleFTPSServerSessionThread) sender : null).getCurrOpFilename();
                    eventSink.fireUploadProgress(_t12, _t13, totalprocessed, processedsincelastcall);
                    break;
            }
        }
    }

    @Override
    public final void tsbftpsServerWriteFileEventCallback(EventSender sender, byte[] buffer, TSBInteger errorCode) {
        if (eventSink != null) {
            int[] _t1 = new int[] { StatusCodes.toEventCode(errorCode.value) };
            int _t2 = (buffer != null ? buffer.length : 0);
            // The data is stored before fireWriteFile so it is available in fileBuffer for the
            // whole listener call.
            fileBuffer.storeRange(sessionIdOf(sender), "", buffer, 0, _t2);
            try {
                eventSink.fireWriteFile(sessionIdOf(sender), _t1);
            } finally {
                fileBuffer.release(sessionIdOf(sender), "");
            }
            // The error code is copied back only when the listener returns normally; if it throws,
            // the exception propagates and errorCode keeps the library's value.
            errorCode.value = StatusCodes.fromEventCode(CoreUtils.firstInt(_t1));
        }
    }

    @Override
    public final void tsbtcpServerListeningStartedEventCallback(EventSender sender, String localAddress, int port) {
        if (eventSink != null) {
            String _t1 = ":";
            if (localAddress != null) {
                _t1 = localAddress + _t1;
            }
            String _t2 = Integer.toString(port);
            if (_t1 == null) {
                _t1 = _t2;
            } else if (_t2 != null) {
                _t1 = _t1 + _t2;
            }
            eventSink.fireNotification("ListeningStarted", _t1);
        }
    }

    @Override
    public final void tsbtcpServerListeningStoppedEventCallback(EventSender sender, String localAddress, int port) {
        if (eventSink != null) {
            String _t1 = ":";
            if (localAddress != null) {
                _t1 = localAddress + _t1;
            }
            String _t2 = Integer.toString(port);
            if (_t1 == null) {
                _t1 = _t2;
            } else if (_t2 != null) {
                _t1 = _t1 + _t2;
            }
            eventSink.fireNotification("ListeningStopped", _t1);
        }
    }

    public FtpsServerController(Object owner, Object eventSink){
        super(owner, eventSink);
        // The owner becomes the listener only when it implements FileEventListener; otherwise
        // eventSink stays null and most callbacks do nothing. The eventSink parameter goes only to
        // the base class and does not set this field.
        if (owner instanceof FileEventListener) {
            this.eventSink = ((owner instanceof FileEventListener) ? (FileEventListener) owner : null);
        }

        ftpServer = null;
        sessionPool = new TElSessionPool();
        certSettings = new CertificateSpecList();
        certStore = certSettings;
        userRegistry = new UserCollection();
        // The registry keeps names unique and starts marked modified, which
        // getProperty("RefreshUsers") reports as "True". It also receives a UserChangeForwarder
        // built with this controller.
        userRegistry.setUniqueNames(true);
        userRegistry.setModified(true);
        userRegistry.addListener(new UserChangeForwarder(this));
        userRegistryAlias = userRegistry;
        speedSettings = new NetworkSettings();
        tlsSettings = new SslServerConfigurer();
        fileBuffer = new ResponseCache();
        fileLister = new FileEntryCache();
        externalCryptoSettings = new ExternalCryptoData();
        connectionCerts = new CertificateSpecList();
        connectionRecord = null;

        // initServer must run after all the helpers above exist, because it clears and resets each
        // of them.
        initServer();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    @Override
    public final void reset() throws ClassNotFoundException {
        super.reset();
        if (ftpServer != null && ftpServer.getActive()) {
            ftpServer.stop();
        }
        initServer();
    }

    public final void initServer(){
        // Each call creates a new server object, so every handler below must be attached again;
        // only the shared sessionPool is reused.
        ftpServer = new TElSimpleFTPSServer();
        ftpServer.setSessionPool(sessionPool);
        // The remote sign and decrypt handlers are not attached here; startServer adds them only
        // when the external crypto level is 2.
        ftpServer.setOnBeforeNewConnection(new TSBSimpleFTPSServerBeforeNewConnectionEvent(this));
        ftpServer.setOnNewConnection(new TSBSimpleFTPSServerNewConnectionEvent(this));
        ftpServer.setOnAuthAttempt(new TSBSimpleFTPSServerAuthAttemptEvent(this));
        ftpServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this));
        ftpServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this));
        ftpServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this));
        ftpServer.setOnCloseConnection(new TSBSimpleFTPSServerCloseConnectionEvent(this));
        ftpServer.setOnSessionException(new TSBFTPSServerExceptionEvent(this));
        ftpServer.setOnBeforeMakeDirectory(new TSBFTPSServerBeforeMakeDirectoryEvent(this));
        ftpServer.setOnBeforeRemoveDirectory(new TSBFTPSServerBeforeRemoveDirectoryEvent(this));
        ftpServer.setOnBeforeChangeDirectory(new TSBFTPSServerBeforeChangeDirectoryEvent(this));
        ftpServer.setOnBeforeFileList(new TSBFTPSServerBeforeFileListEvent(this));
        ftpServer.setOnBeforeRequestFileInfo(new TSBFTPSServerBeforeRequestFileInfoEvent(this));
        ftpServer.setOnBeforeFileRetrieve(new TSBFTPSServerBeforeFileRetrieveEvent(this));
        ftpServer.setOnBeforeFileStore(new TSBFTPSServerBeforeFileStoreEvent(this));
        ftpServer.setOnBeforeRemoveFile(new TSBFTPSServerBeforeRemoveFileEvent(this));
        ftpServer.setOnBeforeFileRename(new TSBFTPSServerBeforeFileRenameEvent(this));
        ftpServer.setOnMakeDirectory(new TSBFTPSServerMakeDirectoryEvent(this));
        ftpServer.setOnRemoveDirectory(new TSBFTPSServerRemoveDirectoryEvent(this));
        ftpServer.setOnChangeDirectory(new TSBFTPSServerChangeDirectoryEvent(this));
        ftpServer.setOnFileList(new TSBFTPSServerFileListEvent(this));
        ftpServer.setOnFileListItem(new TSBFTPSServerFileListItemEvent(this));
        ftpServer.setOnFileListClose(new TSBFTPSServerFileListCloseEvent(this));
        ftpServer.setOnRequestFileInfo(new TSBFTPSServerRequestFileInfoEvent(this));
        ftpServer.setOnFileRetrieve(new TSBFTPSServerFileRetrieveEvent(this));
        ftpServer.setOnFileStore(new TSBFTPSServerFileStoreEvent(this));
        ftpServer.setOnReadFile(new TSBFTPSServerReadFileEvent(this));
        ftpServer.setOnWriteFile(new TSBFTPSServerWriteFileEvent(this));
        ftpServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this));
        ftpServer.setOnTransferCompleted(new TSBFTPSServerTransferCompletedEvent(this));
        ftpServer.setOnRemoveFile(new TSBFTPSServerRemoveFileEvent(this));
        ftpServer.setOnFileRename(new TSBFTPSServerFileRenameEvent(this));
        ftpServer.setOnMakeDirectoryResult(new TSBFTPSServerMakeDirectoryResultEvent(this));
        ftpServer.setOnRemoveDirectoryResult(new TSBFTPSServerRemoveDirectoryResultEvent(this));
        ftpServer.setOnChangeDirectoryResult(new TSBFTPSServerChangeDirectoryResultEvent(this));
        ftpServer.setOnRequestFileInfoResult(new TSBFTPSServerRequestFileInfoResultEvent(this));
        ftpServer.setOnFileRetrieveResult(new TSBFTPSServerFileRetrieveResultEvent(this));
        ftpServer.setOnFileStoreResult(new TSBFTPSServerFileStoreResultEvent(this));
        ftpServer.setOnTransferCompletedResult(new TSBFTPSServerTransferCompletedResultEvent(this));
        ftpServer.setOnRemoveFileResult(new TSBFTPSServerRemoveFileResultEvent(this));
        ftpServer.setOnFileRenameResult(new TSBFTPSServerFileRenameResultEvent(this));
        ftpServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this));
        ftpServer.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
        ftpServer.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
        // After rewiring, the helper state returns to its initial form: certificates, users,
        // connection certificates, cached file data, listing entries, external crypto fields,
        // network settings and TLS defaults.
        certSettings.clearElements();
        AuthHelper.clearState(userRegistry);
        connectionCerts.clearElements();
        fileBuffer.clearAll();
        fileLister.clear();
        externalCryptoSettings.resetFields();
        speedSettings.resetDefaults();
        tlsSettings.initDefaults();
        dualStack = false;
        clientAuthMode = 0;
        activeChannel = 0;
        // 63 is 1+2+4+8+16+32, all six bits that applySecurityOptions keeps.
        securityOptions = 63;
    }

    // Property handlers
    public final void resetHost(String currentValue){
        ftpServer.setHost("");
    }

    public final void resetPort(int currentValue){
        ftpServer.setPort(21);
    }

    public final void resetHandshakeTimeout(int currentValue){
        ftpServer.setHandshakeTimeout(20000);
    }

    public final void resetSessionTimeout(int currentValue){
        ftpServer.setSessionTimeout(360000);
    }

    public final void resetAllowAnonymous(boolean currentValue){
        ftpServer.setAllowAnonymous(false);
    }

    public final void resetDataPortRangeFrom(int currentValue){
        ftpServer.setDataPortRangeFrom(0);
    }

    public final void resetDataPortRangeTo(int currentValue){
        ftpServer.setDataPortRangeTo(0);
    }

    // Unlike the reset handlers, this one turns UTF-8 on, whatever currentValue holds.
    public final void enableUseUTF8(boolean currentValue){
        ftpServer.setUseUTF8(true);
    }

    public final void resetRootDirectory(String currentValue){
        ftpServer.setRootDirectory("");
    }

    public final void resetDataHost(String currentValue){
        ftpServer.setDataHost("");
    }

    public final void resetImplicitSSL(boolean currentValue){
        ftpServer.setImplicitSSL(false);
    }

    public final void resetReadOnly(boolean currentValue){
        ftpServer.setReadOnly(false);
    }

    // Keeps only bits 0x01 to 0x20 of the requested mask and stores the result, so 0x4F becomes
    // 0x0F because 0x40 is dropped. Only the field changes; each session picks it up as it
    // connects.
    public final void applySecurityOptions(int secureOptions){
        int option = 0;
        if ((secureOptions & 1) != 0) {
            option |= 1;
        }
        if ((secureOptions & 2) != 0) {
            option |= 2;
        }
        if ((secureOptions & 4) != 0) {
            option |= 4;
        }
        if ((secureOptions & 8) != 0) {
            option |= 8;
        }
        if ((secureOptions & 0x10) != 0) {
            option |= 0x10;
        }
        if ((secureOptions & 0x20) != 0) {
            option |= 0x20;
        }
        securityOptions = option;
    }

    public final void resetPassiveHost(String currentValue){
        ftpServer.setPassiveModeHost("");
    }

    public final void startServer() {
        // Starting twice raises an error. Everything after this check copies pending configuration
        // onto ftpServer, so fields set while the server runs wait for the next start.
        if (ftpServer.getActive()) {
            CoreUtils.raiseError(1048579, "The server is already in active state");
            throw null; // not reached, the call above always throws
        }
        // tls-specific setup
        certStorage = new TElMemoryCertStorage(null);
        // A new memory storage is built on each start, so certificates removed from certSettings
        // since the previous start do not stay with the server.
        StorageCopyUtils.copyCertificates(certSettings, certStorage, true, true, false);
        ftpServer.setCertStorage(certStorage);

        // Unique-name mode is set before the server's user list is cleared and refilled in
        // registry order.
        ftpServer.getUsers().setUniqueUsernames(userRegistry.uniqueNames);
        ftpServer.getUsers().clear();
        for (int i = 0, count = userRegistry.items.size(); i < count; i++) {
            ftpServer.getUsers().addUniversalUser(userRegistry.get(i).universalUser);
        }

        // Limits are pushed only when positive, so zero or negative values leave the server's
        // current limit in place. cacheTtl feeds the incoming limit and maxConnections the
        // outgoing one.
        if (speedSettings.cacheTtl > 0) {
            ftpServer.setIncomingSpeedLimit(speedSettings.cacheTtl);
        }
        if (speedSettings.maxConnections > 0) {
            ftpServer.setOutgoingSpeedLimit(speedSettings.maxConnections);
        }

        // The IPv6 switch comes from speedSettings.useProxy.
        ftpServer.setUseIPv6(speedSettings.useProxy);
        ftpServer.getSocketSettings().setDualStack(dualStack);

        // configureServer runs before the mode switch, so the switch has the last word on bit 2
        // and implicit SSL. Mode 1 clears bit 2, mode 2 sets it with implicit SSL off, mode 3 sets
        // it with implicit SSL on, and any other mode leaves both as configureServer left them.
        tlsSettings.configureServer(ftpServer.getTplServer());
        switch (tlsSettings.mode) {
            case 1:
                ftpServer.setSecurityOptions(ftpServer.getSecurityOptions() & ~2);
                break;
            case 2:
                ftpServer.setSecurityOptions(ftpServer.getSecurityOptions() | 2);
                ftpServer.setImplicitSSL(false);
                break;
            case 3:
                ftpServer.setSecurityOptions(ftpServer.getSecurityOptions() | 2);
                ftpServer.setImplicitSSL(true);
                break;
        }

        // 0 disables client certificates, 1 requests one, and any other value requires one.
        if (clientAuthMode == 0) {
            ftpServer.setClientAuthentication(false);
        } else {
            ftpServer.setClientAuthentication(true);
            if (clientAuthMode == 1) {
                ftpServer.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
            } else {
                ftpServer.setAuthenticationLevel(TSBAuthenticationLevel.alRequireCert);
            }
        }

        // Only level 2 routes private-key operations to the listener, using the certificate at
        // index 0. The handlers stay on this server object until initServer replaces it.
        if (externalCryptoSettings.level == 2) {
            ftpServer.getRemoteSigningParams().setCertificateIndex(0);
            ftpServer.setOnRemoteSign(new TSBSimpleSSLServerRemoteSignEvent(this));
            ftpServer.setOnRemoteDecrypt(new TSBSimpleSSLServerRemoteDecryptEvent(this));
        }

        try {
            // The hook receives the fully configured server just before start. Any exception from
            // the hook or from start is rethrown wrapped as "Operation failed".
            runHook(0, "FTPServer.BeforeStartServer.FTPServer", ftpServer);
            ftpServer.start();
        } catch (Exception exc) {
            StatusCodes.raiseWrapped(exc, "Operation failed");
            throw null; // not reached, the call above always throws
        }
    }

    @Override
    public final void setProperty(String propName, String propValue) {
        int intVal;
        boolean boolVal;

        if (CoreUtils.equalsIgnoreCaseNullable(propName, "SecurityOptions")) {
            try {
                intVal = (int)CoreUtils.parseLongValue(propValue);
            } catch (Throwable exc) {
                CoreUtils.raiseFormatted("Invalid Int32 value (%s)", new Object[] { propValue });
                throw null; // not reached, the call above always throws
            }
            // Changes only the field, so sessions that are already open keep the options they
            // connected with.
            applySecurityOptions(intVal);
            return;
        }

        if (CoreUtils.equalsIgnoreCaseNullable(propName, "DualStack")) {
            boolVal = BoolUtils.parseBoolean(propValue);
            dualStack = boolVal;
            return;
        }

        if (CoreUtils.equalsIgnoreCaseNullable(propName, "ClientAuth")) {
            try {
                intVal = (int)CoreUtils.parseLongValue(propValue);
            } catch (Throwable exc) {
                CoreUtils.raiseFormatted("Invalid Int32 value (%s)", new Object[] { propValue });
                throw null; // not reached, the call above always throws
            }
            // Stored without a range check and applied at the next startServer: 0 means none, 1
            // request, anything else require.
            clientAuthMode = intVal;
            return;
        }

        if (CoreUtils.equalsIgnoreCaseNullable(propName, "ActiveChannel")) {
            try {
                intVal = (int)CoreUtils.parseLongValue(propValue);
            } catch (Throwable exc) {
                CoreUtils.raiseFormatted("Invalid Int32 value (%s)", new Object[] { propValue });
                throw null; // not reached, the call above always throws
            }
            if (intVal == 1) {
                activeChannel = 1;
            } else {
                activeChannel = 0;
            }
            return;
        }

        if (CoreUtils.equalsIgnoreCaseNullable(propName, "RefreshUsers")) {
            boolVal = BoolUtils.parseBoolean(propValue);
            // The flag is stored in either case; only true triggers an immediate full resync of
            // the running server's users through action 0.
            userRegistry.modified = boolVal;
            if (boolVal) {
                applyUserChange(-1, "", 0);
            }
            return;
        }

        // Keys take the form MessageTable[greeting], MessageTable[<code>] or
        // MessageTable[<code>,<option>]. The bracketed text is split at the first comma, greeting
        // sets the greeting text, and any other key must parse as a number. Nothing changes when
        // no server exists.
        if (SBStrUtils.stringStartsWith(propName, "MessageTable[", true)) {
            if (ftpServer != null && SBStrUtils.stringStartsWith(propName, "MessageTable[")) {
                String indexSubstr = SBStrUtils.stringSubstring(propName, 14);
                if (SBStrUtils.stringEndsWith(indexSubstr, "]")) {
                    int _t2 = indexSubstr != null ? indexSubstr.length() : 0;
                    indexSubstr = SBStrUtils.stringSubstring(indexSubstr, 1, _t2 - 1);
                }
                String indexOpt = "";
                int delimPos = SBStrUtils.stringIndexOf(indexSubstr, ',');
                if (delimPos >= 1) {
                    indexOpt = SBStrUtils.stringSubstring(indexSubstr, delimPos + 1);
                    indexSubstr = SBStrUtils.stringSubstring(indexSubstr, 1, delimPos - 1);
                }
                if (SBStrUtils.stringEquals(indexSubstr, "greeting")) {
                    ftpServer.getMessageTable().setGreeting(propValue);
                } else {
                    // parseLongOr returns -1 for text that is not a number, so -1 itself cannot be
                    // used as a command code.
                    int cmdCode = (int)CoreUtils.parseLongOr(-1L, indexSubstr);
                    if (cmdCode == -1) {
                        CoreUtils.raiseError(1048577, "Invalid command code");
                        throw null; // not reached, the call above always throws
                    }
                    ftpServer.getMessageTable().setMessage(cmdCode, propValue, indexOpt);
                }
            }
            return;
        }

        super.setProperty(propName, propValue);
    }

    @Override
    public final String getProperty(String name) {
        int opts;

        if (CoreUtils.equalsIgnoreCaseNullable(name, "SecurityOptions")) {
            opts = securityOptions;
            return Long.toString(opts);
        }

        if (CoreUtils.equalsIgnoreCaseNullable(name, "DualStack")) {
            return !dualStack ? "False" : "True";
        }

        if (CoreUtils.equalsIgnoreCaseNullable(name, "ClientAuth")) {
            opts = clientAuthMode;
            return Long.toString(opts);
        }

        if (CoreUtils.equalsIgnoreCaseNullable(name, "ActiveChannel")) {
            opts = activeChannel;
            return Long.toString(opts);
        }

        if (CoreUtils.equalsIgnoreCaseNullable(name, "RefreshUsers")) {
            return !userRegistry.modified ? "False" : "True";
        }

        if (SBStrUtils.stringStartsWith(name, "MessageTable[", true)) {
            // With no server, MessageTable keys read as an empty string instead of raising an
            // error.
            if (ftpServer == null || !SBStrUtils.stringStartsWith(name, "MessageTable[")) {
                return "";
            }

            String indexSubstr = SBStrUtils.stringSubstring(name, 14);
            if (SBStrUtils.stringEndsWith(indexSubstr, "]")) {
                int _t2 = indexSubstr != null ? indexSubstr.length() : 0;
                indexSubstr = SBStrUtils.stringSubstring(indexSubstr, 1, _t2 - 1);
            }
            String indexOpt = "";
            int delimPos = SBStrUtils.stringIndexOf(indexSubstr, ',');
            if (delimPos >= 1) {
                indexOpt = SBStrUtils.stringSubstring(indexSubstr, delimPos + 1);
                indexSubstr = SBStrUtils.stringSubstring(indexSubstr, 1, delimPos - 1);
            }
            if (SBStrUtils.stringEquals(indexSubstr, "greeting")) {
                return ftpServer.getMessageTable().getGreeting();
            }

            long _t4 = CoreUtils.parseLongOr(-1L, indexSubstr);
            if (_t4 == -1) {
                CoreUtils.raiseError(1048577, "Invalid command code");
                throw null; // not reached, the call above always throws
            }
            return (ftpServer.getMessageTable().getMessage((int) _t4, indexOpt));
        }

        // ControlChannelLog[n] returns entry n of the server's control channel log. Bracketed text
        // that is not a number becomes -1 through strToIntDef and is passed on to the server as
        // is.
        if (SBStrUtils.stringStartsWith(name, "ControlChannelLog[", true)) {
            int idx =  SBStrUtils.stringIndexOf(name, '[');
            int _t6 = name != null ? name.length() : 0;
            long logIndex = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(name, idx + 1, _t6 - idx - 1)), -1);
            return (ftpServer.getControlChannelLog(logIndex));
        }

        return super.getProperty(name);
    }

    //api
    public final void applyUserChange(int idx, String keys, int action) {
        if (ftpServer == null || !ftpServer.getActive()) {
            return;
        }

        // apply changes
        switch (action) {
            case 0:
                ftpServer.getUsers().clear();
                for (int i = 0, count = userRegistry.items.size(); i < count; i++) {
                    ftpServer.getUsers().addUniversalUser(userRegistry.get(i).universalUser);
                }
                return;
            case 1:
                // An index at or past the server's current count appends the user instead of
                // inserting it.
                if (idx < ftpServer.getUsers().getCount()) {
                    ftpServer.getUsers().insertUniversalUser(idx, userRegistry.get(idx).universalUser);
                } else {
                    ftpServer.getUsers().addUniversalUser(userRegistry.get(idx).universalUser);
                }
                return;
            case 2:
                ftpServer.getUsers().deleteUser(keys);
                return;
            case 3:
                // The index found in the registry is reused for the server's list, which relies on
                // both lists being in the same order, as startServer and action 0 build them.
                idx = userRegistry.findUserIndex(keys);
                ftpServer.getUsers().updateUniversalUser(idx, userRegistry.get(idx).universalUser);
                return;
        }
    }

    // Loads one session's address, port, connection details and certificates into connectionRecord
    // and connectionCerts; does nothing while the server is inactive.
    public final void loadConnectionInfo(long sessionId) {
        if (!ftpServer.getActive()) {
            return;
        }

        TElSimpleSSLServerConnectionInfo info = new TElSimpleSSLServerConnectionInfo();
        TElMemoryCertStorage myCerts = new TElMemoryCertStorage();
        // activeChannel == 1 is passed as the flag that chooses which side's certificates the
        // library returns into myCerts.
        ftpServer.getConnectionInfo(sessionId, activeChannel == 1, info, myCerts);
        String ip = info.getAddress();
        int port = info.getPort();

        connectionRecord = new ConnectionSettings(sessionId, port, ip);
        connectionRecord.loadFromInfoStruct(info.getConnectionInfo());
        connectionCerts.clearElements();
        // Each certificate is saved to a byte buffer and wrapped as a CertificateSpec, replacing
        // the list filled by the previous call.
        for (int i = 0, targetCount = myCerts.getCount(); i < targetCount; ++i) {
            byte[] certData = myCerts.getCertificate(i).saveToBuffer("", 1);
            CertificateSpec cert = new CertificateSpec(certData,0,(certData != null ? certData.length : 0));
            connectionCerts.appendItem(cert);
        }
    }
}
