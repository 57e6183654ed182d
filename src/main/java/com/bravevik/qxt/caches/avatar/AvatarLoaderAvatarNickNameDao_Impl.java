/*
 * Stores and looks up cached avatar and nickname rows in the SQLite table avatar_nicks through
 * Room, implementing AvatarLoader.AvatarNickNameDao. The constructor builds one insert adapter,
 * one update adapter and five reusable DELETE statements on the shared RoomDatabase; each write
 * method binds its arguments into one of them inside a database transaction and hands it back
 * afterwards. Single-row lookups return an RxJava Maybe whose query runs only on subscription and
 * completes empty when no row matches, while the array lookups query at once on the calling
 * thread. Every read maps the nine columns back onto a new AvatarRecord and keeps SQL NULL in
 * userId and groupId as null Integers. The filters tell apart rows that carry only a userId, only
 * a groupId or imGroupId, or both a userId and a groupId.
 */
package com.bravevik.qxt.caches.avatar;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.caches.avatar.AvatarLoader.AvatarNickNameDao;
import com.bravevik.qxt.caches.avatar.AvatarLoader.AvatarRecord;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

/**
 * Beyond the database, its only state is the statement objects built once in the constructor, all
 * tied to the same RoomDatabase, so every call in this class reaches that one database.
 */
