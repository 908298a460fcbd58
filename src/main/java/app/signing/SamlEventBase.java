/*
 * Base for SAML components that holds endpoint and session lists, a provider list, certificate and
 * key-material lists, a memory certificate storage and a shared resource. The constructor creates
 * all of them and registers one NoOpDecryptionListener. currentCertificates and
 * currentKeyMaterials start as the main lists. Lookups search these lists: public key material by
 * fingerprint, and IdP services by kind and priority. Endpoints are added with their settings
 * placed either on a library endpoint object or in default fields.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TSBSAMLRequestProcessingResult;

public abstract class SamlEventBase extends ConfigPropertyHandler {
  public final SamlEndpointSettingsList endpoints;
  public final SamlEndpointSettingsList sessions;
  public final SamlProviderInfo resolvers;
  public final CertificateSpecList certificates;
  public final KeyMaterialRecordList keyMaterials;
  public final CertificateSpecList pendingCertificates;
  public final TElMemoryCertStorage certStorage;
  public final TElSharedResource sharedResource;
  public final SignatureOptions bindings;
  /**
   * Starts out pointing at the same list as certificates, and currentKeyMaterials likewise at
   * keyMaterials.
   */
  public CertificateSpecList currentCertificates;
  public KeyMaterialRecordList currentKeyMaterials;

  public SamlEventBase(Object host, Object context) {
    super(host, context);
    endpoints = new SamlEndpointSettingsList();
    sessions = new SamlEndpointSettingsList();
    resolvers = new SamlProviderInfo();
    resolvers.addEntry(new NoOpDecryptionListener());
    bindings = new SignatureOptions();
    certificates = new CertificateSpecList();
    currentCertificates = certificates;
    keyMaterials = new KeyMaterialRecordList();
    currentKeyMaterials = keyMaterials;
    pendingCertificates = new CertificateSpecList();
    certStorage = new TElMemoryCertStorage(null);
    sharedResource = new TElSharedResource();
  }

  /**
   * fp may hold several fingerprints separated by CRLF. Key materials are searched first and
   * certificates second, and the first match is returned, or null when nothing matches.
   */
  public final TElPublicKeyMaterial findPublicKeyMaterial(String fp) {
    TElPublicKeyMaterial key = null;

    if (fp == null || fp.length() == 0) {
      return null;
    }

    String[] fps = ValueUtils.splitString(fp, "\r\n");

    for (int i = 0; i < keyMaterials.items.size(); i++) {
      for (int k = 0; k < ((fps != null) ? (fps.length) : (0)); k++) {
        // Entries that are not public key material keep an empty fingerprint, and the check inside
        // the match requires public key material, so such entries are never returned.
        String fp1 = "";
        if (keyMaterials.getItem(i).keyMaterial instanceof TElPublicKeyMaterial) {
          byte[] fp2 = ((keyMaterials.getItem(i).keyMaterial instanceof TElPublicKeyMaterial) ? ((TElPublicKeyMaterial)(keyMaterials.getItem(i).keyMaterial)) : ((TElPublicKeyMaterial)null)).getFingerprint();
          fp1 = ValueUtils.toHex(fp2, (fp2 != null) ? (fp2.length) : (0));
        }

        // Matching ignores case, so "AB12" matches "ab12". A requested "*" matches the first
        // public key material in the list, whatever its fingerprint.
        if (ValueUtils.equalsIgnoreCaseNullable(fp1, fps[k]) || ValueUtils.equalsIgnoreCaseNullable(fps[k], "*")) {
          if (keyMaterials.getItem(i).keyMaterial instanceof TElPublicKeyMaterial) {
            key = (keyMaterials.getItem(i).keyMaterial instanceof TElPublicKeyMaterial) ? (TElPublicKeyMaterial)(keyMaterials.getItem(i).keyMaterial) : (TElPublicKeyMaterial)null;
            return key;
          }

        }
      }
    }

    for (int i = 0; i < certificates.items.size(); i++) {
      for (int k = 0; k < ((fps != null) ? (fps.length) : (0)); k++) {
        String fp1 = "";
        // Only entries with source 1 get a SHA-1 based fingerprint, and the wildcard is not
        // honoured for certificates.
        if (certificates.getEntry(i).source == 1) {
          byte[] fp2 = certificates.getEntry(i).certificate.getHashSHA1();
          fp2 = SBBufferUtils.digestToByteArray160(fp2);
          fp1 = SBBufferUtils.binaryToString(fp2);
        }

        // A certificate matches only when it also carries key material, and that key material is
        // returned.
        if (ValueUtils.equalsIgnoreCaseNullable(fp1, fps[k]) && certificates.getEntry(i).certificate.getKeyMaterial() != null) {
          key = certificates.getEntry(i).certificate.getKeyMaterial();
          return key;
        }
      }
    }

    return null;
  }

  /**
   * Picks an endpoint whose order equals filter, taking index when it is zero or more and
   * otherwise the one with the highest priority. It returns that endpoint's position among
   * endpoints of the same order, or -1 when none match.
   */
  public final int getServiceIndex(int filter, int index) {
    int result = -1;
    int priority = -1;

    if (index >= endpoints.items.size()) {
      ValueUtils.throwHexError(0x1D0_000C, "IdP service index is out of bounds");
    }

    if (index < 0) {
      for (int i = 0; i < endpoints.items.size(); i++) {
        if (endpoints.getEntry(i).order == filter) {
          // result below zero lets the first match win whatever its priority. Because the
          // comparison is strict, ties keep the earlier endpoint.
          if (result < 0 || endpoints.getEntry(i).getPriority() > priority) {
            result = i;
            priority = endpoints.getEntry(i).getPriority();
          }
        }
      }
    }
    else {
      if (endpoints.getEntry(index).order != filter) {
        ValueUtils.throwHexError(0x1D0_000C, "The selected service is not a valid IdP service");
      }

      result = index;
    }

    if (result < 0) {
      return -1;
    }

    // Counts matching endpoints before result. Example: orders [2,1,2,2] with priorities 5, 9 and
    // 9 on the order-2 entries, filter 2 and index -1, give result 2, since the tie at 3 does not
    // replace it. Only endpoint 0 matches before it, so 1 is returned.
    index = 0;
    for (int i = result - 1; i >= 0; i--) {
      if (endpoints.getEntry(i).order == filter) {
        index++;
      }
    }

    return index;
  }

  /**
   * Maps the processing result to codes 1 to 6, and null or any other value gives 0.
   */
  public static int toResultCode(TSBSAMLRequestProcessingResult result) {
    if (result != null) {
      if (result == TSBSAMLRequestProcessingResult.srprSuccess) {
        return 1;
      }
      else if (result == TSBSAMLRequestProcessingResult.srprSAMLMessage) {
        return 2;
      }
      else if (result == TSBSAMLRequestProcessingResult.srprLoginForm) {
        return 3;
      }
      else if (result == TSBSAMLRequestProcessingResult.srprResource) {
        return 4;
      }
      else if (result == TSBSAMLRequestProcessingResult.srprSAMLError) {
        return 5;
      }
      else if (result == TSBSAMLRequestProcessingResult.srprTransportError) {
        return 6;
      }
    }
    return 0;
  }

  /**
   * index is stored as the endpoint's order, the value getServiceIndex compares with filter. Each
   * setting goes to the library endpoint when the item has one, and otherwise to the matching
   * fallback field, with idx stored in the field named binding.
   */
  public final void addEndpoint(int index, int binding, String location, int priority, int idx) {
    SamlEndpointSettings item = new SamlEndpointSettings();
    item.order = index;
    TElSAMLEndpoint endpoint = item.endpoint;
    if (endpoint != null) {
      // The binding number is converted by bindingToFlag and narrowed to short before it reaches
      // the endpoint.
      endpoint.setBinding((short)SamlHelper.bindingToFlag(binding));
    }
    else {
      item.defaultBinding = binding;
    }
    endpoint = item.endpoint;
    if (endpoint != null) {
      endpoint.setLocation(location);
    }
    else {
      item.defaultLocation = location;
    }
    endpoint = item.endpoint;
    if (endpoint != null) {
      endpoint.set_Index(idx);
    }
    else {
      item.binding = idx;
    }
    endpoint = item.endpoint;
    if (endpoint != null) {
      endpoint.setPriority(priority);
    }
    else {
      item.defaultPriority = priority;
    }
    endpoints.add(item);
  }
}
