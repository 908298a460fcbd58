/*
 * Presents a SamlProviderInfo as entity properties, mostly strings read and written straight
 * through its public fields. Signature state is read-only here: getSigned, getSignedWith and
 * getSignatureValidationResult have no setters. The IdP SSO link is neither stored nor returned.
 * clone yields an entity with its own data copy; the constructor that takes data shares it with
 * the caller.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlProviderInfo;

public class SAMLEntity implements Cloneable {
	/**
	 * The copy comes from newInstance plus copyFrom, so setters on the clone leave this entity
	 * unchanged.
	 */
	@Override
	public Object clone() {
		SamlProviderInfo data = getEntityData();
		CloneableState copy = data.newInstance();
		copy.copyFrom(data);
		return new SAMLEntity((SamlProviderInfo) copy);

	}

	public String getContactPerson() {

		return entityData.contactPerson;
	}

	/**
	 * Returns encryptionCertHash, and getSigningKey returns signingCertHash: both keys are read
	 * from the stored hash fields.
	 */
	public String getEncryptionKey() {

		return entityData.encryptionCertHash;
	}

	public String getEncryptionMethods() {

		return entityData.encryptionMethods;
	}

	public String getEntityID() {

		return entityData.entityId;
	}

	public int getFlags() {

		return entityData.flags;
	}

	public String getIdPSSOLink() {

		// no IdP SSO link is kept for an entity
		return null;
	}

	public String getNameIDFormats() {

		return entityData.nameIdFormats;
	}

	public String getOrganizationDisplayName() {

		return entityData.orgDisplayName;
	}

	public String getOrganizationLang() {

		return entityData.orgLang;
	}

	public String getOrganizationName() {

		return entityData.orgName;
	}

	public String getOrganizationURL() {

		return entityData.orgUrl;
	}

	/**
	 * Read-only through this class, like getSigned and getSignedWith; the values are set only on
	 * the data object.
	 */
	public int getSignatureValidationResult() {

		return entityData.signatureValidationResult;
	}

	public boolean getSigned() {

		return entityData.signed;
	}

	public String getSignedWith() {

		return entityData.metaSigningCertHash;
	}

	public String getSigningKey() {

		return entityData.signingCertHash;
	}

	/**
	 * Stored in the data object's reserved field, written by setValidUntil.
	 */
	public String getValidUntil() {

		return entityData.reserved;
	}

	/**
	 * Each setter assigns the value unchecked, null included, and turns an OperationException into
	 * an ObnoRixException.
	 */
	public void setContactPerson(String newValue)
			throws ObnoRixException {
		try {

			entityData.contactPerson = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setEncryptionKey(String newValue)
			throws ObnoRixException {
		try {

			entityData.encryptionCertHash = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setEncryptionMethods(String newValue)
			throws ObnoRixException {
		try {

			entityData.encryptionMethods = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setEntityID(String newValue) throws ObnoRixException {
		try {

			entityData.entityId = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setFlags(int newValue) throws ObnoRixException {
		try {

			entityData.flags = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setIdPSSOLink(String newValue) throws ObnoRixException {
		// the value is ignored; no IdP SSO link is kept for an entity
	}

	public void setNameIDFormats(String newValue)
			throws ObnoRixException {
		try {

			entityData.nameIdFormats = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setOrganizationDisplayName(String newValue)
			throws ObnoRixException {
		try {

			entityData.orgDisplayName = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setOrganizationLang(String newValue)
			throws ObnoRixException {
		try {

			entityData.orgLang = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setOrganizationName(String newValue)
			throws ObnoRixException {
		try {

			entityData.orgName = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setOrganizationURL(String newValue)
			throws ObnoRixException {
		try {

			entityData.orgUrl = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setSigningKey(String newValue) throws ObnoRixException {
		try {

			entityData.signingCertHash = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setValidUntil(String newValue) throws ObnoRixException {
		try {

			entityData.reserved = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public SamlProviderInfo getEntityData() {
		return entityData;
	}

	/**
	 * Keeps the given object, so edits through this entity show in the caller's data and the
	 * reverse.
	 */
	public SAMLEntity(SamlProviderInfo data) {
		entityData = data;

	}

	public SAMLEntity() {
		entityData = new SamlProviderInfo();

	}

	/**
	 * The svt codes run from 0 to 5 in steps of one; getSignatureValidationResult returns the
	 * stored int without checking it against them.
	 */
	public static final int svtValid = 0;

	public static final int svtUnknown = 1;

	public static final int svtCorrupted = 2;

	public static final int svtSignerNotFound = 3;

	public static final int svtFailure = 4;

	public static final int svtReferenceCorrupted = 5;

	private SamlProviderInfo entityData;
}
