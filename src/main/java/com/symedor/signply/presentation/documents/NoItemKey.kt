package com.symedor.signply.presentation.documents

// Default per-item lambda of the lazy list: yields no value for any item.
object NoItemKey : (Any?) -> Any? {
    /**
     * Declares Nothing?, which narrows Any?; null is its only value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
