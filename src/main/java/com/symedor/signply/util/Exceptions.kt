package com.symedor.signply.util

/** The free plan has used up its signatures for the month. */
class LimitSignaturesException(message: String) : Exception(message)

/** Signing a file other than a PDF needs a subscription. */
class FormatSingFileException(message: String) : Exception(message)
