package model

enum class PdfPermission { EnableAll }
