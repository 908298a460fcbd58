package model

/**
 * The drawn signature's biometric data: rawData as captured (Base64), then the compressed header
 * and the encrypted samples that BioDataEncoder makes from it.
 */
class BiometricInfo {
    var rawData: String = ""
    var compressedData: String? = null
    var encryptedData: String? = null
}
