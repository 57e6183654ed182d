/*
 * Caches friend entries grouped by professionId in the HomeFriendEntity table, whose columns are
 * id, professionId and content. Inserts replace clashing rows, deleteList removes one profession's
 * rows through a reusable statement, and getFriendListByProfessionId reads that group back lazily
 * as a Maybe. Each write runs in its own transaction.
 */
package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.entity.HomeFriendEntity;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class HomeFriendDao_Impl implements HomeFriendDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfHomeFriendEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteList;

  public HomeFriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeFriendEntity = new EntityInsertionAdapter<HomeFriendEntity>(__db) {
      @Override
      public String createQuery() {
        // Binds id, then professionId, then content, in the same order as the column list. The id
        // and professionId columns are always numeric, and content is stored as SQL NULL when
        // absent.
        return "INSERT OR REPLACE INTO `HomeFriendEntity`(`id`,`professionId`,`content`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeFriendEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProfessionId());
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
      }
    };
    // Removes every row for one professionId and leaves the other professions' rows untouched.
    // Passing an id with no rows deletes nothing.
    this.__preparedStmtOfDeleteList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HomeFriendEntity WHERE professionId == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(HomeFriendEntity item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfHomeFriendEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<HomeFriendEntity> itemList) {
    __db.beginTransaction();
    try {
      // All items are written in one transaction, so an exception on any of them rolls back the
      // whole list.
      __insertionAdapterOfHomeFriendEntity.insert(itemList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteList(int professionId) {
    // The statement is released in finally after the transaction ends, so a failed delete still
    // frees it for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteList.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, professionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteList.release(_stmt);
    }
  }

  @Override
  public Maybe<List<HomeFriendEntity>> getFriendListByProfessionId(int professionId) {
    // There is no ORDER BY, so the row order of the returned list is not fixed by this query.
    final String _sql = "SELECT * FROM HomeFriendEntity WHERE professionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, professionId);
    // The query runs on subscription, not here. When no row matches, the Maybe emits an empty list
    // rather than completing empty.
    return Maybe.fromCallable(new Callable<List<HomeFriendEntity>>() {
      @Override
      public List<HomeFriendEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfProfessionId = _cursor.getColumnIndexOrThrow("professionId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final List<HomeFriendEntity> _result = new ArrayList<HomeFriendEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HomeFriendEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpProfessionId;
            _tmpProfessionId = _cursor.getInt(_cursorIndexOfProfessionId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item = new HomeFriendEntity(_tmpId,_tmpProfessionId,_tmpContent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage collected, so it stays
        // usable for repeated subscriptions.
        _statement.release();
      }
    });
  }
}
