/*
 * Public fields that hold a certificate OCSP check result: status, reason, update times and
 * revocation time.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Date;

public class TElCertificateOCSPCheckParams extends DestructibleObject 
{
	public short CertStatus;
	public int Reason;
	public Date ThisUpdate;
	public Date NextUpdate;
	public Date RevocationTime;

}
