package repository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zenbefen.android.comp_scan.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_room.entity.ScanRecordInfo

/**
 * The scan records, stored in the app's SQLite database. The records are also held in one list,
 * newest first, that getAll hands out; save, delete and clearAll keep it in step with the table.
 */
object ScanRecordRepository {
    private const val TABLE = "scan_record"

    private var records: MutableList<ScanRecordInfo>? = null

    private var helper: AppDatabase? = null

    /** The database of the running Application; a new Application (as in tests) opens its own. */
    private val database: SQLiteDatabase
        get() {
            val app = BaseApplication.instance
            val current = helper?.takeIf { it.app === app } ?: AppDatabase(app).also {
                helper = it
                records = null
            }
            return current.writableDatabase
        }

    /** Reloads the held list from the table. */
    @Synchronized
    fun refresh() {
        val list = ArrayList<ScanRecordInfo>()
        database.query(TABLE, arrayOf("id", "time", "content"), null, null, null, null, "time DESC, id DESC").use {
            while (it.moveToNext()) {
                list.add(ScanRecordInfo(it.getLong(1), it.getString(2), it.getLong(0)))
            }
        }
        records = list
    }

    /** The held list, newest first; loaded from the table on first use (per Application). */
    @Synchronized
    fun getAll(): MutableList<ScanRecordInfo> {
        if (records == null || helper?.app !== BaseApplication.instance) {
            refresh()
        }
        return records!!
    }

    /** Stores the record and puts it, with its new id, at the top of the held list. */
    @Synchronized
    fun save(info: ScanRecordInfo) {
        val values = ContentValues()
        values.put("time", info.time)
        values.put("content", info.content)
        val id = database.insert(TABLE, null, values)
        records?.add(0, info.copy(id = id))
    }

    @Synchronized
    fun delete(id: Long) {
        database.delete(TABLE, "id = ?", arrayOf(id.toString()))
        records?.removeAll { it.id == id }
    }

    /** Deletes every record, then calls [onCleared] with the message to show. */
    fun clearAll(onCleared: (String) -> Unit) {
        synchronized(this) {
            database.delete(TABLE, null, null)
            records?.clear()
        }
        onCleared(BaseApplication.instance.getString(R.string.scan_records_cleared))
    }

    /** The app's database, holding the scan record table. */
    private class AppDatabase(val app: Context) : SQLiteOpenHelper(app, "app.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, content TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE")
            onCreate(db)
        }
    }
}
