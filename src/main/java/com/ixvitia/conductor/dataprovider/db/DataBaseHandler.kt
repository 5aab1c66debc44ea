/*
 * Wraps one database and its DAOs for students, parents, student–parent links, image references
 * and live locations, opening the database only when first used. A student list is stored by
 * deleting the relation, parent and student rows and then inserting each student with its parents,
 * linked through the ids the inserts return. Check-in, check-out and absence calls update one
 * student row by id. Many reads and writes come in two forms: a plain call that runs on the
 * caller's thread, and an async call that wraps the same DAO work in a DBTask. AsyncDBHandler runs
 * that task in the background and passes the result to an OnDbOperationCompleted callback.
 */
package com.ixvitia.conductor.dataprovider.db

import android.content.Context
import android.os.AsyncTask
import com.ixvitia.conductor.dataprovider.db.dao.ImageReferenceDao
import com.ixvitia.conductor.dataprovider.db.dao.LiveLocationDao
import com.ixvitia.conductor.dataprovider.db.dao.ParentDao
import com.ixvitia.conductor.dataprovider.db.dao.StudentDao
import com.ixvitia.conductor.dataprovider.db.dao.StudentParentRelationDao
import com.ixvitia.conductor.dataprovider.db.tables.APIStatus
import com.ixvitia.conductor.dataprovider.db.tables.ImageReferenceTable
import com.ixvitia.conductor.dataprovider.db.tables.LiveLocationTable
import com.ixvitia.conductor.dataprovider.db.tables.ParentTable
import com.ixvitia.conductor.dataprovider.db.tables.Status
import com.ixvitia.conductor.dataprovider.db.tables.StudentParentRelation
import com.ixvitia.conductor.dataprovider.db.tables.StudentTable
import com.ixvitia.conductor.models.TripType

class DataBaseHandler(context: Context) {

    /**
     * The database is created on the first access of any DAO. Each DAO is then fetched once from
     * it and reused for the life of this handler.
     */
    private val dataBase by lazy { createDataBase(context) }
    private val studentDao by lazy { dataBase.studentDao() }
    private val parentDao by lazy { dataBase.parentDao() }
    private val studentParentRelationDao by lazy { dataBase.studentParentRelationDao() }
    private val imageReferenceDao by lazy { dataBase.imageReferenceDao() }
    private val liveLocationDao by lazy { dataBase.liveLocationDao() }

    /**
     * This changes the status on the caller's own Student objects before they are inserted, so the
     * caller sees the reset to Status.None as well.
     */
    private fun addStudents(students: List<com.ixvitia.conductor.models.Student>, tripType: TripType) {
        students.forEach { student ->
            // Students without a status, or staying back on a stay-back trip, start with no status
            if (student.status == null || tripType == TripType.STAY_BACK && student.status == Status.STAYBACK) {
                student.status = Status.None
            }
            addStudentDetails(student)
        }
    }

    /**
     * The student row goes in first because insert returns its generated id, which every parent
     * relation needs. Null parent slots are skipped. The transaction keeps a student and its
     * parents together if an insert throws.
     */
    private fun addStudentDetails(studentObject: com.ixvitia.conductor.models.Student) {
        val student = StudentTable.parse(studentObject)
        dataBase.runInTransaction {
            val studentId = studentDao.insert(student)
            studentObject.parent1?.let { parent -> addParent(parent, studentId) }
            studentObject.parent2?.let { parent -> addParent(parent, studentId) }
            studentObject.parent3?.let { parent -> addParent(parent, studentId) }
        }
    }

    /**
     * Runs inside the caller's transaction. Each call inserts a new parent row, even when siblings
     * list the same parent, and then links that row to the student through the parent id returned
     * by insert.
     */
    private fun addParent(parent: com.ixvitia.conductor.models.Parent, studentId: Long) {
        val parentTable = parentObjectToParentTable(parent)
        dataBase.runInTransaction {
            val id = parentDao.insert(parentTable)
            val relationTable =
                StudentParentRelation(studentId = studentId, parentId = id)
            studentParentRelationDao.insert(relationTable)
        }
    }

