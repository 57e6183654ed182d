/*
 * Stores and reads Profession rows in the SQLite table Profession through Room. The constructor
 * builds one insertion adapter. The adapter maps a Profession's six properties onto the
 * placeholders of an INSERT OR REPLACE statement, and insert and insertList each run it inside
 * their own transaction. The two readers bind their argument when called, but they run the query
 * only when the returned Maybe is subscribed. Each cursor row is turned back into a Profession
 * through its six-argument constructor.
 */
package com.bravevik.qxt.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravevik.qxt.beans.entity.Profession;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfessionDao_Impl implements ProfessionDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert. It compiles the SQL from
  // createQuery and fills the placeholders through bind.
  private final EntityInsertionAdapter __insertionAdapterOfProfession;

  public ProfessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfession = new EntityInsertionAdapter<Profession>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the placeholder numbers used in bind: id 1, cId 2, major 3,
        // description 4, hot 5, hidden 6. With OR REPLACE, a stored row that clashes with the new
        // one on a primary or unique key is deleted and the new row is written, so re-inserting an
        // existing profession overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `Profession`(`id`,`cId`,`major`,`description`,`hot`,`hidden`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profession value) {
        // Each nullable property becomes SQL NULL when absent. Passing a null Integer to bindLong
        // would throw a NullPointerException on unboxing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCId());
        }
        if (value.getMajor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMajor());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getHot() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getHot());
        }
        // The Boolean hidden is stored as an integer: true becomes 1, false becomes 0, and null
        // stays NULL, so all three states survive a round trip.
        final Integer _tmp;
        if (value.getHidden() == null) {
          _tmp = null;
        } else {
          _tmp = value.getHidden() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
  }

  @Override
  public void insert(Profession newUser) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProfession.insert(newUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<Profession> newUser) {
    // The whole list goes through one transaction, so a failure on any element leaves none of them
    // written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProfession.insert(newUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<List<Profession>> getProfessionList(int cid) {
    // The argument is bound once, here, when the method is called. The query itself runs each time
    // the Maybe is subscribed, on the subscribing thread.
    final String _sql = "SELECT * FROM Profession WHERE cId = ? ORDER BY id ASC";
    // acquire hands out a reusable query object sized for one argument. It goes back to Room only
    // in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cid);
    return Maybe.fromCallable(new Callable<List<Profession>>() {
      @Override
      public List<Profession> call() throws Exception {
        // The finally block closes the cursor even if a column lookup throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per run. A missing column makes
          // getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCId = _cursor.getColumnIndexOrThrow("cId");
          final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfHot = _cursor.getColumnIndexOrThrow("hot");
          final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
          // The list is sized from getCount up front. The query orders rows by ascending id.
          final List<Profession> _result = new ArrayList<Profession>(_cursor.getCount());
          // When no rows match, the result is an empty list, and the Maybe emits that list as a
          // value rather than completing empty.
          while(_cursor.moveToNext()) {
            final Profession _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpCId;
            if (_cursor.isNull(_cursorIndexOfCId)) {
              _tmpCId = null;
            } else {
              _tmpCId = _cursor.getInt(_cursorIndexOfCId);
            }
            final String _tmpMajor;
            _tmpMajor = _cursor.getString(_cursorIndexOfMajor);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Integer _tmpHot;
            if (_cursor.isNull(_cursorIndexOfHot)) {
              _tmpHot = null;
            } else {
              _tmpHot = _cursor.getInt(_cursorIndexOfHot);
            }
            final Boolean _tmpHidden;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfHidden)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfHidden);
            }
            // Any non-zero stored value reads back as true: 1 or 2 give true, 0 gives false, NULL
            // gives null.
            _tmpHidden = _tmp == null ? null : _tmp != 0;
            _item = new Profession(_tmpId,_tmpCId,_tmpMajor,_tmpDescription,_tmpHot,_tmpHidden);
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
  public Maybe<Profession> getProfession(int professionId) {
    final String _sql = "SELECT * FROM Profession WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, professionId);
    return Maybe.fromCallable(new Callable<Profession>() {
      @Override
      public Profession call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCId = _cursor.getColumnIndexOrThrow("cId");
          final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfHot = _cursor.getColumnIndexOrThrow("hot");
          final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
          final Profession _result;
          // id is the primary key, so at most one row matches.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpCId;
            if (_cursor.isNull(_cursorIndexOfCId)) {
              _tmpCId = null;
            } else {
              _tmpCId = _cursor.getInt(_cursorIndexOfCId);
            }
            final String _tmpMajor;
            _tmpMajor = _cursor.getString(_cursorIndexOfMajor);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Integer _tmpHot;
            if (_cursor.isNull(_cursorIndexOfHot)) {
              _tmpHot = null;
            } else {
              _tmpHot = _cursor.getInt(_cursorIndexOfHot);
            }
            final Boolean _tmpHidden;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfHidden)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfHidden);
            }
            _tmpHidden = _tmp == null ? null : _tmp != 0;
            _result = new Profession(_tmpId,_tmpCId,_tmpMajor,_tmpDescription,_tmpHot,_tmpHidden);
          } else {
            // A null result makes Maybe.fromCallable complete without emitting, so subscribers see
            // an empty Maybe instead of a null Profession.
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
