/*
 * Keeps rows of the PendingDocuments table in step with PendingDocumentEntity objects through one
 * RoomDatabase. The constructor builds four reusable writers once: an insert-or-replace adapter,
 * an update-by-uuid adapter, and delete-all and delete-by-uuid statements. Each write method hands
 * its work to CoroutinesRoom.execute and wraps it in its own transaction, which commits only if
 * the statement finishes without throwing. The three read methods map every column of each cursor
 * row into a PendingDocumentEntity in the same way: SQL NULL becomes Java null for text and
 * Integer columns, and autoOpen is stored as 0 or 1. Two reads return rows with signatureStatus 0,
 * newest date first: one as LiveData that reruns whenever PendingDocuments changes, and one as a
 * single fetch. The third read filters on any given status and has no order.
 */
package com.symedor.signply.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements PendingDocumentDao on top of a single RoomDatabase. All five fields are final and are
 * set in the constructor, so the SQL text is built once per instance and reused by every call.
 * Methods that take a Continuation follow Kotlin's suspend calling form: the returned Object is
 * either the finished result or a marker meaning the caller resumes later.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingDocumentDao_Impl implements PendingDocumentDao {
  // Database handle used for transactions, for cursor queries and for the invalidation tracker
  // that drives the LiveData query.
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE. A row whose key clashes with an existing one is
  // deleted and replaced, so inserting the same uuid twice leaves one row holding the newer
  // values.
  private final EntityInsertionAdapter<PendingDocumentEntity> __insertionAdapterOfPendingDocumentEntity;

  // Rewrites every column of the row whose uuid matches the entity. If no row has that uuid,
  // nothing changes.
  private final EntityDeletionOrUpdateAdapter<PendingDocumentEntity> __updateAdapterOfPendingDocumentEntity;

  // Reusable DELETE statement with no arguments. It is acquired and released around each removeAll
  // call.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  // Reusable DELETE statement keyed on uuid. Its single argument is rebound on each remove call
  // before execution.
  private final SharedSQLiteStatement __preparedStmtOfRemove;

  // Only builds the adapters and statement holders; no SQL runs until a DAO method is first
  // called.
  public PendingDocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingDocumentEntity = new EntityInsertionAdapter<PendingDocumentEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions: uuid is 1, autoOpen is 5, signatureStatus is
        // 20. Adding or reordering a column means changing this list, the bind method below and
        // both update bindings together.
        return "INSERT OR REPLACE INTO `PendingDocuments` (`uuid`,`uri`,`name`,`description`,`autoOpen`,`date`,`sizeInMB`,`widgetType`,`widgetFloatText`,`widgetFloatGapX`,`widgetFloatGapY`,`widgetFieldname`,`widgetPage`,`widgetX`,`widgetY`,`widgetWidth`,`widgetHeight`,`widgetCustomTextB64`,`reason`,`signatureStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingDocumentEntity value) {
        // Each nullable String field is bound as SQL NULL when absent, because bindString does not
        // accept null.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUri());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // SQLite has no boolean type, so autoOpen is stored as 1 for true and 0 for false. Every
        // read below turns any nonzero value back into true.
        final int _tmp;
        _tmp = value.getAutoOpen() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // date, sizeInMB and widgetType come from primitive getters and are bound with no null
        // check. These columns therefore always receive a value on insert.
        stmt.bindLong(6, value.getDate());
        stmt.bindDouble(7, value.getSizeInMB());
        stmt.bindLong(8, value.getWidgetType());
        if (value.getWidgetFloatText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWidgetFloatText());
        }
        // The widget geometry fields are boxed Integers that may be null. A present value is
        // widened to long for bindLong; for example, a gap of 12 is stored as the integer 12.
        if (value.getWidgetFloatGapX() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getWidgetFloatGapX());
        }
        if (value.getWidgetFloatGapY() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getWidgetFloatGapY());
        }
        if (value.getWidgetFieldname() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getWidgetFieldname());
        }
        if (value.getWidgetPage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getWidgetPage());
        }
        if (value.getWidgetX() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getWidgetX());
        }
        if (value.getWidgetY() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getWidgetY());
        }
        if (value.getWidgetWidth() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getWidgetWidth());
        }
        if (value.getWidgetHeight() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getWidgetHeight());
        }
        if (value.getWidgetCustomTextB64() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getWidgetCustomTextB64());
        }
        if (value.getReason() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getReason());
        }
        // signatureStatus is always bound. Because the pending queries filter on 0, a new entity
        // with status 0 shows up in them at once.
        stmt.bindLong(20, value.getSignatureStatus());
      }
    };
    this.__updateAdapterOfPendingDocumentEntity = new EntityDeletionOrUpdateAdapter<PendingDocumentEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list also assigns uuid. The WHERE clause takes the entity's own uuid again, so
        // the key is overwritten with the same value and the row keeps its identity.
        return "UPDATE OR ABORT `PendingDocuments` SET `uuid` = ?,`uri` = ?,`name` = ?,`description` = ?,`autoOpen` = ?,`date` = ?,`sizeInMB` = ?,`widgetType` = ?,`widgetFloatText` = ?,`widgetFloatGapX` = ?,`widgetFloatGapY` = ?,`widgetFieldname` = ?,`widgetPage` = ?,`widgetX` = ?,`widgetY` = ?,`widgetWidth` = ?,`widgetHeight` = ?,`widgetCustomTextB64` = ?,`reason` = ?,`signatureStatus` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingDocumentEntity value) {
        // Positions 1 to 20 are bound exactly as in the insert adapter, so the two bind methods
        // must stay in step.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUri());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // Same 1 or 0 encoding as insert, so an update never changes how autoOpen is read back.
        final int _tmp;
        _tmp = value.getAutoOpen() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getDate());
        stmt.bindDouble(7, value.getSizeInMB());
        stmt.bindLong(8, value.getWidgetType());
        if (value.getWidgetFloatText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWidgetFloatText());
        }
        if (value.getWidgetFloatGapX() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getWidgetFloatGapX());
        }
        if (value.getWidgetFloatGapY() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getWidgetFloatGapY());
        }
        if (value.getWidgetFieldname() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getWidgetFieldname());
        }
        if (value.getWidgetPage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getWidgetPage());
        }
        if (value.getWidgetX() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getWidgetX());
        }
        if (value.getWidgetY() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getWidgetY());
        }
        if (value.getWidgetWidth() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getWidgetWidth());
        }
        if (value.getWidgetHeight() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getWidgetHeight());
        }
        if (value.getWidgetCustomTextB64() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getWidgetCustomTextB64());
        }
        if (value.getReason() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getReason());
        }
        // signatureStatus is written on every update. Setting it to anything other than 0 takes
        // the row out of both pending queries.
        stmt.bindLong(20, value.getSignatureStatus());
        // Position 21 is the WHERE key. A null uuid binds NULL, and in SQL `uuid = NULL` is never
        // true, so such an update touches no row.
        if (value.getUuid() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUuid());
        }
      }
    };
    // Deletes every row whatever its signatureStatus, including rows that no longer count as
    // pending.
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PendingDocuments";
        return _query;
      }
    };
    // Deletes at most the rows whose uuid equals the bound value.
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PendingDocuments WHERE uuid = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one entity and resumes the caller with the rowid that SQLite reports for
  // the written row. The true flag tells CoroutinesRoom that the work runs inside a transaction.
  @Override
  public Object insert(final PendingDocumentEntity pendingDocumentEntity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction is committed only if setTransactionSuccessful runs before
        // endTransaction. If insertAndReturnId throws, the finally block ends the transaction
        // without that mark and the write is rolled back.
        __db.beginTransaction();
        try {
          // With REPLACE, the returned id belongs to the newly written row, not to any row it
          // displaced.
          long _result = __insertionAdapterOfPendingDocumentEntity.insertAndReturnId(pendingDocumentEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Updates the row matching the entity's uuid. The affected-row count from handle is dropped, so
  // the caller cannot tell whether any row matched; it only gets Unit.
  @Override
  public Object update(final PendingDocumentEntity pendingDocumentEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE; a constraint violation aborts the
          // statement and the exception leaves the transaction uncommitted.
          __updateAdapterOfPendingDocumentEntity.handle(pendingDocumentEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Empties the PendingDocuments table inside one transaction and resumes the caller with Unit.
  @Override
  public Object removeAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction begins. The finally block gives it
        // back after endTransaction so later calls can reuse it, even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of deleted rows, but the count is not passed
          // on.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Deletes the row with the given uuid. A uuid that matches no row deletes nothing without any
  // error.
  @Override
  public Object remove(final String uuid, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
        int _argIndex = 1;
        // A null uuid binds NULL, which matches no row, so remove(null) deletes nothing.
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        // Binding happens before the transaction, so only the delete itself runs inside it.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // The order matters: the transaction is ended first and the statement is released
          // second, so the next caller gets the statement only after this transaction has
          // finished.
          __db.endTransaction();
          __preparedStmtOfRemove.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns LiveData holding every row with signatureStatus 0, newest date first. The query object
  // is made once and reused for each refresh, so it is not released after a single run.
  @Override
  public LiveData<List<PendingDocumentEntity>> getAllLivePendingOrderByDateDesc() {
    final String _sql = "SELECT * FROM PendingDocuments WHERE signatureStatus = 0 ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches only PendingDocuments. Any write through the methods above invalidates
    // it and makes active observers rerun the Callable and receive a fresh list. The false flag
    // means the read does not run in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PendingDocuments"}, false, new Callable<List<PendingDocumentEntity>>() {
      @Override
      public List<PendingDocumentEntity> call() throws Exception {
        // No cancellation signal is passed, so a refresh that has started runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run, not once per row.
          // getColumnIndexOrThrow fails the whole read if a column is missing from the result.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAutoOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "autoOpen");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfSizeInMB = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeInMB");
          final int _cursorIndexOfWidgetType = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetType");
          final int _cursorIndexOfWidgetFloatText = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatText");
          final int _cursorIndexOfWidgetFloatGapX = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatGapX");
          final int _cursorIndexOfWidgetFloatGapY = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatGapY");
          final int _cursorIndexOfWidgetFieldname = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFieldname");
          final int _cursorIndexOfWidgetPage = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetPage");
          final int _cursorIndexOfWidgetX = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetX");
          final int _cursorIndexOfWidgetY = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetY");
          final int _cursorIndexOfWidgetWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetWidth");
          final int _cursorIndexOfWidgetHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetHeight");
          final int _cursorIndexOfWidgetCustomTextB64 = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCustomTextB64");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSignatureStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureStatus");
          // The list is presized to the row count. An empty table gives an empty list, never null.
          final List<PendingDocumentEntity> _result = new ArrayList<PendingDocumentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PendingDocumentEntity _item;
            final String _tmpUuid;
            // Each nullable text column is checked with isNull first, so a stored NULL reaches the
            // entity as null rather than as a string.
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpAutoOpen;
            final int _tmp;
            // Any nonzero stored value counts as true; for example, 1 gives true and 0 gives
            // false.
            _tmp = _cursor.getInt(_cursorIndexOfAutoOpen);
            _tmpAutoOpen = _tmp != 0;
            final long _tmpDate;
            // date, sizeInMB and widgetType are read with no null check, matching the insert side,
            // which always binds them.
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final double _tmpSizeInMB;
            _tmpSizeInMB = _cursor.getDouble(_cursorIndexOfSizeInMB);
            final int _tmpWidgetType;
            _tmpWidgetType = _cursor.getInt(_cursorIndexOfWidgetType);
            final String _tmpWidgetFloatText;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatText)) {
              _tmpWidgetFloatText = null;
            } else {
              _tmpWidgetFloatText = _cursor.getString(_cursorIndexOfWidgetFloatText);
            }
            // Integer columns keep SQL NULL as null, so a missing gap stays distinct from a gap of
            // 0.
            final Integer _tmpWidgetFloatGapX;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatGapX)) {
              _tmpWidgetFloatGapX = null;
            } else {
              _tmpWidgetFloatGapX = _cursor.getInt(_cursorIndexOfWidgetFloatGapX);
            }
            final Integer _tmpWidgetFloatGapY;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatGapY)) {
              _tmpWidgetFloatGapY = null;
            } else {
              _tmpWidgetFloatGapY = _cursor.getInt(_cursorIndexOfWidgetFloatGapY);
            }
            final String _tmpWidgetFieldname;
            if (_cursor.isNull(_cursorIndexOfWidgetFieldname)) {
              _tmpWidgetFieldname = null;
            } else {
              _tmpWidgetFieldname = _cursor.getString(_cursorIndexOfWidgetFieldname);
            }
            final Integer _tmpWidgetPage;
            if (_cursor.isNull(_cursorIndexOfWidgetPage)) {
              _tmpWidgetPage = null;
            } else {
              _tmpWidgetPage = _cursor.getInt(_cursorIndexOfWidgetPage);
            }
            final Integer _tmpWidgetX;
            if (_cursor.isNull(_cursorIndexOfWidgetX)) {
              _tmpWidgetX = null;
            } else {
              _tmpWidgetX = _cursor.getInt(_cursorIndexOfWidgetX);
            }
            final Integer _tmpWidgetY;
            if (_cursor.isNull(_cursorIndexOfWidgetY)) {
              _tmpWidgetY = null;
            } else {
              _tmpWidgetY = _cursor.getInt(_cursorIndexOfWidgetY);
            }
            final Integer _tmpWidgetWidth;
            if (_cursor.isNull(_cursorIndexOfWidgetWidth)) {
              _tmpWidgetWidth = null;
            } else {
              _tmpWidgetWidth = _cursor.getInt(_cursorIndexOfWidgetWidth);
            }
            final Integer _tmpWidgetHeight;
            if (_cursor.isNull(_cursorIndexOfWidgetHeight)) {
              _tmpWidgetHeight = null;
            } else {
              _tmpWidgetHeight = _cursor.getInt(_cursorIndexOfWidgetHeight);
            }
            final String _tmpWidgetCustomTextB64;
            if (_cursor.isNull(_cursorIndexOfWidgetCustomTextB64)) {
              _tmpWidgetCustomTextB64 = null;
            } else {
              _tmpWidgetCustomTextB64 = _cursor.getString(_cursorIndexOfWidgetCustomTextB64);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final int _tmpSignatureStatus;
            _tmpSignatureStatus = _cursor.getInt(_cursorIndexOfSignatureStatus);
            // The constructor takes the twenty values in the same order as the insert column list.
            // Columns were matched by name, so the order of SELECT * has no effect here.
            _item = new PendingDocumentEntity(_tmpUuid,_tmpUri,_tmpName,_tmpDescription,_tmpAutoOpen,_tmpDate,_tmpSizeInMB,_tmpWidgetType,_tmpWidgetFloatText,_tmpWidgetFloatGapX,_tmpWidgetFloatGapY,_tmpWidgetFieldname,_tmpWidgetPage,_tmpWidgetX,_tmpWidgetY,_tmpWidgetWidth,_tmpWidgetHeight,_tmpWidgetCustomTextB64,_tmpReason,_tmpSignatureStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query object must outlive this run because the
          // LiveData reruns it on each invalidation.
          _cursor.close();
        }
      }

      // The pooled query is handed back only when this Callable is finalized, meaning once the
      // LiveData that holds it is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Single fetch of the same pending rows as the LiveData query: status 0, newest date first. The
  // result reflects the table only at the moment of the call and is not refreshed.
  @Override
  public Object getAllPendingOrderByDateDesc(
      final Continuation<? super List<PendingDocumentEntity>> continuation) {
    final String _sql = "SELECT * FROM PendingDocuments WHERE signatureStatus = 0 ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets CoroutinesRoom stop the running query if the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction. A read-only SELECT needs none.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingDocumentEntity>>() {
      @Override
      public List<PendingDocumentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same name-based column lookup as the live query. A missing column fails the fetch
          // instead of returning partial entities.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAutoOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "autoOpen");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfSizeInMB = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeInMB");
          final int _cursorIndexOfWidgetType = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetType");
          final int _cursorIndexOfWidgetFloatText = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatText");
          final int _cursorIndexOfWidgetFloatGapX = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatGapX");
          final int _cursorIndexOfWidgetFloatGapY = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatGapY");
          final int _cursorIndexOfWidgetFieldname = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFieldname");
          final int _cursorIndexOfWidgetPage = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetPage");
          final int _cursorIndexOfWidgetX = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetX");
          final int _cursorIndexOfWidgetY = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetY");
          final int _cursorIndexOfWidgetWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetWidth");
          final int _cursorIndexOfWidgetHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetHeight");
          final int _cursorIndexOfWidgetCustomTextB64 = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCustomTextB64");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSignatureStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureStatus");
          // When no row has status 0, the caller gets an empty list, not null.
          final List<PendingDocumentEntity> _result = new ArrayList<PendingDocumentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PendingDocumentEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpAutoOpen;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoOpen);
            // Same decoding of autoOpen as every other read: nonzero gives true.
            _tmpAutoOpen = _tmp != 0;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final double _tmpSizeInMB;
            _tmpSizeInMB = _cursor.getDouble(_cursorIndexOfSizeInMB);
            final int _tmpWidgetType;
            _tmpWidgetType = _cursor.getInt(_cursorIndexOfWidgetType);
            final String _tmpWidgetFloatText;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatText)) {
              _tmpWidgetFloatText = null;
            } else {
              _tmpWidgetFloatText = _cursor.getString(_cursorIndexOfWidgetFloatText);
            }
            // Same null-preserving reads for the widget Integer fields as in the live query.
            final Integer _tmpWidgetFloatGapX;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatGapX)) {
              _tmpWidgetFloatGapX = null;
            } else {
              _tmpWidgetFloatGapX = _cursor.getInt(_cursorIndexOfWidgetFloatGapX);
            }
            final Integer _tmpWidgetFloatGapY;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatGapY)) {
              _tmpWidgetFloatGapY = null;
            } else {
              _tmpWidgetFloatGapY = _cursor.getInt(_cursorIndexOfWidgetFloatGapY);
            }
            final String _tmpWidgetFieldname;
            if (_cursor.isNull(_cursorIndexOfWidgetFieldname)) {
              _tmpWidgetFieldname = null;
            } else {
              _tmpWidgetFieldname = _cursor.getString(_cursorIndexOfWidgetFieldname);
            }
            final Integer _tmpWidgetPage;
            if (_cursor.isNull(_cursorIndexOfWidgetPage)) {
              _tmpWidgetPage = null;
            } else {
              _tmpWidgetPage = _cursor.getInt(_cursorIndexOfWidgetPage);
            }
            final Integer _tmpWidgetX;
            if (_cursor.isNull(_cursorIndexOfWidgetX)) {
              _tmpWidgetX = null;
            } else {
              _tmpWidgetX = _cursor.getInt(_cursorIndexOfWidgetX);
            }
            final Integer _tmpWidgetY;
            if (_cursor.isNull(_cursorIndexOfWidgetY)) {
              _tmpWidgetY = null;
            } else {
              _tmpWidgetY = _cursor.getInt(_cursorIndexOfWidgetY);
            }
            final Integer _tmpWidgetWidth;
            if (_cursor.isNull(_cursorIndexOfWidgetWidth)) {
              _tmpWidgetWidth = null;
            } else {
              _tmpWidgetWidth = _cursor.getInt(_cursorIndexOfWidgetWidth);
            }
            final Integer _tmpWidgetHeight;
            if (_cursor.isNull(_cursorIndexOfWidgetHeight)) {
              _tmpWidgetHeight = null;
            } else {
              _tmpWidgetHeight = _cursor.getInt(_cursorIndexOfWidgetHeight);
            }
            final String _tmpWidgetCustomTextB64;
            if (_cursor.isNull(_cursorIndexOfWidgetCustomTextB64)) {
              _tmpWidgetCustomTextB64 = null;
            } else {
              _tmpWidgetCustomTextB64 = _cursor.getString(_cursorIndexOfWidgetCustomTextB64);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final int _tmpSignatureStatus;
            _tmpSignatureStatus = _cursor.getInt(_cursorIndexOfSignatureStatus);
            // Builds each entity from the twenty values in insert-column order.
            _item = new PendingDocumentEntity(_tmpUuid,_tmpUri,_tmpName,_tmpDescription,_tmpAutoOpen,_tmpDate,_tmpSizeInMB,_tmpWidgetType,_tmpWidgetFloatText,_tmpWidgetFloatGapX,_tmpWidgetFloatGapY,_tmpWidgetFieldname,_tmpWidgetPage,_tmpWidgetX,_tmpWidgetY,_tmpWidgetWidth,_tmpWidgetHeight,_tmpWidgetCustomTextB64,_tmpReason,_tmpSignatureStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Unlike the LiveData variant, the query runs once, so both the cursor and the pooled
          // statement are released as soon as the fetch ends, whether it succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns all rows whose signatureStatus equals the argument. There is no ORDER BY, so the row
  // order is whatever SQLite yields; getAllByStatus(0) gives the same rows as
  // getAllPendingOrderByDateDesc, but unsorted.
  @Override
  public Object getAllByStatus(final int signatureStatus,
      final Continuation<? super List<PendingDocumentEntity>> continuation) {
    final String _sql = "SELECT * FROM PendingDocuments WHERE signatureStatus = ?";
    // The pooled query is requested with room for one argument. Binding index 1 before execution
    // fills that single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int status is widened to long for binding; for example, 2 matches rows stored with
    // signatureStatus 2.
    _statement.bindLong(_argIndex, signatureStatus);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingDocumentEntity>>() {
      @Override
      public List<PendingDocumentEntity> call() throws Exception {
        // The bound status is part of the query object, so the lambda needs no captured argument
        // beyond it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAutoOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "autoOpen");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfSizeInMB = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeInMB");
          final int _cursorIndexOfWidgetType = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetType");
          final int _cursorIndexOfWidgetFloatText = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatText");
          final int _cursorIndexOfWidgetFloatGapX = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatGapX");
          final int _cursorIndexOfWidgetFloatGapY = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFloatGapY");
          final int _cursorIndexOfWidgetFieldname = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetFieldname");
          final int _cursorIndexOfWidgetPage = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetPage");
          final int _cursorIndexOfWidgetX = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetX");
          final int _cursorIndexOfWidgetY = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetY");
          final int _cursorIndexOfWidgetWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetWidth");
          final int _cursorIndexOfWidgetHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetHeight");
          final int _cursorIndexOfWidgetCustomTextB64 = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCustomTextB64");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSignatureStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureStatus");
          final List<PendingDocumentEntity> _result = new ArrayList<PendingDocumentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PendingDocumentEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpAutoOpen;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoOpen);
            _tmpAutoOpen = _tmp != 0;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final double _tmpSizeInMB;
            _tmpSizeInMB = _cursor.getDouble(_cursorIndexOfSizeInMB);
            final int _tmpWidgetType;
            _tmpWidgetType = _cursor.getInt(_cursorIndexOfWidgetType);
            final String _tmpWidgetFloatText;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatText)) {
              _tmpWidgetFloatText = null;
            } else {
              _tmpWidgetFloatText = _cursor.getString(_cursorIndexOfWidgetFloatText);
            }
            final Integer _tmpWidgetFloatGapX;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatGapX)) {
              _tmpWidgetFloatGapX = null;
            } else {
              _tmpWidgetFloatGapX = _cursor.getInt(_cursorIndexOfWidgetFloatGapX);
            }
            final Integer _tmpWidgetFloatGapY;
            if (_cursor.isNull(_cursorIndexOfWidgetFloatGapY)) {
              _tmpWidgetFloatGapY = null;
            } else {
              _tmpWidgetFloatGapY = _cursor.getInt(_cursorIndexOfWidgetFloatGapY);
            }
            final String _tmpWidgetFieldname;
            if (_cursor.isNull(_cursorIndexOfWidgetFieldname)) {
              _tmpWidgetFieldname = null;
            } else {
              _tmpWidgetFieldname = _cursor.getString(_cursorIndexOfWidgetFieldname);
            }
            final Integer _tmpWidgetPage;
            if (_cursor.isNull(_cursorIndexOfWidgetPage)) {
              _tmpWidgetPage = null;
            } else {
              _tmpWidgetPage = _cursor.getInt(_cursorIndexOfWidgetPage);
            }
            final Integer _tmpWidgetX;
            if (_cursor.isNull(_cursorIndexOfWidgetX)) {
              _tmpWidgetX = null;
            } else {
              _tmpWidgetX = _cursor.getInt(_cursorIndexOfWidgetX);
            }
            final Integer _tmpWidgetY;
            if (_cursor.isNull(_cursorIndexOfWidgetY)) {
              _tmpWidgetY = null;
            } else {
              _tmpWidgetY = _cursor.getInt(_cursorIndexOfWidgetY);
            }
            final Integer _tmpWidgetWidth;
            if (_cursor.isNull(_cursorIndexOfWidgetWidth)) {
              _tmpWidgetWidth = null;
            } else {
              _tmpWidgetWidth = _cursor.getInt(_cursorIndexOfWidgetWidth);
            }
            final Integer _tmpWidgetHeight;
            if (_cursor.isNull(_cursorIndexOfWidgetHeight)) {
              _tmpWidgetHeight = null;
            } else {
              _tmpWidgetHeight = _cursor.getInt(_cursorIndexOfWidgetHeight);
            }
            final String _tmpWidgetCustomTextB64;
            if (_cursor.isNull(_cursorIndexOfWidgetCustomTextB64)) {
              _tmpWidgetCustomTextB64 = null;
            } else {
              _tmpWidgetCustomTextB64 = _cursor.getString(_cursorIndexOfWidgetCustomTextB64);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final int _tmpSignatureStatus;
            _tmpSignatureStatus = _cursor.getInt(_cursorIndexOfSignatureStatus);
            // Entities are built exactly as in the other reads, so a row looks the same whichever
            // query returned it.
            _item = new PendingDocumentEntity(_tmpUuid,_tmpUri,_tmpName,_tmpDescription,_tmpAutoOpen,_tmpDate,_tmpSizeInMB,_tmpWidgetType,_tmpWidgetFloatText,_tmpWidgetFloatGapX,_tmpWidgetFloatGapY,_tmpWidgetFieldname,_tmpWidgetPage,_tmpWidgetX,_tmpWidgetY,_tmpWidgetWidth,_tmpWidgetHeight,_tmpWidgetCustomTextB64,_tmpReason,_tmpSignatureStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in finally so the pool gets the statement back even if a column lookup
          // throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reports that this DAO needs no type converters: every column maps directly to a String, a
  // primitive or a boxed Integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
