/*
 * Plain exception with an optional message and no cause.
 */
package com.symedor.signplysdk.data

class SignplySDKInvalidLicenseException(message: String?) : Exception(message)
