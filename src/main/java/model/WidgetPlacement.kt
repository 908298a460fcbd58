package model

/**
 * The widget in PDF points from the bottom left corner; page is 1-based.
 */
class WidgetPlacement {
    var texts: List<WidgetText>? = null
    var widgetImageData: ByteArray? = null
    var x: Int = 0
    var y: Int = 0
    var width: Int = 0
    var height: Int = 0
    var page: Int = 1
}
