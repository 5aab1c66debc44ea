package com.ixvitia.conductor.dataprovider.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * This step is still registered so Room finds a path from 21 to 22.
 */
internal class Migration21To22(start: Int, end: Int) : Migration(start, end) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // No schema changes in this version.
    }
}
