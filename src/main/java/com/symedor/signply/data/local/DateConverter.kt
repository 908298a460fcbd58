/*
 * Lets Room store Date fields as epoch-millisecond Long columns and read them back, mapping null
 * to null in both directions.
 */
package com.symedor.signply.data.local

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun toDate(dateLong: Long?): Date?{
        return dateLong?.let { Date(it) }
    }

    @TypeConverter
    fun fromDate(date: Date?): Long? {
        return date?.time
    }
}
