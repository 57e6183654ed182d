/*
 * Stores, updates and reads Trends rows in the SQLite table Trends through Room. The constructor
 * builds two adapters that bind twelve columns in the same order. One writes with INSERT OR
 * REPLACE; the other rewrites the row chosen by its id. insert, insertList and updateTrend each
 * wrap one adapter call in a transaction, so a failure rolls back the whole call. The readers
 * create an empty Trends, fill it through setters from each cursor row, and return the result as a
 * lazy Maybe that queries the database on every subscription.
 */
package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.Trends;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrendsDao_Impl implements TrendsDao {
  private final RoomDatabase __db;

  // Used by insert and insertList. Its SQL is compiled once and reused for every call.
  private final EntityInsertionAdapter __insertionAdapterOfTrends;

  // Used only by updateTrend. It binds thirteen values, the last one selecting the row to change.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTrends;

  public TrendsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrends = new EntityInsertionAdapter<Trends>(__db) {
      @Override
      public String createQuery() {
        // Placeholders follow this column list, so id sits at 6 rather than 1, and bind must use
        // the same numbers. A stored row that clashes with the new one on a primary or unique key
        // is replaced instead of causing an error.
        return "INSERT OR REPLACE INTO `Trends`(`cId`,`content`,`createBy`,`createTime`,`externalLink`,`id`,`imageUrls`,`likeNum`,`likeuids`,`updateBy`,`updateTime`,`videoUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trends value) {
        // Every nullable property becomes SQL NULL when absent. Passing a null Integer or Long to
        // bindLong would throw on unboxing, and the string fields get the same guard.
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
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          // createTime is bound as a long, but updateTime at 11 is bound as a string. The readers
          // below read each one back with the matching type.
          stmt.bindLong(4, value.getCreateTime());
        }
        if (value.getExternalLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExternalLink());
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
        if (value.getImageUrls() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImageUrls());
        }
        if (value.getLikeNum() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getLikeNum());
        }
        if (value.getLikeuids() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLikeuids());
        }
        if (value.getUpdateBy() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdateBy());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVideoUrl());
        }
      }
    };
    this.__updateAdapterOfTrends = new EntityDeletionOrUpdateAdapter<Trends>(__db) {
      @Override
      public String createQuery() {
        // The SET list reuses placeholders 1 to 12 in the insert order, and 13 feeds the WHERE
        // clause. bind fills both 6 and 13 from getId, so the row keeps its id. OR REPLACE deletes
        // any other row the new values would clash with on a unique key instead of aborting.
        return "UPDATE OR REPLACE `Trends` SET `cId` = ?,`content` = ?,`createBy` = ?,`createTime` = ?,`externalLink` = ?,`id` = ?,`imageUrls` = ?,`likeNum` = ?,`likeuids` = ?,`updateBy` = ?,`updateTime` = ?,`videoUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trends value) {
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
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCreateTime());
        }
        if (value.getExternalLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExternalLink());
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
        if (value.getImageUrls() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImageUrls());
        }
        if (value.getLikeNum() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getLikeNum());
        }
        if (value.getLikeuids() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLikeuids());
        }
        if (value.getUpdateBy() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdateBy());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVideoUrl());
        }
        // If getId is null, WHERE id = NULL is never true in SQL, so no row is updated and no
        // error is raised.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(Trends newUser) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrends.insert(newUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<Trends> newUser) {
    // The whole list is inserted in one transaction: either every element is written or none is.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrends.insert(newUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrend(Trends newUser) {
    // handle returns the number of rows changed, and that count is dropped here. Callers therefore
    // cannot tell whether the id matched a row.
    __db.beginTransaction();
    try {
      __updateAdapterOfTrends.handle(newUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<List<Trends>> getTrendsList(int cid) {
    // Rows come back ordered by createTime from largest to smallest. SQLite treats NULL as smaller
    // than any value, so rows with a NULL createTime come last.
    final String _sql = "SELECT * FROM Trends WHERE cId = ? ORDER BY createTime DESC";
    // The argument is bound once, when the method is called. The query runs again on each
    // subscription, on the subscribing thread, and reuses this bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cid);
    return Maybe.fromCallable(new Callable<List<Trends>>() {
      @Override
      public List<Trends> call() throws Exception {
        // The finally block closes the cursor even if a column lookup throws, for example on a
        // missing column name.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCId = _cursor.getColumnIndexOrThrow("cId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("createBy");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfExternalLink = _cursor.getColumnIndexOrThrow("externalLink");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfImageUrls = _cursor.getColumnIndexOrThrow("imageUrls");
          final int _cursorIndexOfLikeNum = _cursor.getColumnIndexOrThrow("likeNum");
          final int _cursorIndexOfLikeuids = _cursor.getColumnIndexOrThrow("likeuids");
          final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("updateBy");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
          // Sized from getCount. When no rows match, the result is an empty list, which the Maybe
          // emits as a value rather than completing empty.
          final List<Trends> _result = new ArrayList<Trends>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Trends _item;
            // Unlike Profession, Trends is built empty and filled through its setters one column
            // at a time, so every setter it exposes for these columns is needed here.
            _item = new Trends();
            final Integer _tmpCId;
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
            // createTime is the only field read with getLong, which keeps the full 64-bit value it
            // was bound with. The other numeric columns are read with getInt.
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            _item.setCreateTime(_tmpCreateTime);
            final String _tmpExternalLink;
            _tmpExternalLink = _cursor.getString(_cursorIndexOfExternalLink);
            _item.setExternalLink(_tmpExternalLink);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpImageUrls;
            _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            _item.setImageUrls(_tmpImageUrls);
            final Integer _tmpLikeNum;
            if (_cursor.isNull(_cursorIndexOfLikeNum)) {
              _tmpLikeNum = null;
            } else {
              _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            }
            _item.setLikeNum(_tmpLikeNum);
            final String _tmpLikeuids;
            _tmpLikeuids = _cursor.getString(_cursorIndexOfLikeuids);
            _item.setLikeuids(_tmpLikeuids);
            final String _tmpUpdateBy;
            _tmpUpdateBy = _cursor.getString(_cursorIndexOfUpdateBy);
            _item.setUpdateBy(_tmpUpdateBy);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final String _tmpVideoUrl;
            _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            _item.setVideoUrl(_tmpVideoUrl);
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

  @Override
  public Maybe<Trends> getTrends(int cid) {
    // The argument named cid is matched against the id column, not cId.
    final String _sql = "SELECT * FROM Trends WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cid);
    return Maybe.fromCallable(new Callable<Trends>() {
      @Override
      public Trends call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCId = _cursor.getColumnIndexOrThrow("cId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCreateBy = _cursor.getColumnIndexOrThrow("createBy");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfExternalLink = _cursor.getColumnIndexOrThrow("externalLink");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfImageUrls = _cursor.getColumnIndexOrThrow("imageUrls");
          final int _cursorIndexOfLikeNum = _cursor.getColumnIndexOrThrow("likeNum");
          final int _cursorIndexOfLikeuids = _cursor.getColumnIndexOrThrow("likeuids");
          final int _cursorIndexOfUpdateBy = _cursor.getColumnIndexOrThrow("updateBy");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
          final Trends _result;
          // Only the first matching row is mapped. Any further rows with the same id are ignored.
          if(_cursor.moveToFirst()) {
            _result = new Trends();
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
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            _result.setCreateTime(_tmpCreateTime);
            final String _tmpExternalLink;
            _tmpExternalLink = _cursor.getString(_cursorIndexOfExternalLink);
            _result.setExternalLink(_tmpExternalLink);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpImageUrls;
            _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            _result.setImageUrls(_tmpImageUrls);
            final Integer _tmpLikeNum;
            if (_cursor.isNull(_cursorIndexOfLikeNum)) {
              _tmpLikeNum = null;
            } else {
              _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            }
            _result.setLikeNum(_tmpLikeNum);
            final String _tmpLikeuids;
            _tmpLikeuids = _cursor.getString(_cursorIndexOfLikeuids);
            _result.setLikeuids(_tmpLikeuids);
            final String _tmpUpdateBy;
            _tmpUpdateBy = _cursor.getString(_cursorIndexOfUpdateBy);
            _result.setUpdateBy(_tmpUpdateBy);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
            final String _tmpVideoUrl;
            _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            _result.setVideoUrl(_tmpVideoUrl);
          } else {
            // With no matching row, _result stays null, and Maybe.fromCallable then completes
            // empty instead of emitting a value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same release point as in getTrendsList: each Maybe returned from getTrends owns its own
        // query object until that object is collected.
        _statement.release();
      }
    });
  }
}
