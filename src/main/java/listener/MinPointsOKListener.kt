package listener

/**
 * Told the number of points captured so far by the signature pad.
 */
fun interface MinPointsOKListener {
    fun onPointCountChanged(count: Int)
}
