package com.symedor.signply.Configuration;

import android.os.Build;

/**
 * Valores por defecto de la firma autónoma de SIGNply. La licencia, el ini de ESS y los
 * certificados por defecto se entregan con cada despliegue (personalización); aquí no hay
 * ninguno, así que sin personalización la firma se rechaza por licencia.
 */
public class Signply {

    public static final boolean IS64BIT = Build.SUPPORTED_64_BIT_ABIS.length > 0;
    public static final String DEFAULT_LICENSE_SIGNPLY = "";
    public static final String DEFAULT_LICENSE_ENCRYPT = "";
    public static final String DEFAULT_INI_ESS_SIGNPLY = "";
    public static final String DEFAULT_CERTIFICATE_SIGN_SIGNPLY = "";
    public static final String DEFAULT_CERTIFICATE_SIGN_PASSWORD_SIGNPLY = "";
    public static final String DEFAULT_CERTIFICATE_ENCKEY_SIGNPLY = "";
}
