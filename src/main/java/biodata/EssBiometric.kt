/*
 * Pairs an activation flag, on by default, with optional biometric data.
 */
package biodata

import model.BiometricInfo

data class EssBiometric(
    val isActivated: Boolean = true,
    val bioData: BiometricInfo? = null,
)