    /**
     * Copies only the name, relation and contanctNumber fields into the table row.
     */
    private fun parentObjectToParentTable(parent: com.ixvitia.conductor.models.Parent): ParentTable {
        return ParentTable(
            name = parent.name,
            relation = parent.relation,
            contactNumber = parent.contanctNumber
        )
    }

    /**
     * A missing latitude or longitude is stored as 0.0f rather than null. The same applies to
     * check-out and absence.
     */
    fun markStudentCheckIn(studentId: Long, isManual: Boolean, location: com.ixvitia.conductor.models.Location, time: Long) {
        studentDao.checkIn(
            studentId,
            location.latitude ?: 0.0f,
            location.longitude ?: 0.0f,
            time,
            isManual
        )
    }

    fun markStudentCheckOut(studentId: Long, isManual: Boolean, location: com.ixvitia.conductor.models.Location, time: Long) {
        studentDao.checkOut(
            studentId,
            location.latitude ?: 0.0f,
            location.longitude ?: 0.0f,
            time,
            isManual
        )
    }

    fun markStudentAbsent(studentId: Long, location: com.ixvitia.conductor.models.Location, time: Long) {
        studentDao.absent(
            studentId,
            location.latitude ?: 0.0f,
            location.longitude ?: 0.0f,
            time
        )
    }

    /**
     * Each read queries the DAO again, so the count is never cached.
     */
    val studentCount: Int
        get() = studentDao.getStudentCount()

    /**
     * The column chosen depends on the student's current status. InBus and Absent both update the
     * check-in API status, and Drop updates the check-out API status. For example, a student with
     * status Drop gets updateCheckOutApiStatus(id, status). Any other status throws
     * IllegalStateException.
     */
    fun setStudentStatusApiSendStatus(student: com.ixvitia.conductor.models.Student, status: APIStatus) {
        when (student.status) {
            Status.InBus -> studentDao.updateCheckInApiStatus(student.id, status)
            Status.Drop -> studentDao.updateCheckOutApiStatus(student.id, status)
            Status.Absent -> studentDao.updateCheckInApiStatus(student.id, status)
            else -> throw IllegalStateException("Unsupported Student Status ${student.status}")
        }
    }

    fun getParentByStudentId(studentId: Long): List<ParentTable> {
        return studentParentRelationDao.getParentOf(studentId)
    }

    /**
     * Relation rows are deleted before parents and students because they refer to both. Image and
     * location tables are left untouched. Returns true whenever no exception is thrown.
     */
    fun clearDBandAddStudents(
        students: List<com.ixvitia.conductor.models.Student>,
        tripType: TripType
    ): Boolean {
        studentParentRelationDao.deleteAll()
        parentDao.deleteAll()
        studentDao.deleteAll()
        addStudents(students, tripType)
        return true
    }

    /**
     * Uses the same delete order as clearDBandAddStudents but inserts nothing afterwards.
     */
    fun deleteAllData(): Boolean {
        studentParentRelationDao.deleteAll()
        parentDao.deleteAll()
        studentDao.deleteAll()
        return true
    }

    /**
     * The insert runs through AsyncDBHandler. When onComplete is null, the row is still written
     * but no one is notified.
     */
    fun addImagePathSync(onComplete: OnDbOperationCompleted<Unit>?, url: String, path: String) {
        AsyncDBHandler(onComplete).execute(DBTask {
            imageReferenceDao.insert(
                ImageReferenceTable(
                    url = url,
                    imagePath = path
                )
            )
        })
    }

    /**
     * Does the same insert on the calling thread and returns true unless the DAO throws.
     */
    fun addImagePath(
        url: String,
        path: String
    ): Boolean {
        imageReferenceDao.insert(
            ImageReferenceTable(
                url = url,
                imagePath = path
            )
        )
        return true
    }

    fun getAllImagePathAsync(onComplete: OnDbOperationCompleted<Array<ImageReferenceTable>>) {
        AsyncDBHandler(onComplete).execute(DBTask {
            imageReferenceDao.getAll()
        })
    }

    fun getAllImagePath() = imageReferenceDao.getAll()

    /**
     * Which images count as expired is decided entirely by the DAO query.
     */
    fun getExpiredImagePathsAsync(onComplete: OnDbOperationCompleted<Array<ImageReferenceTable>>) {
        AsyncDBHandler(onComplete).execute(DBTask {
            imageReferenceDao.getAllExpiredImages()
        })
    }

