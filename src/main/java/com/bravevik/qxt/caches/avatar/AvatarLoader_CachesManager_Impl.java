package com.bravevik.qxt.caches.avatar;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravevik.qxt.caches.avatar.AvatarLoader.AvatarNickNameDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database for the avatar and nickname cache (avatar.db), the implementation that
 * Room.databaseBuilder looks up for AvatarLoader.CachesManager. Its one table, avatar_nicks, holds
 * the columns that AvatarLoaderAvatarNickNameDao_Impl writes and reads.
 */
public final class AvatarLoader_CachesManager_Impl extends AvatarLoader.CachesManager {
  private volatile AvatarNickNameDao _avatarNickNameDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `avatar_nicks` (`key` TEXT NOT NULL, `headUrl` TEXT, `nickname` TEXT, `userName` TEXT, `imUser` TEXT, `userId` INTEGER, `groupId` INTEGER, `imGroupId` TEXT, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0648e843ce7d2937de6e7942448dc18f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `avatar_nicks`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected column is (name, type affinity, notNull, position in primary key).
        final HashMap<String, TableInfo.Column> _columnsAvatarNicks = new HashMap<String, TableInfo.Column>(9);
        _columnsAvatarNicks.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsAvatarNicks.put("headUrl", new TableInfo.Column("headUrl", "TEXT", false, 0));
        _columnsAvatarNicks.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsAvatarNicks.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsAvatarNicks.put("imUser", new TableInfo.Column("imUser", "TEXT", false, 0));
        _columnsAvatarNicks.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0));
        _columnsAvatarNicks.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0));
        _columnsAvatarNicks.put("imGroupId", new TableInfo.Column("imGroupId", "TEXT", false, 0));
        _columnsAvatarNicks.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAvatarNicks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAvatarNicks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAvatarNicks = new TableInfo("avatar_nicks", _columnsAvatarNicks, _foreignKeysAvatarNicks, _indicesAvatarNicks);
        final TableInfo _existingAvatarNicks = TableInfo.read(_db, "avatar_nicks");
        if (! _infoAvatarNicks.equals(_existingAvatarNicks)) {
          throw new IllegalStateException("Migration didn't properly handle avatar_nicks(com.bravevik.qxt.caches.avatar.AvatarLoader.AvatarRecord).\n"
                  + " Expected:\n" + _infoAvatarNicks + "\n"
                  + " Found:\n" + _existingAvatarNicks);
        }
      }
    }, "0648e843ce7d2937de6e7942448dc18f", "0648e843ce7d2937de6e7942448dc18f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "avatar_nicks");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `avatar_nicks`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AvatarNickNameDao avatarNickNameDao() {
    if (_avatarNickNameDao != null) {
      return _avatarNickNameDao;
    } else {
      synchronized(this) {
        if(_avatarNickNameDao == null) {
          _avatarNickNameDao = new AvatarLoaderAvatarNickNameDao_Impl(this);
        }
        return _avatarNickNameDao;
      }
    }
  }
}
