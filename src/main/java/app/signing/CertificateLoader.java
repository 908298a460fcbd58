/*
 * Loads certificates, certificate requests, OCSP responses, CRLs and certificate/key pairs into
 * objects the caller supplies, from streams, files or byte ranges. The certificate loaders try the
 * certificate object first and fall back to the request object, recording which one succeeded in
 * spec.source. Non-zero library return codes are handed to ValueUtils.throwHexError with a
 * message. File loaders close their stream before rethrowing any error caught while reading, and
 * checked exceptions leave through rethrow without being declared.
 */
package app.signing;

import java.io.FileInputStream;
import java.io.InputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElStream;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElCertificateRevocationListEx;
import obnorix.PKI.TElX509CertificateEx;

public abstract class CertificateLoader {
	// spec.source: 0 = nothing loaded, 1 = certificate, 2 = certificate request
	public static void loadCertificateFromStream(CertificateSpec spec,
			InputStream certStream, String password) {
		try {
			byte[] buf = null;
			// The whole stream is read and parsed; a null buffer is passed on as length zero.
			buf = SBUtils.streamToBuffer(certStream, 0);
			int bytesRead = (buf != null) ? buf.length : 0;
			// The source is reset before any attempt, so a failed call never leaves the value from
			// an earlier load.
			spec.source = 0;
			try {
				int rv = spec.certificate.loadFromBufferAuto(buf, 0, bytesRead, password);
				if (rv != 0) {
					ValueUtils.throwHexError(rv, "Failed to load the certificate");
				}
				spec.source = 1;
			} catch (Throwable e) {
				try {
					TElCertificateRequest req = spec.certificateRequest;
					try {
						// The request loader tries binary parsing first and PEM second, both on
						// the same 0..bytesRead range that the certificate attempt used.
						req.loadFromBuffer(ByteArrayUtils.copyRange(buf, 0, bytesRead));
					} catch (Throwable e1) {
						req.loadFromBufferPEM(ByteArrayUtils.copyRange(buf, 0, bytesRead));
					}
					spec.source = 2;
				} catch (Throwable e1) {
					
				}
				// Errors from the request fallback are swallowed, so when both attempts fail the
				// caller gets the original certificate error, not the fallback's.
				if (spec.source == 0) {
					throw e;
				}
			}
		} catch (Throwable t) {
			// Routing through rethrow lets checked exceptions from the stream read escape a method
			// with no throws clause.
			throw rethrow(t);
		}
	}
	public static void loadCertificateFromFile(CertificateSpec spec,
			String fileName,
			String password) {
		spec.source = 0;
		try {
			int rv = spec.certificate.loadFromFileAuto(fileName, password);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the certificate");
			}
			spec.source = 1;
		} catch (Throwable e) {
			try {
				// The file fallback delegates to loadCertificateRequestFromFile, which detects the
				// format instead of trying binary and then PEM.
				loadCertificateRequestFromFile(spec.certificateRequest, fileName);
				spec.source = 2;
			} catch (Throwable e1) {
				
			}
			if (spec.source == 0) {
				throw e;
			}
		}
	}
	public static void loadCertificateFromBuffer(CertificateSpec spec,
			byte[] data,
			int offset,
			int size,
			String password) {
		spec.source = 0;
		try {
			int rv = spec.certificate.loadFromBufferAuto(data, offset, size, password);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the certificate");
			}
			spec.source = 1;
		} catch (Throwable e) {
			try {
				TElCertificateRequest req = spec.certificateRequest;
				try {
					req.loadFromBuffer(ByteArrayUtils.copyRange(data, offset, size));
				} catch (Throwable e1) {
					req.loadFromBufferPEM(ByteArrayUtils.copyRange(data, offset, size));
				}
				spec.source = 2;
			} catch (Throwable e1) {
				
			}
			if (spec.source == 0) {
				throw e;
			}
		}
	}
	public static void loadOcspResponseFromStream(TElOCSPResponse response, InputStream resp) {
		byte[] buf = SBUtils.streamToBuffer(resp, 0);
		response.load(buf, 0, (buf != null) ? buf.length : 0);
	}
	public static void loadOcspResponseFromFile(TElOCSPResponse response, String fileName) {
		try {
			if (SBStrUtils.stringIndexOf(fileName, "://") >= 1) {
				throw new OperationException(0, "The method is not supported on current platform");
			}
			else {
				FileInputStream fs = new FileInputStream(fileName);
				// The read error is held rather than thrown so the file is closed first and the
				// error is rethrown afterwards.
				Throwable ex = null;
				byte[] buf = null;
				try {
					buf = SBUtils.streamToBuffer(fs, 0);
				} catch (Throwable _ex) {
					ex = _ex;
				}
				fs.close();
				if (ex != null) {
					throw ex;
				}

				response.load(buf, 0, (buf != null) ? buf.length : 0);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}
	public static void loadOcspResponseFromBuffer(TElOCSPResponse response, byte[] data, int offset, int size) {
		response.load(data, offset, size);
	}
	public static void loadCertificateRequestFromFile(TElCertificateRequest request, String fileName) {
		try {
			Throwable ex = null;
			// Format 1 takes the plain stream loader and 2 the PEM loader; anything else is
			// reported as unsupported.
			int format = TElCertificateRequest.detectCertReqFileFormat(null, fileName);
			TElStream stream = new TElFileStream(fileName, 66);
			try {
				switch (format) {
					case 1:
						request.loadFromStream(stream, 0);
						break;
					case 2:
						request.loadFromStreamPEM(stream, 0);
						break;
					default:
						ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
				}

			} catch (Throwable _ex) {
				ex = _ex;
			}
			stream.close();
			if (ex != null) {
				throw ex;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	public static void loadCertificateRequestFromStream(TElCertificateRequest request, TElStream stream) {
		// Format detection and loading use the same stream object, and the stream stays open for
		// the caller to close.
		int format = TElCertificateRequest.detectCertReqFileFormat(null, stream);
		switch (format) {
			case 1:
				request.loadFromStream(stream, 0);
				break;
			case 2:
				request.loadFromStreamPEM(stream, 0);
				break;
			default:
				ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
		}
	}
	public static void loadCrlFromStream(TElCertificateRevocationListEx crl, InputStream crlStream) {
		// Same dispatch as for requests, but here the loaders return codes, and a non-zero code is
		// reported as an unsupported format too.
		int format = TElCertificateRevocationList.detectCRLFileFormat(null, crlStream);
		int rv;
		switch (format) {
			case 1:
				rv = crl.loadFromStream(crlStream, 0);
				break;
			case 2:
				rv = crl.loadFromStreamPEM(crlStream, "", 0);
				break;
			default:
				ValueUtils.throwHexError(28311564, "Unsupported CRL format");
				// The return after the error call keeps rv definitely assigned, so the check below
				// only runs for formats 1 and 2.
				return;
		}

		if (rv != 0) {
			ValueUtils.throwHexError(28311564, "Unsupported CRL format");
		}
	}
	public static void loadCrlFromFile(TElCertificateRevocationListEx crl, String fileName) {
		try {
			if (SBStrUtils.stringIndexOf(fileName, "://") >= 1) {
				throw new OperationException(0, "The method is not supported on current platform");
			}
			else {
				boolean isBinaryLoaded = false;
				Throwable ex = null;
				FileInputStream fs = new FileInputStream(fileName);
				try {
					// The file loader does no detection: a non-zero binary result is not an error,
					// it only leads to a PEM attempt.
					isBinaryLoaded = crl.loadFromStream(fs, 0) == 0;
				} catch (Throwable _ex) {
					ex = _ex;
				}

				fs.close();
				if (ex != null) {
					throw ex;
				}

				if (!isBinaryLoaded) {
					isBinaryLoaded = false;
					ex = null;
					// The file is reopened because the first stream was read and closed by the
					// binary attempt.
					fs = new FileInputStream(fileName);
					try {
						isBinaryLoaded = crl.loadFromStreamPEM(fs, "", 0) == 0;
					} catch (Throwable _ex) {
						ex = _ex;
					}

					fs.close();
					if (ex != null) {
						throw ex;
					}

					// Only when both the binary and the PEM attempt return non-zero is the CRL
					// reported as unsupported.
					if (!isBinaryLoaded) {
						ValueUtils.throwHexError(28311564, "Unsupported CRL format");
					}
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}
	public static void loadCrlFromBuffer(TElCertificateRevocationListEx crl, byte[] buffer, int offset, int size) {
		// Detection sees a copy of the selected range; the binary loader then reads the original
		// buffer at its offset, while the PEM loader gets a copy.
		int format = TElCertificateRevocationList.detectCRLFileFormat(ByteArrayUtils.copyRange(buffer, offset, size));
		int rv;
		switch (format) {
			case 1:
				rv = crl.loadFromBuffer(buffer, offset, size);
				break;
			case 2:
				rv = crl.loadFromBufferPEM(ByteArrayUtils.copyRange(buffer, offset, size), "");
				break;
			default:
				ValueUtils.throwHexError(28311564, "Unsupported CRL format");
				return;
		}

		if (rv != 0) {
			ValueUtils.throwHexError(28311564, "Unsupported CRL format");
		}
	}
	public static void loadCertificateAndKeyFromStreams(TElX509CertificateEx cert, InputStream certStream, InputStream keyStream, String password) {
		{
			// The certificate must load before any key is read, and the key is then loaded into
			// the same certificate object.
			int rv = cert.loadFromStreamAuto(certStream, password, 0);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the certificate");
			}
		}

		// A null key stream means the certificate is loaded alone.
		if (keyStream != null) {
			int rv = cert.loadKeyFromStreamAuto(keyStream, password, 0);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the private key");
			}
		}
	}
	public static void loadCertificateAndKeyFromFiles(TElX509CertificateEx cert, String certFileName, String keyFileName, String password) {
		{
			int rv = cert.loadFromFileAuto(certFileName, password);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the certificate");
			}
		}

		// A null or empty key file name skips the key, so a certificate-only file can be loaded.
		if ((keyFileName != null) && (keyFileName.length() > 0)) {
			int rv = cert.loadKeyFromFileAuto(keyFileName, password);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the private key");
			}
		}
	}
	public static void loadCertificateAndKeyFromBuffers(TElX509CertificateEx cert, byte[] certBytes, int certOffset, int certSize, byte[] keyBytes, int keyOffset, int keySize, String password) {
		{
			int rv = cert.loadFromBufferAuto(certBytes, certOffset, certSize, password);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the certificate");
			}
		}

		// A key size of zero or less skips the key load, so keyBytes is not touched and may be
		// null.
		if (keySize > 0) {
			int rv = cert.loadKeyFromBufferAuto(keyBytes, keyOffset, keySize, password);
			if (rv != 0) {
				ValueUtils.throwHexError(rv, "Failed to load the private key");
			}
		}
	}
	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so callers infer T as an unchecked type; the
		// RuntimeException return type lets them write "throw rethrow(t)" so the compiler sees the
		// method end there.
		throw (T) thrown;
	}
}
