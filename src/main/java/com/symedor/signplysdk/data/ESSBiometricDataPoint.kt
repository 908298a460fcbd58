package com.symedor.signplysdk.data

/**
 * One touch sample of a drawn signature; timestamp in milliseconds.
 */
data class ESSBiometricDataPoint(val x: Float, val y: Float, val pressure: Float, val timestamp: Long)
