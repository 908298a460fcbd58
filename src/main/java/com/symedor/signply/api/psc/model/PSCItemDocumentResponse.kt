package com.symedor.signply.api.psc.model

/** A document of a remote signing request, as its detail lists it. */
data class PSCItemDocumentResponse(
    val id: String,
    val name: String
)
