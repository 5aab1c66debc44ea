/*
 * Declares the Room database over five entity tables and gives each table its own DAO accessor.
 * The companion object builds a single shared instance on first use and returns it on every later
 * call. Room opens the database file named in the build config at the build-config version. Room
 * upgrades an older installed schema by running the registered migrations in sequence, one step
 * per version.
 */
package com.ixvitia.conductor.dataprovider.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ixvitia.conductor.BuildConfig
import com.ixvitia.conductor.dataprovider.db.dao.ImageReferenceDao
import com.ixvitia.conductor.dataprovider.db.dao.LiveLocationDao
import com.ixvitia.conductor.dataprovider.db.dao.ParentDao
import com.ixvitia.conductor.dataprovider.db.dao.StudentDao
import com.ixvitia.conductor.dataprovider.db.dao.StudentParentRelationDao
import com.ixvitia.conductor.dataprovider.db.tables.ImageReferenceTable
import com.ixvitia.conductor.dataprovider.db.tables.LiveLocationTable
import com.ixvitia.conductor.dataprovider.db.tables.ParentTable
import com.ixvitia.conductor.dataprovider.db.tables.StudentParentRelation
import com.ixvitia.conductor.dataprovider.db.tables.StudentTable
import kotlin.jvm.JvmStatic

/**
 * With exportSchema false, Room writes no schema file at compile time. Room throws when it opens
 * an installed database whose version has no migration path up to this one.
 */
@Database(
    entities = [(StudentTable::class),
        (ParentTable::class),
        (ImageReferenceTable::class),
        (StudentParentRelation::class),
        (LiveLocationTable::class)],
    version = BuildConfig.DB_VERSION,
    exportSchema = false
)
abstract class DataBase : RoomDatabase() {

    abstract fun studentDao(): StudentDao
    abstract fun parentDao(): ParentDao
    abstract fun imageReferenceDao(): ImageReferenceDao
    abstract fun studentParentRelationDao(): StudentParentRelationDao
    abstract fun liveLocationDao(): LiveLocationDao

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: DataBase? = null
        /**
         * Each migration object carries its from and to version, so Room can chain them; for
         * example, a version 3 database reaches 5 by running 3 to 4, then 4 to 5.
         */
        private val migration1to2 = Migration1To2(1, 2)
        private val migration2to3 = Migration2To3(2, 3)
        private val migration3to4 = Migration3To4(3, 4)
        private val migration4to5 = Migration4To5(4, 5)
        private val migration5to6 = Migration5To6(5, 6)
        private val migration6to7 = Migration6To7(6, 7)
        private val migration7to8 = Migration7To8(7, 8)
        private val migration8to9 = Migration8To9(8, 9)
        private val migration9to10 = Migration9To10(9, 10)
        private val migration10to11 = Migration10To11(10, 11)
        private val migration11to12 = Migration11To12(11, 12)
        private val migration12to13 = Migration12To13(12, 13)
        private val migration13to14 = Migration13To14(13, 14)
        private val migration14to15 = Migration14To15(14, 15)
        private val migration15to16 = Migration15To16(15, 16)
        private val migration16to17 = Migration16To17(16, 17)
        private val migration17to18 = Migration17To18(17, 18)
        private val migration18to19 = Migration18To19(18, 19)
        private val migration19to20 = Migration19To20(19, 20)
        private val migration20to21 = Migration20To21(20, 21)
        private val migration21to22 = Migration21To22(21, 22)

        @JvmStatic
        fun getInstance(context: Context): DataBase {
            // This first check skips the lock once the database exists, so later calls cost only a
            // field read.
            if (INSTANCE == null) {
                synchronized(DataBase::class) {
                    // This second check inside the lock stops two threads that both saw null from
                    // building two databases. The application context keeps the singleton from
                    // holding onto an activity.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context.applicationContext,
                        DataBase::class.java, BuildConfig.DB_NAME)
                        .addMigrations(
                            migration1to2,
                            migration2to3,
                            migration3to4,
                            migration4to5,
                            migration5to6,
                            migration6to7,
                            migration7to8,
                            migration8to9,
                            migration9to10,
                            migration10to11,
                            migration11to12,
                            migration12to13,
                            migration13to14,
                            migration14to15,
                            migration15to16,
                            migration16to17,
                            migration17to18,
                            migration18to19,
                            migration19to20,
                            migration20to21,
                            migration21to22)
                        .build()
                }
            }
            // The lock above always sets the instance, and no shown code clears it, so the
            // non-null assertion holds.
            return INSTANCE!!
        }
    }
}

/**
 * The app's one database, opened on first use.
 */
internal fun createDataBase(context: Context): DataBase = DataBase.getInstance(context)