public final class AvatarLoaderAvatarNickNameDao_Impl implements AvatarNickNameDao {
  /**
   * Database that every adapter, shared statement and query here runs against; it also opens and
   * ends the transactions that wrap each write method.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole AvatarRecord with INSERT OR REPLACE; only update() uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAvatarRecord;

  /**
   * Rewrites the row whose key equals the record's key; only updateOldRecord() uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAvatarRecord;

  /**
   * Reusable DELETE of rows older than a cut-off time, acquired and released around each
   * clearTooOldRecords call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTooOldRecords;

  /**
   * Reusable DELETE of user-only rows, those with a userId and a NULL groupId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  /**
   * Reusable DELETE of group-only rows, selected by numeric groupId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupId;

  /**
   * Reusable DELETE of group-only rows, selected by the string imGroupId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByImGroupId;

  /**
   * Reusable DELETE of rows that carry both a given userId and a given groupId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserIdAndGroupId;

  /**
   * Builds each statement object once, so later calls reuse them instead of preparing new SQL each
   * time; no rows are read or written here.
   */
  public AvatarLoaderAvatarNickNameDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAvatarRecord = new EntityInsertionAdapter<AvatarRecord>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with a unique or primary-key constraint is removed
        // and this record is written in its place, so two update() calls with the same key leave
        // one row holding the newer values. The nine placeholders follow the column list order
        // that bind() fills.
        return "INSERT OR REPLACE INTO `avatar_nicks`(`key`,`headUrl`,`nickname`,`userName`,`imUser`,`userId`,`groupId`,`imGroupId`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AvatarRecord value) {
        // Placeholders are 1-based and must follow the column order in the query; each nullable
        // field is bound as SQL NULL instead of being passed to bindString or bindLong, which need
        // a non-null value.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getHeadUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHeadUrl());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickname());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getImUser() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImUser());
        }
        // userId and groupId are Integer objects: a non-null value widens to long for bindLong,
        // and null becomes SQL NULL, which the IS NULL filters in the delete and select queries
        // rely on.
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getGroupId());
        }
        if (value.getImGroupId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImGroupId());
        }
        // updateTime has no NULL branch and is always bound as a number; it is the value that the
        // cut-offs in clearTooOldRecords and getRecordByKeyWithTimeout compare against.
        stmt.bindLong(9, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfAvatarRecord = new EntityDeletionOrUpdateAdapter<AvatarRecord>(__db) {
      @Override
      public String createQuery() {
        // SET also assigns key, but both it and the WHERE key come from getKey(), so the row keeps
        // its key; OR REPLACE makes a constraint clash on the new values replace the conflicting
        // row instead of failing the statement.
        return "UPDATE OR REPLACE `avatar_nicks` SET `key` = ?,`headUrl` = ?,`nickname` = ?,`userName` = ?,`imUser` = ?,`userId` = ?,`groupId` = ?,`imGroupId` = ?,`updateTime` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AvatarRecord value) {
        // Positions 1 to 9 repeat the insert binding exactly; only position 10, the WHERE key, is
        // extra.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getHeadUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHeadUrl());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickname());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getImUser() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImUser());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getGroupId());
        }
        if (value.getImGroupId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImGroupId());
        }
        stmt.bindLong(9, value.getUpdateTime());
        // Binds the WHERE key. A null key binds NULL, and key = NULL is never true in SQL, so such
        // a record changes no row.
        if (value.getKey() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getKey());
        }
      }
    };
    this.__preparedStmtOfClearTooOldRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than, so a row whose updateTime equals the cut-off survives: with a cut-off
        // of 1000, a row at 999 is deleted and a row at 1000 is kept.
        final String _query = "DELETE FROM avatar_nicks WHERE updateTime < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches only rows that have a userId and no groupId, so rows for the same user inside a
        // group stay untouched.
        final String _query = "DELETE FROM avatar_nicks WHERE userId = ? AND groupId IS NULL";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByGroupId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // userId must be NULL, so only group-level rows go; per-user rows that also carry this
        // groupId stay.
        final String _query = "DELETE FROM avatar_nicks WHERE userId IS NULL AND groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByImGroupId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same group-level restriction as the groupId delete, keyed on the string imGroupId column
        // instead.
        final String _query = "DELETE FROM avatar_nicks WHERE userId IS NULL AND imGroupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserIdAndGroupId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows that pair this user with this group; user-only and group-only rows
        // stay.
        final String _query = "DELETE FROM avatar_nicks WHERE userId = ? AND groupId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces the record inside a transaction; if the insert throws,
   * setTransactionSuccessful is skipped, endTransaction rolls the write back, and the exception
   * reaches the caller.
   */
  @Override
  public void update(final AvatarRecord record) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAvatarRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates by key through the update adapter; unlike update(), a record whose key is not in the
   * table adds no row and changes nothing. The changed-row count that handle returns is dropped.
   */
  @Override
  public void updateOldRecord(final AvatarRecord record) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAvatarRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the shared statement before the transaction and releases it in finally after
   * endTransaction, so it goes back even when the delete throws; the deleted-row count is
   * discarded.
   */
  @Override
  public void clearTooOldRecords(final long startTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTooOldRecords.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, startTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTooOldRecords.release(_stmt);
    }
  }

  /**
   * Same acquire, bind, execute, release order as clearTooOldRecords; the int userId widens to
   * long for bindLong, so there is no null case.
   */
  @Override
  public void deleteByUserId(final int userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  /**
   * Deletes group-only rows for this groupId inside a transaction, returning the shared statement
   * in finally.
   */
  @Override
  public void deleteByGroupId(final int groupId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGroupId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, groupId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGroupId.release(_stmt);
    }
  }

  /**
   * A null imGroupId binds NULL, and imGroupId = NULL matches nothing, so the call deletes no rows
   * yet still opens and commits a transaction.
   */
  @Override
  public void deleteByImGroupId(final String imGroupId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByImGroupId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (imGroupId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, imGroupId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByImGroupId.release(_stmt);
    }
  }

  /**
   * userId goes to placeholder 1 and groupId to placeholder 2, matching their order in the query;
   * swapped, the call would delete rows for a different pair.
   */
  @Override
  public void deleteByUserIdAndGroupId(final int userId, final int groupId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserIdAndGroupId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, groupId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserIdAndGroupId.release(_stmt);
    }
  }

  /**
   * Binds the key now but runs the query only when the Maybe is subscribed, and again on each
   * later subscription with the same bound statement. Emits the first matching row; when nothing
   * matches or the key is null, call() returns null, which Maybe.fromCallable turns into
   * completion with no value.
   */
  @Override
  public Maybe<AvatarRecord> getRecordByKey(final String clientKey) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE `key` = ?";
    // Takes a query object from Room's shared pool sized for one argument; binding happens here on
    // the building thread, so the argument is fixed when the Maybe is created.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (clientKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientKey);
    }
    return Maybe.fromCallable(new Callable<AvatarRecord>() {
      @Override
      public AvatarRecord call() throws Exception {
        // Runs on whichever scheduler the subscriber uses; the cursor is closed in finally even
        // when mapping a row throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once before any row is read;
          // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the
          // result.
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
          final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
          final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final AvatarRecord _result;
          // Only the first row is read and further matches are ignored; with no ORDER BY, which
          // row comes first is left to SQLite.
          if(_cursor.moveToFirst()) {
            _result = new AvatarRecord();
            _result.setKey(_cursor.getString(_cursorIndexOfKey));
            _result.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
            _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setImUser(_cursor.getString(_cursorIndexOfImUser));
            final Integer _tmpUserId;
            // isNull is checked first so that a NULL userId stays null on the record instead of
            // being read as a number; groupId below gets the same treatment.
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            final Integer _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            }
            _result.setGroupId(_tmpGroupId);
            _result.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
            _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Hands the pooled query back only when this callable is finalized by the garbage collector,
      // since each new subscription still needs the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same deferred single-row lookup as getRecordByKey, matched on imUser; a null imUser gives an
   * empty Maybe.
   */
  @Override
  public Maybe<AvatarRecord> getRecordByImUser(final String imUser) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE `imUser` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imUser);
    }
    return Maybe.fromCallable(new Callable<AvatarRecord>() {
      @Override
      public AvatarRecord call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
          final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
          final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final AvatarRecord _result;
          if(_cursor.moveToFirst()) {
            _result = new AvatarRecord();
            _result.setKey(_cursor.getString(_cursorIndexOfKey));
            _result.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
            _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setImUser(_cursor.getString(_cursorIndexOfImUser));
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            final Integer _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            }
            _result.setGroupId(_tmpGroupId);
            _result.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
            _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Matches on userId whatever groupId holds, so it can emit either a user-only row or a
   * user-in-group row, whichever SQLite returns first; the argument is bound as text.
   */
  @Override
  public Maybe<AvatarRecord> getRecordUserId(final String userId) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE `userId` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return Maybe.fromCallable(new Callable<AvatarRecord>() {
      @Override
      public AvatarRecord call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
          final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
          final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final AvatarRecord _result;
          if(_cursor.moveToFirst()) {
            _result = new AvatarRecord();
            _result.setKey(_cursor.getString(_cursorIndexOfKey));
            _result.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
            _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setImUser(_cursor.getString(_cursorIndexOfImUser));
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            final Integer _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            }
            _result.setGroupId(_tmpGroupId);
            _result.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
            _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Adds a freshness check: only a row with updateTime strictly above startTime is emitted. With
   * startTime 1000, a row stamped 1000 makes this Maybe complete empty, while
   * clearTooOldRecords(1000) keeps that same row because it deletes only values below 1000.
   */
  @Override
  public Maybe<AvatarRecord> getRecordByKeyWithTimeout(final String clientKey, final long startTime) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE `key` = ? AND updateTime > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (clientKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientKey);
    }
    // Placeholder 2 is the time bound, the second ? in the query.
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    return Maybe.fromCallable(new Callable<AvatarRecord>() {
      @Override
      public AvatarRecord call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
          final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
          final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final AvatarRecord _result;
          if(_cursor.moveToFirst()) {
            _result = new AvatarRecord();
            _result.setKey(_cursor.getString(_cursorIndexOfKey));
            _result.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
            _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
            _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            _result.setImUser(_cursor.getString(_cursorIndexOfImUser));
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            final Integer _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            }
            _result.setGroupId(_tmpGroupId);
            _result.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
            _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs at once on the calling thread and returns every user-only row (groupId NULL) for this
   * userId; no match gives a zero-length array, never null.
   */
  @Override
  public AvatarRecord[] getRecordByUserId(final String userId) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE userId = ? AND groupId IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // The array is sized from the cursor's row count before iterating, and moveToNext starts
      // before the first row, so each row fills the next slot: with 3 rows, slots 0, 1 and 2 are
      // filled and _index ends at 3.
      final AvatarRecord[] _result = new AvatarRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AvatarRecord _item;
        _item = new AvatarRecord();
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
        _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setImUser(_cursor.getString(_cursorIndexOfImUser));
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Integer _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _item.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
        // updateTime is read with getLong and no null check, matching the insert and update
        // bindings, which always bind it as a number.
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, in finally, so the pooled query returns to Room even
      // when reading a row throws.
      _statement.release();
    }
  }

  /**
   * Returns every group-level row (userId NULL) for this groupId as an array; the int is bound as
   * a long, so there is no null case.
   */
  @Override
  public AvatarRecord[] getRecordByGroupId(final int groupId) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE userId IS NULL AND groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final AvatarRecord[] _result = new AvatarRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AvatarRecord _item;
        _item = new AvatarRecord();
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
        _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setImUser(_cursor.getString(_cursorIndexOfImUser));
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Integer _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _item.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as getRecordByGroupId but keyed on imGroupId; a null argument binds NULL and yields an
   * empty array.
   */
  @Override
  public AvatarRecord[] getRecordByImGroupId(final String imGroupId) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE userId IS NULL AND imGroupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imGroupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imGroupId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final AvatarRecord[] _result = new AvatarRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AvatarRecord _item;
        _item = new AvatarRecord();
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
        _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setImUser(_cursor.getString(_cursorIndexOfImUser));
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Integer _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _item.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose userId and groupId both equal the arguments, so several keys sharing
   * one pair all come back in the array.
   */
  @Override
  public AvatarRecord[] getRecordByUserIdAndGroupId(final int userId, final int groupId) {
    final String _sql = "SELECT * FROM avatar_nicks WHERE userId = ? AND groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfHeadUrl = _cursor.getColumnIndexOrThrow("headUrl");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfImUser = _cursor.getColumnIndexOrThrow("imUser");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfImGroupId = _cursor.getColumnIndexOrThrow("imGroupId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final AvatarRecord[] _result = new AvatarRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AvatarRecord _item;
        _item = new AvatarRecord();
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setHeadUrl(_cursor.getString(_cursorIndexOfHeadUrl));
        _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setImUser(_cursor.getString(_cursorIndexOfImUser));
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Integer _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _item.setImGroupId(_cursor.getString(_cursorIndexOfImGroupId));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
