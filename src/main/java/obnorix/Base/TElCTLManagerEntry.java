/*
 * Downloads a certificate trust list from one base URL on first use, then downloads issuer
 * certificates listed in it. findCACertificate holds FLock for writing for its whole run and calls
 * downloadCTL while FCtl is null. It matches items by authority key identifier or by issuer-name
 * hash, and calls downloadCert for each match that has no certificate yet. Downloaded certificates
 * stay in their items, so later lookups reuse them until FCtl is replaced. Both download methods
 * copy the validator's TLS session settings into their HTTPS client.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.HTTP.Client.TElHTTPSClient;

public class TElCTLManagerEntry extends TSBBaseObject
{

	protected  TElCTLManager FOwner;	
	protected  TElCTL FCtl = (TElCTL)((TElCTL)null);	
	protected  String FCtlURL = "";	
	/**
	 * Guards FCtl and the certificates cached inside its items.
	 */
	protected  TElSharedResource FLock = (TElSharedResource)(new TElSharedResource());
	public final  void handleEmptyCertificateValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult serverValidationResult)
	{
		// Sets the validity of every server certificate to cvOk; both download methods install
		// this as their client's certificate-validation handler.
		serverValidationResult.Validity = TSBCertificateValidity.cvOk;
	}
	static{
		fpc_init_typed_consts_helper();
	}

	public  void Destroy()
	{
		Object[] buffers = new Object[] {FCtl};
		SBUtils.freeAndNil(buffers);
		FCtl = (TElCTL)buffers[0];
		Object[] buffers1 = new Object[] {FLock};
		 SBUtils.freeAndNil(buffers1);
		FLock = (TElSharedResource)buffers1[0];
		super.Destroy();
	}

	public final  void downloadCTL(TElX509CertificateValidator validator, TElMemoryCertStorage intermediateCACertificates)
	{
		// Any earlier list is freed before a new one is built in its place.
		if (FCtl != null)
		{
			Object[] buffers1 = new Object[] {FCtl};
			 SBUtils.freeAndNil(buffers1);
			FCtl = (TElCTL)buffers1[0];
		}

		FCtl = (TElCTL)(new TElCTL());
		try
		{
			TElHTTPSClient client = (TElHTTPSClient)(new TElHTTPSClient());
			TElMemoryStream output = (TElMemoryStream)(new TElMemoryStream());

			try
			{
				client.setAutoValidateCertificates(false);
				client.setTLSSessionGroup(validator.getTLSSessionGroup());
				client.setTLSSessionLifetime(validator.getTLSSessionLifetime());
				client.setUseSSLSessionResumption(validator.getUseTLSSessionResumption());

				client.setOutputStream(output);
				client.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleEmptyCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

				String[] buffers = new String[1];
				ArrayHelper.initStrings(buffers, 0);
				buffers[0] = "";
				// "authroot.stl" is appended directly to FCtlURL, so the base URL must already end
				// with its own separator.
				ArrayHelper.concat(FCtlURL, "authroot.stl", buffers);
				int resultCode = client.get(buffers[0]);

				// Only a 2xx response is parsed. Any other status keeps FCtl as an empty list with
				// no items. findCACertificate treats that empty list as loaded and does not
				// download again.
				if (resultCode >= 200 && resultCode < 300)
				{
					client.getOutputStream().setPosition(0L);
					// Rewound because the client has just written the response body into output.
					FCtl.loadFromStream(client.getOutputStream(), validator, intermediateCACertificates);
				}


			}
			finally
			{
				Object[] buffers2 = new Object[] {client};
				 SBUtils.freeAndNil(buffers2);
				client = (TElHTTPSClient)buffers2[0];
				Object[] buffers3 = new Object[] {output};
				 SBUtils.freeAndNil(buffers3);
				output = (TElMemoryStream)buffers3[0];
			}

		}
		catch (java.lang.Throwable e)  /* no 'on' statement */
		{
			// Any exception, from the network or from the signature and signer checks in
			// loadFromBuffer, frees the list and leaves FCtl null, so the next findCACertificate
			// tries the download again.
			Object[] buffers4 = new Object[] {FCtl};
			SBUtils.freeAndNil(buffers4);
			FCtl = (TElCTL)buffers4[0];
		}

	}

	public final  void downloadCert(TElX509CertificateValidator validator, TElCTLItem ctlItem)
	{
		if (ctlItem.FCert == null)
		{
			String[] buffers = new String[1];
			ArrayHelper.initStrings(buffers, 0);
			buffers[0] = "";
			// The certificate file name is the item's hash, converted with binaryToString,
			// followed by ".crt"; it is fetched from the same base URL as the list.
			ArrayHelper.concat(SBBufferUtils.binaryToString(ctlItem.getHash()), ".crt", buffers);
			String certFileName = buffers[0];

			// Network and parse errors are swallowed here, so a failed download simply leaves
			// ctlItem.FCert null.
			try
			{
				TElHTTPSClient client = (TElHTTPSClient)(new TElHTTPSClient());
				TElMemoryStream output = (TElMemoryStream)(new TElMemoryStream());

				try
				{
					client.setAutoValidateCertificates(false);
					client.setTLSSessionGroup(validator.getTLSSessionGroup());
					client.setTLSSessionLifetime(validator.getTLSSessionLifetime());
					client.setUseSSLSessionResumption(validator.getUseTLSSessionResumption());

					client.setOutputStream(output);
					client.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleEmptyCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

					String[] buffers1 = new String[1];
					ArrayHelper.initStrings(buffers1, 0);
					buffers1[0] = "";
					ArrayHelper.concat(FCtlURL, certFileName, buffers1);
					int resultCode = client.get(buffers1[0]);

					if (resultCode >= 200 && resultCode < 300)
					{
						client.getOutputStream().setPosition(0L);
						// Responses of 8192 bytes or more are rejected. The remaining bytes must
						// hash, with the list's algorithm, to the item's FHash before they are
						// parsed as a certificate.
						if (SBStreams.streamSize(client.getOutputStream()) < 8192L && certMatchesHash(client.getOutputStream(), ctlItem))
						{
							TElX509Certificate cert = (TElX509Certificate)(new TElX509Certificate(null));
							try
							{
								cert.loadFromStream(client.getOutputStream(), 0);
								cert.setSource((short)5);
								// The certificate is cached in the item only if it loaded without
								// an exception; on failure it is freed and the item keeps no
								// certificate.
								ctlItem.FCert = (TElX509Certificate)cert;
							}
							catch (java.lang.Throwable ee)  /* no 'on' statement */ {
								Object[] buf1 = new Object[] {cert};
								SBUtils.freeAndNil(buf1);
								cert = (TElX509Certificate)buf1[0];
							}
						}

					}


				}
				finally
				{
					Object[] buffers2 = new Object[] {client};
					 SBUtils.freeAndNil(buffers2);
					client = (TElHTTPSClient)buffers2[0];
					Object[] buffers3 = new Object[] {output};
					 SBUtils.freeAndNil(buffers3);
					output = (TElMemoryStream)buffers3[0];
				}

			}
			catch (java.lang.Throwable e)  /* no 'on' statement */  {}
		}

	}

	private boolean certMatchesHash(TElStream stream, TElCTLItem ctlItem)
	{
		// Without a loaded list there is no hash algorithm to check against, so nothing matches.
		if (FCtl == null)
			return false;
		byte[] certData = new byte[(int)(SBStreams.streamSize(stream))];
		stream.read(certData, 0, certData.length);
		// Rewound after reading so that loadFromStream in downloadCert parses the same bytes from
		// the start.
		stream.setPosition(0L);
		byte[] certHash = (byte[])TElHashFunction.hash(TElHashFunction.class, FCtl.FHashAlgorithm, certData, 0, certData.length);
		return SBBufferUtils.compareContent(certHash, ctlItem.getHash());
	}

	public final  boolean findCACertificate(TElX509Certificate cert, ArrayList foundCerts, TElX509CertificateValidator validator, TElMemoryCertStorage intermediateCACertificates)
	{
		boolean result = false;
		// A write lock is taken even for lookups, because this path may replace FCtl and store
		// certificates into items.
		FLock.waitToWrite();
		try
		{
			if (FCtl == null)
				downloadCTL(validator, intermediateCACertificates);
			// The download failed; the finally block still releases the lock.
			if (FCtl == null)
				return false;
			byte[] akiKeyID = (byte[])(SBBufferUtils.cloneArray(cert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier()));
			byte[] issuerSubjectName = (byte[])cert.getEncodedIssuer();
			// The encoded issuer name is hashed with algorithm 28930, and the result is compared
			// with each item's subject-name hash.
			byte[] issuerSubjectNameHash = (byte[])TElHashFunction.hash(TElHashFunction.class, 28930, issuerSubjectName, 0, issuerSubjectName == null ? 0 : issuerSubjectName.length);
			for (int i = 0, stop = -1 + (FCtl.getCount()); i <= stop; i++)
			{
				// An item matches if its key ID equals a non-empty authority key identifier, or if
				// its subject-name hash equals the issuer hash. Every matching item that ends up
				// with a certificate is added, so foundCerts can receive several certificates in
				// one call.
				if ((akiKeyID != null && akiKeyID.length > 0 && SBBufferUtils.compareContent(FCtl.getItems(i).getKeyID(), akiKeyID)) || (SBBufferUtils.compareContent(FCtl.getItems(i).getSubjectMD5Hash(), issuerSubjectNameHash)))
				{
					TElCTLItem ctlItem = (TElCTLItem)(FCtl.getItems(i));
					if (ctlItem.getCert() == null)
							downloadCert(validator, ctlItem);
					if (ctlItem.getCert() != null)
					{
						foundCerts.add_2(ctlItem.getCert());
						result = true;
					}

				}

			}

		}
		finally
		{
			FLock.done();
		}

		return result;
	}

	public String getCtlURL()
	{
		return FCtlURL;
	}

	public TElCTLManager getOwner()
	{
		return FOwner;
	}

	public void setCtlURL(String value)
	{
		FCtlURL = value;
	}

	public void setOwner(TElCTLManager value)
	{
		FOwner = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


}
