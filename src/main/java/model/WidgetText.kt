package model

class WidgetText {
    var text: String = ""
    var fontSize: Int = 8
}
