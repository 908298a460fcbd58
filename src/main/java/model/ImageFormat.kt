package model

enum class ImageFormat { JPEG, PNG }
