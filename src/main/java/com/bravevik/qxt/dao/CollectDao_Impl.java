/*
 * Stores, edits, deletes and pages through CollectEntity rows in a RoomDatabase, as the CollectDao
 * implementation. The constructor builds one insert adapter and two reusable write statements.
 * Each write method runs inside its own transaction, which commits only when no exception escapes.
 * The three list methods bind their arguments when called but read nothing until the returned
 * Maybe is subscribed. Each then maps cursor rows into new CollectEntity objects, newest saveTime
 * first, one page at a time.
 */
package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.entity.CollectEntity;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CollectDao_Impl implements CollectDao {
  private final RoomDatabase __db;

  /**
   * Shared insert adapter. Its statement uses INSERT OR REPLACE, so a row that conflicts on a key
   * is removed and replaced instead of raising a constraint error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCollectEntity;

  /**
   * Reusable statement for remark edits. It is acquired and released around each updateRemark call
   * so the compiled SQL is kept between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRemark;

  /**
   * Reusable statement for deletes, handled the same way by deleteCollectById.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCollectById;

  public CollectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollectEntity = new EntityInsertionAdapter<CollectEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CollectEntity`(`id`,`type`,`createTime`,`saveTime`,`remark`,`fromName`,`typeContentJson`,`userId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectEntity value) {
        // Each nullable field binds SQL NULL explicitly, because passing a boxed null to bindLong
        // or bindString would fail. Bind indexes 1 to 8 follow the column order in the INSERT
        // text, so adding a column means shifting both together.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getType());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCreateTime());
        }
        if (value.getSaveTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getSaveTime());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRemark());
        }
        if (value.getFromName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromName());
        }
        if (value.getTypeContentJson() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTypeContentJson());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfUpdateRemark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Index 1 takes the new remark and index 2 the id, matching the bind order in
        // updateRemark.
        final String _query = "UPDATE CollectEntity SET remark = ? WHERE   id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCollectById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CollectEntity WHERE id == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(CollectEntity collectEntity) {
    // setTransactionSuccessful is reached only if the insert returns normally. endTransaction in
    // finally then commits, or rolls back when an exception skipped that mark.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollectEntity.insert(collectEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<CollectEntity> list) {
    // The whole list is written in one transaction, so an exception on any element also undoes the
    // elements already inserted. An empty list writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollectEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRemark(int collectId, String newRemark) {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends. That way it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRemark.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null remark is stored as SQL NULL, which clears the column for that row.
      if (newRemark == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newRemark);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, collectId);
      // An id that matches no row leaves the table unchanged and raises no error. The affected-row
      // count is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRemark.release(_stmt);
    }
  }

  @Override
  public void deleteCollectById(int collectId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCollectById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, collectId);
      // Deleting an id that is not present affects zero rows and is not reported.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCollectById.release(_stmt);
    }
  }

  @Override
  public Maybe<List<CollectEntity>> getCollectList(final Integer type, final int pageNum,
      final Integer limit, final Integer userId) {
    // Both filters use =, so a null type or userId binds NULL and matches no rows, since a
    // comparison with NULL is never true. The offset makes pageNum 1-based: pageNum 3 with limit
    // 20 gives OFFSET (3-1)*20 = 40, so the page holds rows 41 to 60 in saveTime order.
    final String _sql = "SELECT * FROM CollectEntity WHERE type = ? and userId = ? ORDER BY  saveTime DESC LIMIT  ? OFFSET (?-1)*?";
    // The 5 is the placeholder count. limit is bound twice, at index 3 for LIMIT and at index 5 as
    // the offset multiplier, so a change to one binding needs the same change to the other.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, type);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    _argIndex = 3;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, pageNum);
    _argIndex = 5;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    // The query runs inside call on the subscribing thread, and again on each new subscription,
    // reusing the same bound statement. No matching rows gives a success with an empty list, not
    // an empty completion.
    return Maybe.fromCallable(new Callable<List<CollectEntity>>() {
      @Override
      public List<CollectEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name once, before the loop, and the indexes are reused for
          // every row. If a column is absent, getColumnIndexOrThrow throws and the Maybe ends with
          // that error.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
          final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
          final int _cursorIndexOfFromName = _cursor.getColumnIndexOrThrow("fromName");
          final int _cursorIndexOfTypeContentJson = _cursor.getColumnIndexOrThrow("typeContentJson");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          // The list is presized to the cursor's row count, so a result of 0 rows allocates an
          // empty list.
          final List<CollectEntity> _result = new ArrayList<CollectEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CollectEntity _item;
            final Integer _tmpId;
            // Numeric columns are checked with isNull first so a stored NULL stays null in the
            // entity instead of becoming whatever getInt or getLong returns for that cell.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            final Long _tmpSaveTime;
            if (_cursor.isNull(_cursorIndexOfSaveTime)) {
              _tmpSaveTime = null;
            } else {
              _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            }
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            final String _tmpFromName;
            _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
            final String _tmpTypeContentJson;
            _tmpTypeContentJson = _cursor.getString(_cursorIndexOfTypeContentJson);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _item = new CollectEntity(_tmpId,_tmpType,_tmpCreateTime,_tmpSaveTime,_tmpRemark,_tmpFromName,_tmpTypeContentJson,_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, even when mapping a row throws.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is garbage-collected, because every
      // subscription to the Maybe needs the bound statement again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<List<CollectEntity>> getCollectAllList(final int pageNum, final Integer limit,
      final Integer userId) {
    // Same paging as getCollectList but without the type filter. For example, pageNum 1 with limit
    // 10 gives OFFSET 0 and the ten most recently saved rows of that user.
    final String _sql = "SELECT * FROM CollectEntity WHERE  userId = ? ORDER BY saveTime DESC LIMIT ? OFFSET (?-1)*?";
    // Four placeholders in order: userId, limit, pageNum, and limit again for the offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    _argIndex = 2;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageNum);
    _argIndex = 4;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    // Runs on subscription and maps rows exactly as getCollectList does, including the isNull
    // checks on numeric columns.
    return Maybe.fromCallable(new Callable<List<CollectEntity>>() {
      @Override
      public List<CollectEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
          final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
          final int _cursorIndexOfFromName = _cursor.getColumnIndexOrThrow("fromName");
          final int _cursorIndexOfTypeContentJson = _cursor.getColumnIndexOrThrow("typeContentJson");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final List<CollectEntity> _result = new ArrayList<CollectEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CollectEntity _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            final Long _tmpSaveTime;
            if (_cursor.isNull(_cursorIndexOfSaveTime)) {
              _tmpSaveTime = null;
            } else {
              _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            }
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            final String _tmpFromName;
            _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
            final String _tmpTypeContentJson;
            _tmpTypeContentJson = _cursor.getString(_cursorIndexOfTypeContentJson);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _item = new CollectEntity(_tmpId,_tmpType,_tmpCreateTime,_tmpSaveTime,_tmpRemark,_tmpFromName,_tmpTypeContentJson,_tmpUserId);
            _result.add(_item);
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
   * Returns a page of one user's rows whose typeContentJson or remark contains keyword anywhere.
   * '%%' is two wildcards, so the pattern is keyword wrapped in wildcards on both sides. A % or _
   * inside keyword also acts as a wildcard. A null keyword makes both LIKE tests NULL, so no row
   * matches.
   */
  @Override
  public Maybe<List<CollectEntity>> getSearchList(final String keyword, final int pageNum,
      final Integer limit, final Integer userId) {
    // The keyword conditions are grouped so that the userId filter applies to both of them
    final String _sql = "SELECT * FROM CollectEntity WHERE userId = ? and (typeContentJson LIKE '%%' || ? || '%%' or remark LIKE '%%' || ? || '%%')  ORDER BY saveTime DESC LIMIT  ? OFFSET (?-1)*?";
    // Six placeholders: userId first, then keyword at indexes 2 and 3 (one per LIKE), then limit,
    // pageNum and limit again for the offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 4;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 5;
    // pageNum is a primitive int, so it always binds a number and needs no null branch.
    _statement.bindLong(_argIndex, pageNum);
    _argIndex = 6;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    return Maybe.fromCallable(new Callable<List<CollectEntity>>() {
      @Override
      public List<CollectEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
          final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
          final int _cursorIndexOfFromName = _cursor.getColumnIndexOrThrow("fromName");
          final int _cursorIndexOfTypeContentJson = _cursor.getColumnIndexOrThrow("typeContentJson");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final List<CollectEntity> _result = new ArrayList<CollectEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CollectEntity _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            final Long _tmpSaveTime;
            if (_cursor.isNull(_cursorIndexOfSaveTime)) {
              _tmpSaveTime = null;
            } else {
              _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            }
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            final String _tmpFromName;
            _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
            final String _tmpTypeContentJson;
            _tmpTypeContentJson = _cursor.getString(_cursorIndexOfTypeContentJson);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _item = new CollectEntity(_tmpId,_tmpType,_tmpCreateTime,_tmpSaveTime,_tmpRemark,_tmpFromName,_tmpTypeContentJson,_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a failed row mapping does not leave the cursor open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released on garbage collection for the same reason as in the other list queries.
        _statement.release();
      }
    });
  }
}
