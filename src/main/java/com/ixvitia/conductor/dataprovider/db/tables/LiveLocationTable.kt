/*
 * Room entity for one location fix. Its coordinates, bearing and update time are kept as text, and
 * a null id on insert lets Room assign the key.
 */
package com.ixvitia.conductor.dataprovider.db.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LiveLocationTable(@PrimaryKey(autoGenerate = true)
                             @ColumnInfo(name = "id") var id: Long? = null,
                             @ColumnInfo(name = "latitude") var latitude: String? = null,
                             @ColumnInfo(name = "longitude") var longitude: String? = null,
                             @ColumnInfo(name = "bearing") var bearing: String? = null,
                             @ColumnInfo(name = "updatetime") var updatetime: String? = null) {

}
