/*
 * Turns a server pending-document entity into a local PendingDocument. The Base64 INI
 * configuration is decoded into a PendingDocumentConfig, and the Base64 PDF is written into the
 * app's files directory. The model is then built from that file's URI, timestamp and size.
 * Configuration problems fall back to a default config, whereas an invalid document id throws.
 */
package com.symedor.signply.api.pending

import android.content.Context
import android.util.Base64
import androidx.core.net.toUri
import com.symedor.signply.api.pending.model.PendingDocumentConfig
import com.symedor.signply.api.pending.model.PendingDocumentNetworkEntity
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.util.EntityMapperReduced
import com.symedor.signplysdk.data.SignplySDKWidgetType
import java.io.File
import java.io.StringReader
import javax.inject.Inject
import org.ini4j.Ini

class PendingDocumentNetworkMapper @Inject constructor() :
    EntityMapperReduced<PendingDocumentNetworkEntity, PendingDocument> {

    override fun mapFromEntity(context: Context, entity: PendingDocumentNetworkEntity): PendingDocument {
        // Config failures are absorbed inside this call, so only the save step below can throw out
        // of mapFromEntity.
        val config = getPendingDocumentConfigFromConfig(entity.configuration)
        val document = savePendingDocument(context, entity)
        // autoOpen is true only for the exact string "1"; size is bytes divided by 1024 twice, so
        // 2,097,152 bytes gives 2.0.
        return PendingDocument(
            entity.idDocument,
            document.toUri(),
            document.lastModified(),
            // size in MB
            document.length() / 1024.0 / 1024.0,
            entity.autoOpen == "1",
            null,
            config
        )
    }

    private fun getPendingDocumentConfigFromConfig(configB64: String): PendingDocumentConfig {
        try {
            val configBytes = Base64.decode(configB64, Base64.DEFAULT)
            val config = String(configBytes, Charsets.UTF_8)
            val ini = Ini(StringReader(config))
            val name = ini.get("Process")?.get("document-title")
            val description = ini.get("Process")?.get("document-description")
            val widgetTypeStr = ini.get("Process")?.get("widget-type")
            val floatText = ini.get("Process")?.get("widget-float-text")
            // A non-numeric gap, page, position or size throws NumberFormatException, which
            // discards the whole parsed config in favour of the default.
            val floatGapX = ini.get("Process")?.get("widget-float-gap-x")?.toInt()
            val floatGapY = ini.get("Process")?.get("widget-float-gap-y")?.toInt()
            val fieldFieldname = ini.get("Process")?.get("widget-field-fieldname")
            val fixedPage = ini.get("Process")?.get("widget-fixed-page")?.toInt()
            val fixedX = ini.get("Process")?.get("widget-fixed-x")?.toInt()
            val fixedY = ini.get("Process")?.get("widget-fixed-y")?.toInt()
            val width = ini.get("Process")?.get("widget-width")?.toInt()
            val height = ini.get("Process")?.get("widget-height")?.toInt()
            val customTextB64 = ini.get("Process")?.get("widget-custom-text-b64")
            // Any other value, including a missing key, selects Fixed.
            val widgetType =     if (widgetTypeStr == "field")
                SignplySDKWidgetType.Field
            else if (widgetTypeStr == "float")
                SignplySDKWidgetType.Float
            else
                SignplySDKWidgetType.Fixed

            // A parsed config is returned only when document-title is present; otherwise the
            // default is used even if other keys were set.
            if (name != null) return PendingDocumentConfig(
                documentName = if (name.lowercase().endsWith(".pdf")) name else name + ".pdf",
                documentDescription = description,
                widgetType = widgetType,
                widgetFloatText = floatText,
                widgetFloatGapX = floatGapX,
                widgetFloatGapY = floatGapY,
                widgetFieldname = fieldFieldname,
                widgetPage = fixedPage,
                widgetX = fixedX,
                widgetY = fixedY,
                widgetWidth = width,
                widgetHeight = height,
                widgetCustomTextB64 = customTextB64 ?: ""
            )

        } catch (e: Exception) {
            // The error is printed and swallowed, so execution reaches the default return.
            e.printStackTrace()
        }
        return PendingDocumentConfig.createDefaultPendingDocumentConfig()
    }

    private fun savePendingDocument(
        context: Context,
        pendingNetworkDocument: PendingDocumentNetworkEntity
    ) : File {
        // Named after the document id, so a later entity with the same id overwrites this file.
        val document = File(context.filesDir, "${pendingNetworkDocument.idDocument}.pdf")
        val baseDir = context.filesDir.canonicalFile
        // Canonical paths resolve any "../" in the id; the file must land inside filesDir, or
        // nothing is written and IllegalArgumentException is thrown.
        if (!document.canonicalPath.startsWith(baseDir.path + File.separator)) {
            throw IllegalArgumentException("Invalid document id: ${pendingNetworkDocument.idDocument}")
        }
        val documentBytes = Base64.decode(pendingNetworkDocument.document, Base64.DEFAULT)
        document.writeBytes(documentBytes)
        return document
    }

    /**
     * Entities are mapped in order; one failure throws out of the whole list, leaving earlier
     * files already written.
     */
    fun mapFromEntityList(context: Context, entities: List<PendingDocumentNetworkEntity>): List<PendingDocument> {
        return entities.map { mapFromEntity(context, it) }
    }
}
