package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.entity.WhiteBoardStrokeImg;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data-access implementation for the strokes drawn on images in a conference, stored in the
 * `whiteboardimg` table that DaoManager_Impl creates. Every call runs synchronously on the
 * caller's thread. The id column autoincrements, so it gives the order in which strokes were
 * inserted.
 */
@SuppressWarnings("unchecked")
public final class WhiteBoardImgDao_Impl implements WhiteBoardImgDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfWhiteBoardStrokeImg;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWhiteBoardStrokeImg;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStrokes;

  public WhiteBoardImgDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWhiteBoardStrokeImg = new EntityInsertionAdapter<WhiteBoardStrokeImg>(__db) {
      @Override
      public String createQuery() {
        // OR FAIL stops at a key clash instead of replacing the stored stroke. A null id gets the
        // next autoincrement value.
        return "INSERT OR FAIL INTO `whiteboardimg`(`id`,`msgId`,`conversationId`,`time`,`content`,`unread`,`conferenceId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WhiteBoardStrokeImg value) {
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
        if (value.getConferenceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getConferenceId());
        }
      }
    };
    this.__updateAdapterOfWhiteBoardStrokeImg = new EntityDeletionOrUpdateAdapter<WhiteBoardStrokeImg>(__db) {
      @Override
      public String createQuery() {
        // The row is found by id; a stroke with a null id matches no row.
        return "UPDATE OR ABORT `whiteboardimg` SET `id` = ?,`msgId` = ?,`conversationId` = ?,`time` = ?,`content` = ?,`unread` = ?,`conferenceId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WhiteBoardStrokeImg value) {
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
        if (value.getConferenceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getConferenceId());
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteStrokes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM whiteboardimg WHERE conferenceId = ? AND conversationId = ?";
      }
    };
  }

  @Override
  public void insertStroke(WhiteBoardStrokeImg stroke) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWhiteBoardStrokeImg.insert(stroke);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStrokeList(List<WhiteBoardStrokeImg> list) {
    // One transaction for the whole list: a failing row rolls back every row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWhiteBoardStrokeImg.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStroke(WhiteBoardStrokeImg whiteBoardStrokeImg) {
    __db.beginTransaction();
    try {
      __updateAdapterOfWhiteBoardStrokeImg.handle(whiteBoardStrokeImg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStrokes(String conversationId, String conferenceId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStrokes.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL, which equals nothing, so no row is deleted.
      int _argIndex = 1;
      if (conferenceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conferenceId);
      }
      _argIndex = 2;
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
  public List<WhiteBoardStrokeImg> selectLastStroke(String conversationId) {
    // Every stroke of the conversation, across all conferences, oldest first.
    final String _sql = "SELECT * FROM whiteboardimg WHERE conversationId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    return query(_statement);
  }

  @Override
  public List<WhiteBoardStrokeImg> selectStrokes(String conversationId, String conferenceId,
      int maxCount) {
    // Oldest first, at most maxCount rows.
    final String _sql = "SELECT * FROM whiteboardimg WHERE conversationId = ? AND conferenceId = ? ORDER BY id LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    if (conferenceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conferenceId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, maxCount);
    return query(_statement);
  }

  /**
   * Runs the bound statement and maps every row, then releases the statement.
   */
  private List<WhiteBoardStrokeImg> query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
      final int _cursorIndexOfConferenceId = _cursor.getColumnIndexOrThrow("conferenceId");
      final List<WhiteBoardStrokeImg> _result = new ArrayList<WhiteBoardStrokeImg>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WhiteBoardStrokeImg _item;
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
        final String _tmpConferenceId;
        _tmpConferenceId = _cursor.getString(_cursorIndexOfConferenceId);
        _item = new WhiteBoardStrokeImg(_tmpId,_tmpMsgId,_tmpConversationId,_tmpTime,_tmpContent,_tmpUnread,_tmpConferenceId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
