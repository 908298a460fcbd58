/*
 * Plain exception with an optional message and no cause.
 */
package com.symedor.signplysdk.data

class SignplySDKSignPDFException(message: String?) : Exception(message)
