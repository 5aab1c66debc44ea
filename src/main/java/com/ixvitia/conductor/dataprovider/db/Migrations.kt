/*
 * Twenty Room Migration steps with empty migrate bodies. Room chains steps by their start and end
 * values, so each class takes its versions as constructor arguments and covers whatever range it
 * is built with, e.g. Migration3To4(3, 4) covers 3 to 4. Room checks the tables against the
 * entities after the steps run, so an empty step succeeds only when the schema already matches.
 */
package com.ixvitia.conductor.dataprovider.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The single steps from version 1 to 21. No schema changes are known for them, so each keeps the
 * file as it is.
 */
internal class Migration1To2(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
/**
 * Like every step here it is internal, visible only inside this module.
 */
internal class Migration2To3(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration3To4(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration4To5(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration5To6(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration6To7(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration7To8(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration8To9(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration9To10(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration10To11(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
/**
 * Built with the values in its name, a database at 11 upgrading to 21 runs this step and the nine
 * after it, in order.
 */
internal class Migration11To12(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration12To13(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration13To14(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration14To15(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
/**
 * With nothing to change, each step here runs no SQL at all, so none can fail partway.
 */
internal class Migration15To16(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration16To17(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration17To18(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration18To19(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
internal class Migration19To20(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
/**
 * Each start must equal the previous end for Room to find a path; built as 20 to 21, this closes
 * the chain begun at 1.
 */
internal class Migration20To21(start: Int, end: Int) : Migration(start, end) { override fun migrate(database: SupportSQLiteDatabase) {} }
