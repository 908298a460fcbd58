/*
 * Converts between the Room PendingDocumentEntity and the PendingDocument domain model. URIs
 * become strings and are parsed back, and the widget settings are flattened into columns and
 * regrouped into a PendingDocumentConfig. The widget type and signature status enums are stored as
 * ordinals. Reading is lenient: unknown ordinals fall back to defaults instead of failing.
 */
package com.symedor.signply.db

import android.net.Uri
import com.symedor.signply.api.pending.model.PendingDocumentConfig
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.model.PendingDocumentStatus
import com.symedor.signply.util.EntityMapper
import com.symedor.signplysdk.data.SignplySDKWidgetType
import javax.inject.Inject

class PendingDocumentMapper @Inject constructor() : EntityMapper<PendingDocumentEntity, PendingDocument> {

    override fun mapFromEntity(entity: PendingDocumentEntity): PendingDocument {
        // A stored signatureStatus such as 7 with no matching enum index makes getOrElse return
        // PENDING rather than throw; PendingDocumentConfig is built positionally, so the argument
        // order must match its parameters.
        return PendingDocument(
            uuid = entity.uuid,
            uri = Uri.parse(entity.uri),
            date = entity.date,
            sizeInMB = entity.sizeInMB,
            autoOpen = entity.autoOpen,
            reason = entity.reason,
            config = PendingDocumentConfig(
                entity.name, entity.description, getWidgetType(entity.widgetType),
                entity.widgetFloatText, entity.widgetFloatGapX, entity.widgetFloatGapY,
                entity.widgetFieldname, entity.widgetPage, entity.widgetX, entity.widgetY,
                entity.widgetWidth, entity.widgetHeight, entity.widgetCustomTextB64
            ),
            signatureStatus = PendingDocumentStatus.values().getOrElse(entity.signatureStatus) { PendingDocumentStatus.PENDING }
        )
    }

    /**
     * Compares the stored ordinal with the Float and Field ordinals; any other value, whether
     * Fixed's own ordinal or an unknown one such as -1, yields Fixed.
     */
    private fun getWidgetType(signplyWidgetTypeOrdinal: Int): SignplySDKWidgetType {
        return when (signplyWidgetTypeOrdinal) {
            SignplySDKWidgetType.Float.ordinal -> {
                SignplySDKWidgetType.Float
            }
            SignplySDKWidgetType.Field.ordinal -> {
                SignplySDKWidgetType.Field
            }
            else -> {
                SignplySDKWidgetType.Fixed
            }
        }
    }

    /**
     * Writes the ordinals that mapFromEntity and getWidgetType read back, so adding or reordering
     * enum constants changes the meaning of rows already stored.
     */
    override fun mapToEntity(domainModel: PendingDocument): PendingDocumentEntity {
        return PendingDocumentEntity(
            uuid = domainModel.uuid,
            uri = domainModel.uri.toString(),
            name = domainModel.config.documentName,
            description = domainModel.config.documentDescription,
            autoOpen = domainModel.autoOpen,
            date = domainModel.date,
            sizeInMB = domainModel.sizeInMB,
            widgetType = domainModel.config.widgetType.ordinal,
            widgetFloatText = domainModel.config.widgetFloatText,
            widgetFloatGapX = domainModel.config.widgetFloatGapX,
            widgetFloatGapY = domainModel.config.widgetFloatGapY,
            widgetFieldname = domainModel.config.widgetFieldname,
            widgetPage = domainModel.config.widgetPage,
            widgetX = domainModel.config.widgetX,
            widgetY = domainModel.config.widgetY,
            widgetWidth = domainModel.config.widgetWidth,
            widgetHeight = domainModel.config.widgetHeight,
            widgetCustomTextB64 = domainModel.config.widgetCustomTextB64,
            reason = domainModel.reason,
            signatureStatus = domainModel.signatureStatus.ordinal
        )
    }

    /**
     * Maps each entity in order; an empty list gives an empty list.
     */
    fun mapFromEntityList(entities: List<PendingDocumentEntity>): List<PendingDocument> {
        return entities.map { mapFromEntity(it) }
    }
}
