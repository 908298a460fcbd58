/*
 * Implements PendingWebDocumentDao on a Room database, storing PendingWebDocumentEntity objects as
 * rows of the PendingWebDocuments table. The constructor builds two helpers once: an insertion
 * adapter whose statement replaces any clashing row, and a shared delete statement that each
 * delete call acquires and releases. Every method hands its work to CoroutinesRoom.execute along
 * with the caller's Continuation, so the SQL runs while the caller suspends. Writes pass true for
 * the transaction flag and open their own transaction; reads pass false and a cancellation signal.
 * Reads look up each column by name, turn NULL columns into null fields, and turn the stored
 * integer for isSigned back into a Boolean.
 */
package com.symedor.signply.db.web;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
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

public final class PendingWebDocumentDao_Impl implements PendingWebDocumentDao {
  /**
   * The database that every query, transaction, adapter and shared statement in this class runs
   * against.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every upsert; it holds the compiled INSERT OR
   * REPLACE statement and the per-field binding below.
   */
  private final EntityInsertionAdapter<PendingWebDocumentEntity> __insertionAdapterOfPendingWebDocumentEntity;

  /**
   * Shared compiled DELETE statement. deleteDocumentById acquires it for each call and must
   * release it afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDocumentById;

  public PendingWebDocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingWebDocumentEntity = new EntityInsertionAdapter<PendingWebDocumentEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes a row that clashes on a key or unique constraint before writing the
        // new values, so one call both inserts new documents and overwrites existing ones. The
        // eight placeholders follow this column list, and bind must use the same positions.
        return "INSERT OR REPLACE INTO `PendingWebDocuments` (`documentId`,`getDocumentUrl`,`postDocumentUrl`,`postEventUrl`,`authorizationHeader`,`uri`,`isSigned`,`attemps`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingWebDocumentEntity value) {
        if (value.getDocumentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDocumentId());
        }
        if (value.getGetDocumentUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGetDocumentUrl());
        }
        if (value.getPostDocumentUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPostDocumentUrl());
        }
        if (value.getPostEventUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPostEventUrl());
        }
        if (value.getAuthorizationHeader() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthorizationHeader());
        }
        if (value.getUri() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUri());
        }
        // isSigned is a nullable Boolean stored as an integer: true becomes 1, false becomes 0 and
        // null stays NULL. The isSigned = 1 filter in getAllSignedDocuments relies on this
        // encoding.
        final Integer _tmp;
        if (value.isSigned() == null) {
          _tmp = null;
        } else {
          _tmp = value.isSigned() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        if (value.getAttemps() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getAttemps());
        }
      }
    };
    this.__preparedStmtOfDeleteDocumentById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PendingWebDocuments WHERE documentId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final PendingWebDocumentEntity pendingWebDocumentEntity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfPendingWebDocumentEntity.insertAndReturnId(pendingWebDocumentEntity);
          // The transaction is marked successful only after the insert returns. If the insert
          // throws, the endTransaction in the finally block rolls it back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteDocumentById(final String documentId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDocumentById.acquire();
        int _argIndex = 1;
        // A null id binds NULL. Because "= NULL" is never true in SQL, such a call deletes
        // nothing.
        if (documentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, documentId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction inside finally, so the statement goes back for
          // reuse even when executeUpdateDelete throws.
          __preparedStmtOfDeleteDocumentById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getDocumentById(final String documentId,
      final Continuation<? super PendingWebDocumentEntity> continuation) {
    final String _sql = "SELECT * FROM PendingWebDocuments WHERE documentId = ?";
    // The pooled query has one argument slot and must be released; the finally block in call does
    // this.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (documentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, documentId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PendingWebDocumentEntity>() {
      @Override
      public PendingWebDocumentEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before reading. getColumnIndexOrThrow
          // throws if a column such as attemps is missing from the result.
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
          final int _cursorIndexOfGetDocumentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "getDocumentUrl");
          final int _cursorIndexOfPostDocumentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "postDocumentUrl");
          final int _cursorIndexOfPostEventUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "postEventUrl");
          final int _cursorIndexOfAuthorizationHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "authorizationHeader");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfIsSigned = CursorUtil.getColumnIndexOrThrow(_cursor, "isSigned");
          final int _cursorIndexOfAttemps = CursorUtil.getColumnIndexOrThrow(_cursor, "attemps");
          final PendingWebDocumentEntity _result;
          // Only the first row is read, so any further rows with the same documentId are ignored.
          // An empty cursor leads to a null result.
          if(_cursor.moveToFirst()) {
            final String _tmpDocumentId;
            if (_cursor.isNull(_cursorIndexOfDocumentId)) {
              _tmpDocumentId = null;
            } else {
              _tmpDocumentId = _cursor.getString(_cursorIndexOfDocumentId);
            }
            final String _tmpGetDocumentUrl;
            if (_cursor.isNull(_cursorIndexOfGetDocumentUrl)) {
              _tmpGetDocumentUrl = null;
            } else {
              _tmpGetDocumentUrl = _cursor.getString(_cursorIndexOfGetDocumentUrl);
            }
            final String _tmpPostDocumentUrl;
            if (_cursor.isNull(_cursorIndexOfPostDocumentUrl)) {
              _tmpPostDocumentUrl = null;
            } else {
              _tmpPostDocumentUrl = _cursor.getString(_cursorIndexOfPostDocumentUrl);
            }
            final String _tmpPostEventUrl;
            if (_cursor.isNull(_cursorIndexOfPostEventUrl)) {
              _tmpPostEventUrl = null;
            } else {
              _tmpPostEventUrl = _cursor.getString(_cursorIndexOfPostEventUrl);
            }
            final String _tmpAuthorizationHeader;
            if (_cursor.isNull(_cursorIndexOfAuthorizationHeader)) {
              _tmpAuthorizationHeader = null;
            } else {
              _tmpAuthorizationHeader = _cursor.getString(_cursorIndexOfAuthorizationHeader);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final Boolean _tmpIsSigned;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSigned)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSigned);
            }
            // Any nonzero stored integer reads back as true. For example, 1 gives true, 0 gives
            // false and NULL gives null.
            _tmpIsSigned = _tmp == null ? null : _tmp != 0;
            final Integer _tmpAttemps;
            if (_cursor.isNull(_cursorIndexOfAttemps)) {
              _tmpAttemps = null;
            } else {
              _tmpAttemps = _cursor.getInt(_cursorIndexOfAttemps);
            }
            _result = new PendingWebDocumentEntity(_tmpDocumentId,_tmpGetDocumentUrl,_tmpPostDocumentUrl,_tmpPostEventUrl,_tmpAuthorizationHeader,_tmpUri,_tmpIsSigned,_tmpAttemps);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are freed even when reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllSignedDocuments(
      final Continuation<? super List<PendingWebDocumentEntity>> continuation) {
    final String _sql = "SELECT * FROM PendingWebDocuments WHERE isSigned = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingWebDocumentEntity>>() {
      @Override
      public List<PendingWebDocumentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
          final int _cursorIndexOfGetDocumentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "getDocumentUrl");
          final int _cursorIndexOfPostDocumentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "postDocumentUrl");
          final int _cursorIndexOfPostEventUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "postEventUrl");
          final int _cursorIndexOfAuthorizationHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "authorizationHeader");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfIsSigned = CursorUtil.getColumnIndexOrThrow(_cursor, "isSigned");
          final int _cursorIndexOfAttemps = CursorUtil.getColumnIndexOrThrow(_cursor, "attemps");
          // Sized from getCount, so the list does not need to grow while it is filled.
          final List<PendingWebDocumentEntity> _result = new ArrayList<PendingWebDocumentEntity>(_cursor.getCount());
          // Starting before the first row, moveToNext visits each row once. There is no ORDER BY,
          // so SQLite decides the order of the list.
          while(_cursor.moveToNext()) {
            final PendingWebDocumentEntity _item;
            final String _tmpDocumentId;
            if (_cursor.isNull(_cursorIndexOfDocumentId)) {
              _tmpDocumentId = null;
            } else {
              _tmpDocumentId = _cursor.getString(_cursorIndexOfDocumentId);
            }
            final String _tmpGetDocumentUrl;
            if (_cursor.isNull(_cursorIndexOfGetDocumentUrl)) {
              _tmpGetDocumentUrl = null;
            } else {
              _tmpGetDocumentUrl = _cursor.getString(_cursorIndexOfGetDocumentUrl);
            }
            final String _tmpPostDocumentUrl;
            if (_cursor.isNull(_cursorIndexOfPostDocumentUrl)) {
              _tmpPostDocumentUrl = null;
            } else {
              _tmpPostDocumentUrl = _cursor.getString(_cursorIndexOfPostDocumentUrl);
            }
            final String _tmpPostEventUrl;
            if (_cursor.isNull(_cursorIndexOfPostEventUrl)) {
              _tmpPostEventUrl = null;
            } else {
              _tmpPostEventUrl = _cursor.getString(_cursorIndexOfPostEventUrl);
            }
            final String _tmpAuthorizationHeader;
            if (_cursor.isNull(_cursorIndexOfAuthorizationHeader)) {
              _tmpAuthorizationHeader = null;
            } else {
              _tmpAuthorizationHeader = _cursor.getString(_cursorIndexOfAuthorizationHeader);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final Boolean _tmpIsSigned;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSigned)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSigned);
            }
            _tmpIsSigned = _tmp == null ? null : _tmp != 0;
            final Integer _tmpAttemps;
            if (_cursor.isNull(_cursorIndexOfAttemps)) {
              _tmpAttemps = null;
            } else {
              _tmpAttemps = _cursor.getInt(_cursorIndexOfAttemps);
            }
            _item = new PendingWebDocumentEntity(_tmpDocumentId,_tmpGetDocumentUrl,_tmpPostDocumentUrl,_tmpPostEventUrl,_tmpAuthorizationHeader,_tmpUri,_tmpIsSigned,_tmpAttemps);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Every column maps to a String, Integer or Boolean handled inline, so this DAO needs no type
   * converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
