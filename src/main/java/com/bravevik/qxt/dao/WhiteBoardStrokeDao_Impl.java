package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.WhiteBoardStrokeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data-access implementation for whiteboard strokes, stored in the `whiteboard` table that
 * DaoManager_Impl creates. Every call runs synchronously on the caller's thread. The id column
 * autoincrements, so it gives the order in which strokes were inserted.
 */
@SuppressWarnings("unchecked")
public final class WhiteBoardStrokeDao_Impl implements WhiteBoardStrokeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfWhiteBoardStrokeRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStrokes;

  public WhiteBoardStrokeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWhiteBoardStrokeRecord = new EntityInsertionAdapter<WhiteBoardStrokeRecord>(__db) {
      @Override
      public String createQuery() {
        // OR FAIL stops at a key clash instead of replacing the stored stroke. A null id gets the
        // next autoincrement value.
        return "INSERT OR FAIL INTO `whiteboard`(`id`,`msgId`,`conversationId`,`time`,`content`,`unread`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WhiteBoardStrokeRecord value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindString(2, value.getMsgId());
        stmt.bindString(3, value.getConversationId());
        stmt.bindLong(4, value.getTime());
        stmt.bindString(5, value.getContent());
        stmt.bindLong(6, value.getUnread() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteStrokes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM whiteboard WHERE conversationId = ?";
      }
    };
  }

  @Override
  public void insertStroke(WhiteBoardStrokeRecord stroke) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWhiteBoardStrokeRecord.insert(stroke);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStrokeList(List<WhiteBoardStrokeRecord> list) {
    // One transaction for the whole list: a failing row rolls back every row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWhiteBoardStrokeRecord.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStrokes(String conversationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStrokes.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (conversationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStrokes.release(_stmt);
    }
  }

  @Override
  public List<WhiteBoardStrokeRecord> selectStrokes(String conversationId, int maxCount) {
    // Oldest first: id follows insertion order.
    final String _sql = "SELECT * FROM whiteboard WHERE conversationId = ? ORDER BY id LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxCount);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
      final List<WhiteBoardStrokeRecord> _result = new ArrayList<WhiteBoardStrokeRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WhiteBoardStrokeRecord _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpUnread;
        _tmpUnread = _cursor.getInt(_cursorIndexOfUnread) != 0;
        _item = new WhiteBoardStrokeRecord(_tmpId,_tmpMsgId,_tmpConversationId,_tmpTime,_tmpContent,_tmpUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
