/*
 * Keeps a local SQLite cache of friend rows in the friends table, with columns id, refreshCode,
 * pyName and content. Writes go through one insert-or-replace adapter and three reusable delete
 * statements, all built once in the constructor, and each write runs in its own transaction. Reads
 * either return a page sorted by pyName as a lazily run Maybe, or count the rows at once on the
 * calling thread. Tagging rows with a refreshCode lets a caller insert a new batch and then drop
 * every row left from other batches with deleteOtherRefreshCode.
 */
package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.entity.FriendCacheItem;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FriendDao_Impl implements FriendDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFriendCacheItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOtherRefreshCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFriendById;

  private final SharedSQLiteStatement __preparedStmtOfClearFriends;

  public FriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are bound in the column order of the SQL (1 id, 2 refreshCode, 3 pyName, 4
    // content), so reordering the columns means reordering the bind calls. Under OR REPLACE, a row
    // that clashes with an existing one on a unique or primary key constraint replaces it instead
    // of failing.
    this.__insertionAdapterOfFriendCacheItem = new EntityInsertionAdapter<FriendCacheItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `friends`(`id`,`refreshCode`,`pyName`,`content`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendCacheItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRefreshCode());
        // The two string columns are checked and stored as SQL NULL when absent, while id and
        // refreshCode are bound as numbers.
        if (value.getPyName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPyName());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
      }
    };
    // Deletes every row whose refreshCode differs from the argument. With rows tagged 3, 4 and 5,
    // passing 5 keeps only the rows tagged 5.
    this.__preparedStmtOfDeleteOtherRefreshCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM friends WHERE refreshCode != ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFriendById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM friends WHERE id == ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearFriends = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM friends";
        return _query;
      }
    };
  }

  @Override
  public void insert(FriendCacheItem item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendCacheItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<FriendCacheItem> itemList) {
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so a failure on any item rolls back every item from
      // this call. An empty list writes nothing.
      __insertionAdapterOfFriendCacheItem.insert(itemList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOtherRefreshCode(int refreshCode) {
    // The shared statement is taken before the transaction opens and handed back in finally, so
    // the next call can reuse it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOtherRefreshCode.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, refreshCode);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOtherRefreshCode.release(_stmt);
    }
  }

  @Override
  public void deleteFriendById(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFriendById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFriendById.release(_stmt);
    }
  }

  @Override
  public void clearFriends() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFriends.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFriends.release(_stmt);
    }
  }

  @Override
  public Maybe<List<FriendCacheItem>> getFriendListFromLocal(int limit, int offset) {
    // Limit is bound first, then offset. Limit 20 with offset 40 returns the 41st to 60th rows by
    // ascending pyName, and SQLite sorts NULL pyName rows first.
    final String _sql = "SELECT * FROM friends ORDER BY pyName ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    // Arguments are bound now, but the query runs only when the Maybe is subscribed, on the
    // subscribing thread, and it runs again on each subscription.
    return Maybe.fromCallable(new Callable<List<FriendCacheItem>>() {
      @Override
      public List<FriendCacheItem> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfRefreshCode = _cursor.getColumnIndexOrThrow("refreshCode");
          final int _cursorIndexOfPyName = _cursor.getColumnIndexOrThrow("pyName");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          // The returned list is never null, so an empty match is emitted as an empty list rather
          // than as an empty Maybe.
          final List<FriendCacheItem> _result = new ArrayList<FriendCacheItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FriendCacheItem _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpRefreshCode;
            _tmpRefreshCode = _cursor.getInt(_cursorIndexOfRefreshCode);
            final String _tmpPyName;
            _tmpPyName = _cursor.getString(_cursorIndexOfPyName);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item = new FriendCacheItem(_tmpId,_tmpRefreshCode,_tmpPyName,_tmpContent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query stays bound until this callable is garbage collected, so later
      // subscriptions can still run it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getFriendsCount() {
    final String _sql = "SELECT COUNT(*) FROM friends";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, even for an empty table, so the 0 branch covers only a
      // cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