    fun getExpiredImagePaths() = imageReferenceDao.getAllExpiredImages()

    fun deleteExpiredImagePathsAsync(onComplete: OnDbOperationCompleted<Unit>) {
        AsyncDBHandler(onComplete).execute(DBTask {
            imageReferenceDao.deleteAllExpiredImages()
        })
    }

    fun deleteExpiredImagePaths(): Boolean {
        imageReferenceDao.deleteAllExpiredImages()
        return true
    }

    fun getCheckInOutStudentList(): Array<StudentTable> {
        return studentDao.apiSendPendingStudents()
    }

    /**
     * Each student needs one extra relation query to count its parents. A row with a null id is
     * looked up as id 0.
     */
    fun getStudents(): List<com.ixvitia.conductor.models.Student> {
        return studentDao.getAll().map {
            it.toStudent(
                studentParentRelationDao.getParentCount(it.id ?: 0)
            )
        }
    }

    /**
     * The id is passed to the DAO as a String, unlike the Long ids used by the update methods.
     */
    fun getStudent(studentId: String): StudentTable {
        return studentDao.getStudent(studentId)
    }

    fun addLocation(liveLocation: LiveLocationTable, onComplete: OnDbOperationCompleted<Long>) {
        AsyncDBHandler(onComplete).execute(DBTask { liveLocationDao.insert(liveLocation) })
    }

    fun getAllLocation(onComplete: OnDbOperationCompleted<Array<LiveLocationTable>>) {
        AsyncDBHandler(onComplete).execute(DBTask { liveLocationDao.getAll() })
    }

    fun deleteAllLocations(onComplete: OnDbOperationCompleted<Unit>) {
        AsyncDBHandler(onComplete).execute(DBTask { liveLocationDao.deleteAll() })
    }

    /**
     * Rows with a null id are dropped by mapNotNull. For example, three rows where one has no id
     * delete only the other two.
     */
    fun deleteLocationsById(
        param: List<LiveLocationTable>,
        onComplete: OnDbOperationCompleted<Unit>
    ) {
        AsyncDBHandler(onComplete).execute(DBTask {
            liveLocationDao.deleteItemByIds(param.mapNotNull { it.id })
        })
    }

    fun getLocationCountAsync(onComplete: OnDbOperationCompleted<Int>) {
        AsyncDBHandler(onComplete).execute(DBTask { liveLocationDao.getLocationCount() })
    }

    fun getLocationListAsync(onComplete: OnDbOperationCompleted<List<LiveLocationTable>>) {
        AsyncDBHandler(onComplete).execute(DBTask { getLocations() })
    }

    /**
     * The DAO's array is turned into a List so it matches the callback type.
     */
    private fun getLocations(): List<LiveLocationTable> = liveLocationDao.getLastTenLocation().toList()

    fun getAllLocationListAsync(onComplete: OnDbOperationCompleted<List<LiveLocationTable>>) {
        AsyncDBHandler(onComplete).execute(DBTask { getAllLocations() })
    }

    private fun getAllLocations(): List<LiveLocationTable> = liveLocationDao.getAll().toList()

    /**
     * Calls getCount, which is a different DAO method from the one getLocationCountAsync uses.
     */
    fun getLocationCount(): Int {
        return liveLocationDao.getCount()
    }

    /**
     * Only params[0] runs, so any further tasks passed to execute are ignored. The callback is
     * optional and is invoked from onPostExecute, which AsyncTask runs on the UI thread once
     * doInBackground returns.
     */
    class AsyncDBHandler<T>(private var dbCallBack: OnDbOperationCompleted<T>?) : AsyncTask<DBTask<T>, Int, T>() {
        override fun doInBackground(vararg params: DBTask<T>): T {
            return params[0].task.invoke()
        }

        override fun onPostExecute(result: T) {
            super.onPostExecute(result)
            dbCallBack?.onCompleted(result)
        }
    }

    interface OnDbOperationCompleted<T> {
        fun onCompleted(param: T)
    }

    /**
     * Holds the work as a lambda, so the DAO call runs only when AsyncDBHandler invokes it in
     * doInBackground.
     */
    class DBTask<T>(var task: () -> T)
}
