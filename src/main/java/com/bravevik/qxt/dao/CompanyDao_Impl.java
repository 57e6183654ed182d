/*
 * Stores and reads CompanyEntity rows in a RoomDatabase, as the CompanyDao implementation. Writes
 * go through two adapters, each inside its own transaction that commits only on normal return. The
 * insert adapter replaces conflicting rows, and the update adapter rewrites every column of the
 * row with the entity's companyId. The two queries bind their arguments at call time and read only
 * when the returned Maybe is subscribed, building a new CompanyEntity from each row.
 */
package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.entity.CompanyEntity;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CompanyDao_Impl implements CompanyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCompanyEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCompanyEntity;

  public CompanyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompanyEntity = new EntityInsertionAdapter<CompanyEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CompanyEntity`(`companyId`,`companyName`,`content`,`dictionaryGson`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompanyEntity value) {
        // companyId is bound with no null check and is read back as an int. The three text columns
        // bind SQL NULL when the entity holds null.
        stmt.bindLong(1, value.getCompanyId());
        if (value.getCompanyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyName());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getDictionaryGson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDictionaryGson());
        }
      }
    };
    this.__updateAdapterOfCompanyEntity = new EntityDeletionOrUpdateAdapter<CompanyEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET companyId and the WHERE companyId both take the entity's own id (indexes 1 and
        // 5), so the key of the row never changes. With OR REPLACE, another row that would violate
        // a unique constraint is deleted instead of failing the update.
        return "UPDATE OR REPLACE `CompanyEntity` SET `companyId` = ?,`companyName` = ?,`content` = ?,`dictionaryGson` = ? WHERE `companyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompanyEntity value) {
        stmt.bindLong(1, value.getCompanyId());
        if (value.getCompanyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyName());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getDictionaryGson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDictionaryGson());
        }
        stmt.bindLong(5, value.getCompanyId());
      }
    };
  }

  @Override
  public void insert(CompanyEntity companyEntity) {
    // Committed only if the insert returns normally. Any row that conflicts on a key is replaced
    // by this entity.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCompanyEntity.insert(companyEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<CompanyEntity> list) {
    __db.beginTransaction();
    try {
      // One transaction for the whole list: a failure on any entity rolls back the ones already
      // written.
      __insertionAdapterOfCompanyEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All four columns are rewritten from the entity, not only dictionaryGson, so a null field
   * overwrites the stored value with NULL. An entity whose companyId has no row changes nothing,
   * since this is an update and never an insert.
   */
  @Override
  public void updateDictionary(CompanyEntity companyEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCompanyEntity.handle(companyEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<List<CompanyEntity>> getCompanyList() {
    final String _sql = "SELECT * FROM CompanyEntity ORDER BY companyId DESC";
    // No arguments are bound. An empty table gives a success with an empty list, and rows come out
    // highest companyId first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<CompanyEntity>>() {
      @Override
      public List<CompanyEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
          final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfDictionaryGson = _cursor.getColumnIndexOrThrow("dictionaryGson");
          final List<CompanyEntity> _result = new ArrayList<CompanyEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CompanyEntity _item;
            final int _tmpCompanyId;
            _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final String _tmpDictionaryGson;
            _tmpDictionaryGson = _cursor.getString(_cursorIndexOfDictionaryGson);
            _item = new CompanyEntity(_tmpCompanyId,_tmpCompanyName,_tmpContent,_tmpDictionaryGson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only on garbage collection, because each subscription reruns
      // it with the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the company with that id, or completes without a value when none exists, since
   * Maybe.fromCallable treats a null result as empty.
   */
  @Override
  public Maybe<CompanyEntity> getCompany(final int companyId) {
    final String _sql = "SELECT * FROM CompanyEntity WHERE companyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, companyId);
    return Maybe.fromCallable(new Callable<CompanyEntity>() {
      @Override
      public CompanyEntity call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
          final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfDictionaryGson = _cursor.getColumnIndexOrThrow("dictionaryGson");
          final CompanyEntity _result;
          // Only the first cursor row is read; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpCompanyId;
            _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final String _tmpDictionaryGson;
            _tmpDictionaryGson = _cursor.getString(_cursorIndexOfDictionaryGson);
            _result = new CompanyEntity(_tmpCompanyId,_tmpCompanyName,_tmpContent,_tmpDictionaryGson);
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
}
