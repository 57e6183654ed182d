/*
 * Stores message rows in the LeaveMessage table and reads them back either as a page filtered by
 * cId or as a single row by id. One insert-or-replace adapter maps the entity's thirteen fields to
 * columns for both single and list writes, each in its own transaction. Both reads bind their
 * arguments when called, but they query only when the returned Maybe is subscribed. Rows are
 * rebuilt through the no-argument constructor and setters, and each nullable numeric column is
 * checked for NULL so that absent values come back as null rather than 0. The reply flag is stored
 * as 1 or 0 and read back as true for any non-zero value.
 */
package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.entity.LeaveMessage;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LeaveMessageDao_Impl implements LeaveMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLeaveMessage;

  public LeaveMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLeaveMessage = new EntityInsertionAdapter<LeaveMessage>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders match thirteen columns in this exact order, and the bind method
        // below uses the same positions (cId 1, content 2, createBy 3, id 4, createTime 5, title
        // 6, updateBy 7, updateTime 8, reply 9, deleted 10, imageUrl 11, majorName 12, companyName
        // 13). Adding or moving a column requires changing both.
        return "INSERT OR REPLACE INTO `LeaveMessage`(`cId`,`content`,`createBy`,`id`,`createTime`,`title`,`updateBy`,`updateTime`,`reply`,`deleted`,`imageUrl`,`majorName`,`companyName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LeaveMessage value) {
        // Each boxed or string field is checked for null and stored as SQL NULL. Otherwise numeric
        // fields use bindLong and text fields use bindString.
        if (value.getCId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        if (value.getCreateBy() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCreateBy());
        }
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getId());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(5);
        } else {
          // createTime is bound as a number, while updateTime at position 8 is bound as text.
          stmt.bindLong(5, value.getCreateTime());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getUpdateBy() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getUpdateBy());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdateTime());
        }
        final int _tmp;
        // reply has no null branch and is always stored as 1 for true or 0 for false.
        _tmp = value.getReply() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getDeleted() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDeleted());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        if (value.getMajorName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMajorName());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCompanyName());
        }
      }
    };
  }

  @Override
  public void insert(LeaveMessage message) {
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // write back.
      __insertionAdapterOfLeaveMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<LeaveMessage> messageList) {
    __db.beginTransaction();
    try {
      // The list is written in one transaction, so one failing message undoes the whole batch. An
      // empty list writes nothing.
      __insertionAdapterOfLeaveMessage.insert(messageList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<List<LeaveMessage>> getLeaveMessageList(int cId, int page, Integer pageSize) {
    // page is 1-based and the offset is computed in SQL. With page 3 and pageSize 10, OFFSET
    // (3-1)*10 = 20, so rows 21 to 30 by newest createTime come back. With page 1, the offset is
    // 0.
    final String _sql = "SELECT * FROM LeaveMessage WHERE cId = ? ORDER BY createTime DESC LIMIT ? OFFSET (?-1)*?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cId);
    _argIndex = 2;
    // pageSize appears twice in the SQL, as LIMIT and as the multiplier in OFFSET. It is therefore
    // bound at positions 2 and 4, and a null pageSize is bound as NULL in both places.
    if (pageSize == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, pageSize);
    }
    _argIndex = 3;
    // page is bound at position 3, between the two pageSize slots, to match the placeholder order
    // in the SQL.
    _statement.bindLong(_argIndex, page);
    _argIndex = 4;
    if (pageSize == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, pageSize);
    }
    // Nothing is read until subscription, and each new subscription reruns the query with the same
    // bound values.
    return Maybe.fromCallable(new Callable<List<LeaveMessage>>() {
      @Override
      public List<LeaveMessage> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once before the loop. A column absent from the result
          // makes getColumnIndexOrThrow throw instead of reading the wrong field.
          final int _cursorIndexOfCId = _cursor.getColumnIndexOrThrow("cId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("createBy");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("updateBy");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfReply = _cursor.getColumnIndexOrThrow("reply");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
          final int _cursorIndexOfMajorName = _cursor.getColumnIndexOrThrow("majorName");
          final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
          // The list is created even when the cursor has no rows, so the Maybe emits an empty list
          // rather than completing empty.
          final List<LeaveMessage> _result = new ArrayList<LeaveMessage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LeaveMessage _item;
            _item = new LeaveMessage();
            final Integer _tmpCId;
            // getInt cannot signal NULL, so isNull is checked first to keep an absent cId as null
            // on the entity instead of 0.
            if (_cursor.isNull(_cursorIndexOfCId)) {
              _tmpCId = null;
            } else {
              _tmpCId = _cursor.getInt(_cursorIndexOfCId);
            }
            _item.setCId(_tmpCId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final Integer _tmpCreateBy;
            if (_cursor.isNull(_cursorIndexOfCreateBy)) {
              _tmpCreateBy = null;
            } else {
              _tmpCreateBy = _cursor.getInt(_cursorIndexOfCreateBy);
            }
            _item.setCreateBy(_tmpCreateBy);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              // createTime is read with getLong into a Long, matching its numeric binding, while
              // updateTime below is read back as a string.
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            _item.setCreateTime(_tmpCreateTime);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final Integer _tmpUpdateBy;
            if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
              _tmpUpdateBy = null;
            } else {
              _tmpUpdateBy = _cursor.getInt(_cursorIndexOfUpdateBy);
            }
            _item.setUpdateBy(_tmpUpdateBy);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpReply;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReply);
            // Any non-zero stored value reads back as true, so a row written by this adapter with
            // 1 round-trips to true.
            _tmpReply = _tmp != 0;
            _item.setReply(_tmpReply);
            final Integer _tmpDeleted;
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _tmpDeleted = null;
            } else {
              _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            }
            _item.setDeleted(_tmpDeleted);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpMajorName;
            _tmpMajorName = _cursor.getString(_cursorIndexOfMajorName);
            _item.setMajorName(_tmpMajorName);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            _item.setCompanyName(_tmpCompanyName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is held until this callable is garbage collected, because it must remain
      // bound for every subscription.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<LeaveMessage> getLeaveMessage(int id) {
    // Looks up a single message by id, and its Maybe completes empty when no row matches.
    final String _sql = "SELECT * FROM LeaveMessage WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The query runs on subscription. If the callable returns null, the Maybe completes without
    // emitting a value.
    return Maybe.fromCallable(new Callable<LeaveMessage>() {
      @Override
      public LeaveMessage call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCId = _cursor.getColumnIndexOrThrow("cId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("createBy");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("updateBy");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfReply = _cursor.getColumnIndexOrThrow("reply");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
          final int _cursorIndexOfMajorName = _cursor.getColumnIndexOrThrow("majorName");
          final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
          final LeaveMessage _result;
          // Only the first row is mapped, so if several rows share the id, the others are ignored.
          if(_cursor.moveToFirst()) {
            _result = new LeaveMessage();
            final Integer _tmpCId;
            if (_cursor.isNull(_cursorIndexOfCId)) {
              _tmpCId = null;
            } else {
              _tmpCId = _cursor.getInt(_cursorIndexOfCId);
            }
            _result.setCId(_tmpCId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _result.setContent(_tmpContent);
            final Integer _tmpCreateBy;
            if (_cursor.isNull(_cursorIndexOfCreateBy)) {
              _tmpCreateBy = null;
            } else {
              _tmpCreateBy = _cursor.getInt(_cursorIndexOfCreateBy);
            }
            _result.setCreateBy(_tmpCreateBy);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            _result.setCreateTime(_tmpCreateTime);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final Integer _tmpUpdateBy;
            if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
              _tmpUpdateBy = null;
            } else {
              _tmpUpdateBy = _cursor.getInt(_cursorIndexOfUpdateBy);
            }
            _result.setUpdateBy(_tmpUpdateBy);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpReply;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReply);
            _tmpReply = _tmp != 0;
            _result.setReply(_tmpReply);
            final Integer _tmpDeleted;
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _tmpDeleted = null;
            } else {
              _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            }
            _result.setDeleted(_tmpDeleted);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _result.setImageUrl(_tmpImageUrl);
            final String _tmpMajorName;
            _tmpMajorName = _cursor.getString(_cursorIndexOfMajorName);
            _result.setMajorName(_tmpMajorName);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            _result.setCompanyName(_tmpCompanyName);
          } else {
            // With no matching row, null is returned, which the Maybe turns into completion
            // without a value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when this callable is garbage collected, not after the
        // first query.
        _statement.release();
      }
    });
  }
}
