/*
 * Implements DraftMessageDao on a RoomDatabase, keeping a conversationId and content pair per row
 * of the draft_message table. The constructor prepares three reusable statements on the shared
 * database: an INSERT OR REPLACE adapter, a delete for one conversation, and a delete for the
 * whole table. Each write runs in its own transaction that is marked successful only after the
 * statement returns, so an exception rolls it back. The read binds one argument, maps at most the
 * first row into a DraftMessage, and returns null when no row matches.
 */
package com.bravevik.qxt.exhx.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.exhx.beans.DraftMessage;

@SuppressWarnings("unchecked")
public final class DraftMessageDao_Impl implements DraftMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDraftMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDraftMessageByConversationId;

  private final SharedSQLiteStatement __preparedStmtOfClearAllDraftMessages;

  public DraftMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of failing, so
    // saving a draft again can replace the earlier one.
    this.__insertionAdapterOfDraftMessage = new EntityInsertionAdapter<DraftMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `draft_message`(`conversationId`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftMessage value) {
        // The bind indexes 1 and 2 follow the column order in the INSERT text. A null field is
        // stored as SQL NULL, not as an empty string.
        if (value.getConversationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversationId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
      }
    };
    this.__preparedStmtOfDeleteDraftMessageByConversationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM draft_message WHERE conversationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllDraftMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM draft_message";
        return _query;
      }
    };
  }

  @Override
  public void insertDraftMessage(DraftMessage draftMessage) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDraftMessage.insert(draftMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDraftMessageByConversationId(String conversationId) {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDraftMessageByConversationId.acquire();
    __db.beginTransaction();
    try {
      // SQL never treats "conversationId = NULL" as true, so a null id deletes nothing. In the
      // same way, the select below returns null for a null id.
      if (conversationId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, conversationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDraftMessageByConversationId.release(_stmt);
    }
  }

  @Override
  public void clearAllDraftMessages() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllDraftMessages.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllDraftMessages.release(_stmt);
    }
  }

  @Override
  public DraftMessage selectDraftMessageByConversationId(String conversationId) {
    final String _sql = "SELECT * FROM draft_message WHERE conversationId = ?";
    // This takes a pooled query with one argument slot. It is released together with the cursor in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final DraftMessage _result;
      // Only the first matching row is mapped, and any further rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result = new DraftMessage(_tmpConversationId,_tmpContent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
