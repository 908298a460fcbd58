/*
 * Room row for a pending document, holding its source URI, name, size and date, the signature
 * widget placement flattened into mostly nullable columns, and enums stored as Int ordinals.
 */
package com.symedor.signply.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * uuid is the primary key; widgetType and signatureStatus hold enum ordinals as written by
 * PendingDocumentMapper, so reordering those enums changes how stored rows are read back.
 */
@Entity(tableName = "pendingDocument")
class PendingDocumentEntity(

    @PrimaryKey
    @ColumnInfo(name = "uuid")
    var uuid: String,

    @ColumnInfo(name = "uri")
    var uri: String,

    @ColumnInfo(name = "name")
    var name: String,

    @ColumnInfo(name = "description")
    var description: String?,

    @ColumnInfo(name = "autoOpen")
    var autoOpen: Boolean,

    @ColumnInfo(name = "date")
    var date: Long,

    @ColumnInfo(name = "sizeInMB")
    var sizeInMB: Double,

    @ColumnInfo(name = "widgetType")
    var widgetType: Int,

    @ColumnInfo(name = "widgetFloatText")
    var widgetFloatText: String?,

    @ColumnInfo(name = "widgetFloatGapX")
    var widgetFloatGapX: Int?,

    @ColumnInfo(name = "widgetFloatGapY")
    var widgetFloatGapY: Int?,

    @ColumnInfo(name = "widgetFieldname")
    var widgetFieldname: String?,

    @ColumnInfo(name = "widgetPage")
    var widgetPage: Int?,

    @ColumnInfo(name = "widgetX")
    var widgetX: Int?,

    @ColumnInfo(name = "widgetY")
    var widgetY: Int?,

    @ColumnInfo(name = "widgetWidth")
    var widgetWidth: Int?,

    @ColumnInfo(name = "widgetHeight")
    var widgetHeight: Int?,

    @ColumnInfo(name = "widgetCustomTextB64")
    var widgetCustomTextB64: String,

    @ColumnInfo(name = "reason")
    var reason: String?,

    @ColumnInfo(name = "signatureStatus")
    var signatureStatus: Int
)
