/*
 * Defines the SQLite schema of ten tables for a Room database and hands out one lazily built DAO
 * per table group. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop
 * and check the tables, then asks the configured factory for the real open helper. When a file is
 * opened, onOpen stores the database and starts the invalidation tracker before user callbacks
 * run. The tracker built in createInvalidationTracker watches the same table names that the DDL
 * creates. clearAllTables empties every table in one transaction. Each DAO getter builds its
 * object once and reuses it.
 */
package com.bravevik.qxt.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravevik.qxt.exhx.dao.DraftMessageDao;
import com.bravevik.qxt.exhx.dao.DraftMessageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database class for the app's local cache; every DAO it returns is constructed with this
 * instance, so they all share its open helper, transactions and invalidation tracker.
 */
public final class DaoManager_Impl extends DaoManager {
  /**
   * DAO fields start null and are filled at most once each by their getter; volatile makes a fully
   * built DAO visible to other threads after the unsynchronized null check in the getter.
   */
  private volatile FriendDao _friendDao;

  private volatile CompanyDao _companyDao;

  private volatile TrendsDao _trendsDao;

  private volatile LeaveMessageDao _leaveMessageDao;

  private volatile ProfessionDao _professionDao;

  private volatile HomeFriendDao _homeFriendDao;

  private volatile CollectDao _collectDao;

  private volatile WhiteBoardStrokeDao _whiteBoardStrokeDao;

  private volatile DraftMessageDao _draftMessageDao;

  private volatile WhiteBoardImgDao _whiteBoardImgDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The integer passed to Delegate is the schema version. The two hash strings after the
    // delegate let RoomOpenHelper check that an existing file matches this schema when it opens
    // it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs only for a brand-new database file, or after dropAllTables. Every statement uses IF
      // NOT EXISTS, so running it on a file that already holds some of these tables does not fail.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is both NOT NULL and the primary key, so inserting an existing id through a replace
        // strategy overwrites the earlier row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friends` (`id` INTEGER NOT NULL, `refreshCode` INTEGER NOT NULL, `pyName` TEXT NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CompanyEntity` (`companyId` INTEGER NOT NULL, `companyName` TEXT NOT NULL, `content` TEXT, `dictionaryGson` TEXT, PRIMARY KEY(`companyId`))");
        // Every column here is nullable; id is a nullable INTEGER PRIMARY KEY, which the check
        // further down records with notNull false and key position 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Trends` (`cId` INTEGER, `content` TEXT, `createBy` INTEGER, `createTime` INTEGER, `externalLink` TEXT, `id` INTEGER, `imageUrls` TEXT, `likeNum` INTEGER, `likeuids` TEXT, `updateBy` TEXT, `updateTime` TEXT, `videoUrl` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LeaveMessage` (`cId` INTEGER, `content` TEXT, `createBy` INTEGER, `id` INTEGER, `createTime` INTEGER, `title` TEXT, `updateBy` INTEGER, `updateTime` TEXT, `reply` INTEGER NOT NULL, `deleted` INTEGER, `imageUrl` TEXT, `majorName` TEXT, `companyName` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Profession` (`id` INTEGER, `cId` INTEGER, `major` TEXT, `description` TEXT, `hot` INTEGER, `hidden` INTEGER, PRIMARY KEY(`id`))");
        // The composite key lets the same id appear once for each professionId. For example, rows
        // (5, 1) and (5, 2) can both exist, but a second (5, 1) conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeFriendEntity` (`id` INTEGER NOT NULL, `professionId` INTEGER NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`id`, `professionId`))");
        // AUTOINCREMENT makes SQLite assign an id when the inserted id is null, and it never
        // reuses a value, even after deletes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CollectEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, `createTime` INTEGER, `saveTime` INTEGER, `remark` TEXT, `fromName` TEXT, `typeContentJson` TEXT, `userId` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `whiteboard` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgId` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `time` INTEGER NOT NULL, `content` TEXT NOT NULL, `unread` INTEGER NOT NULL)");
        // Keyed by conversationId alone, so the table holds at most one row for each conversation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `draft_message` (`conversationId` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`conversationId`))");
        // Same columns as `whiteboard` plus a nullable conferenceId. The two tables are separate,
        // and nothing ties their rows together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `whiteboardimg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgId` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `time` INTEGER NOT NULL, `content` TEXT NOT NULL, `unread` INTEGER NOT NULL, `conferenceId` TEXT)");
        // Bookkeeping table that records the schema identity of the file; it is not listed in
        // dropAllTables or clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row. The stored hash must equal the
        // first hash string passed to RoomOpenHelper, or later opens of this file fail the
        // identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"16855e9319633f219e3dd10b17a1fa9d\")");
      }

      // Drops the ten data tables but leaves room_master_table in place; createAllTables then
      // rewrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `friends`");
        _db.execSQL("DROP TABLE IF EXISTS `CompanyEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `Trends`");
        _db.execSQL("DROP TABLE IF EXISTS `LeaveMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `Profession`");
        _db.execSQL("DROP TABLE IF EXISTS `HomeFriendEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `CollectEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `whiteboard`");
        _db.execSQL("DROP TABLE IF EXISTS `draft_message`");
        _db.execSQL("DROP TABLE IF EXISTS `whiteboardimg`");
      }

      // Called after createAllTables on a new file. mCallbacks is null when no callbacks were
      // registered, hence the guard.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Assigning mDatabase and starting the invalidation tracker before the user callbacks means
      // a callback that queries or observes tables in onOpen already works against a tracked
      // database.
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

      // Runs after migrations to confirm that the migrated file matches this class's schema
      // exactly. Each block builds the expected TableInfo, reads the live one with TableInfo.read
      // and throws on the first table that differs, so later tables are not checked once one
      // fails.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Map capacity equals the column count. The Column arguments are name, declared type,
        // notNull and primary-key position, where 0 means not part of the key; here id is key
        // column 1 and NOT NULL, matching the DDL.
        final HashMap<String, TableInfo.Column> _columnsFriends = new HashMap<String, TableInfo.Column>(4);
        _columnsFriends.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFriends.put("refreshCode", new TableInfo.Column("refreshCode", "INTEGER", true, 0));
        _columnsFriends.put("pyName", new TableInfo.Column("pyName", "TEXT", true, 0));
        _columnsFriends.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        // No table in this schema declares foreign keys or indices, so both sets are empty, and a
        // migration that adds an index would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriends = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriends = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriends = new TableInfo("friends", _columnsFriends, _foreignKeysFriends, _indicesFriends);
        final TableInfo _existingFriends = TableInfo.read(_db, "friends");
        if (! _infoFriends.equals(_existingFriends)) {
          // The message prints both the expected and the found table descriptions, so a mismatch
          // such as a column missing NOT NULL shows up directly in the exception text.
          throw new IllegalStateException("Migration didn't properly handle friends(com.bravevik.qxt.beans.entity.FriendCacheItem).\n"
                  + " Expected:\n" + _infoFriends + "\n"
                  + " Found:\n" + _existingFriends);
        }
        final HashMap<String, TableInfo.Column> _columnsCompanyEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsCompanyEntity.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 1));
        _columnsCompanyEntity.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0));
        // content and dictionaryGson are nullable here, matching the DDL, which gives NOT NULL
        // only to companyId and companyName.
        _columnsCompanyEntity.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsCompanyEntity.put("dictionaryGson", new TableInfo.Column("dictionaryGson", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompanyEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompanyEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCompanyEntity = new TableInfo("CompanyEntity", _columnsCompanyEntity, _foreignKeysCompanyEntity, _indicesCompanyEntity);
        final TableInfo _existingCompanyEntity = TableInfo.read(_db, "CompanyEntity");
        if (! _infoCompanyEntity.equals(_existingCompanyEntity)) {
          throw new IllegalStateException("Migration didn't properly handle CompanyEntity(com.bravevik.qxt.beans.entity.CompanyEntity).\n"
                  + " Expected:\n" + _infoCompanyEntity + "\n"
                  + " Found:\n" + _existingCompanyEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsTrends = new HashMap<String, TableInfo.Column>(12);
        _columnsTrends.put("cId", new TableInfo.Column("cId", "INTEGER", false, 0));
        _columnsTrends.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTrends.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0));
        _columnsTrends.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0));
        _columnsTrends.put("externalLink", new TableInfo.Column("externalLink", "TEXT", false, 0));
        // id is declared as INTEGER PRIMARY KEY without NOT NULL, so the expected column has
        // notNull false while still being key column 1.
        _columnsTrends.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTrends.put("imageUrls", new TableInfo.Column("imageUrls", "TEXT", false, 0));
        _columnsTrends.put("likeNum", new TableInfo.Column("likeNum", "INTEGER", false, 0));
        _columnsTrends.put("likeuids", new TableInfo.Column("likeuids", "TEXT", false, 0));
        _columnsTrends.put("updateBy", new TableInfo.Column("updateBy", "TEXT", false, 0));
        _columnsTrends.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0));
        _columnsTrends.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrends = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrends = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrends = new TableInfo("Trends", _columnsTrends, _foreignKeysTrends, _indicesTrends);
        final TableInfo _existingTrends = TableInfo.read(_db, "Trends");
        if (! _infoTrends.equals(_existingTrends)) {
          throw new IllegalStateException("Migration didn't properly handle Trends(com.bravevik.qxt.beans.Trends).\n"
                  + " Expected:\n" + _infoTrends + "\n"
                  + " Found:\n" + _existingTrends);
        }
        final HashMap<String, TableInfo.Column> _columnsLeaveMessage = new HashMap<String, TableInfo.Column>(13);
        _columnsLeaveMessage.put("cId", new TableInfo.Column("cId", "INTEGER", false, 0));
        _columnsLeaveMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsLeaveMessage.put("createBy", new TableInfo.Column("createBy", "INTEGER", false, 0));
        _columnsLeaveMessage.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsLeaveMessage.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0));
        _columnsLeaveMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsLeaveMessage.put("updateBy", new TableInfo.Column("updateBy", "INTEGER", false, 0));
        _columnsLeaveMessage.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0));
        // reply is the only NOT NULL column of LeaveMessage; a migration that creates it as
        // nullable fails this check.
        _columnsLeaveMessage.put("reply", new TableInfo.Column("reply", "INTEGER", true, 0));
        _columnsLeaveMessage.put("deleted", new TableInfo.Column("deleted", "INTEGER", false, 0));
        _columnsLeaveMessage.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsLeaveMessage.put("majorName", new TableInfo.Column("majorName", "TEXT", false, 0));
        _columnsLeaveMessage.put("companyName", new TableInfo.Column("companyName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLeaveMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLeaveMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLeaveMessage = new TableInfo("LeaveMessage", _columnsLeaveMessage, _foreignKeysLeaveMessage, _indicesLeaveMessage);
        final TableInfo _existingLeaveMessage = TableInfo.read(_db, "LeaveMessage");
        if (! _infoLeaveMessage.equals(_existingLeaveMessage)) {
          throw new IllegalStateException("Migration didn't properly handle LeaveMessage(com.bravevik.qxt.beans.entity.LeaveMessage).\n"
                  + " Expected:\n" + _infoLeaveMessage + "\n"
                  + " Found:\n" + _existingLeaveMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsProfession = new HashMap<String, TableInfo.Column>(6);
        _columnsProfession.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsProfession.put("cId", new TableInfo.Column("cId", "INTEGER", false, 0));
        _columnsProfession.put("major", new TableInfo.Column("major", "TEXT", false, 0));
        _columnsProfession.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsProfession.put("hot", new TableInfo.Column("hot", "INTEGER", false, 0));
        _columnsProfession.put("hidden", new TableInfo.Column("hidden", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfession = new TableInfo("Profession", _columnsProfession, _foreignKeysProfession, _indicesProfession);
        final TableInfo _existingProfession = TableInfo.read(_db, "Profession");
        if (! _infoProfession.equals(_existingProfession)) {
          throw new IllegalStateException("Migration didn't properly handle Profession(com.bravevik.qxt.beans.entity.Profession).\n"
                  + " Expected:\n" + _infoProfession + "\n"
                  + " Found:\n" + _existingProfession);
        }
        final HashMap<String, TableInfo.Column> _columnsHomeFriendEntity = new HashMap<String, TableInfo.Column>(3);
        // Positions 1 and 2 encode the order in PRIMARY KEY(`id`, `professionId`); swapping them
        // would describe a different key and fail against a correctly migrated table.
        _columnsHomeFriendEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsHomeFriendEntity.put("professionId", new TableInfo.Column("professionId", "INTEGER", true, 2));
        _columnsHomeFriendEntity.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeFriendEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeFriendEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeFriendEntity = new TableInfo("HomeFriendEntity", _columnsHomeFriendEntity, _foreignKeysHomeFriendEntity, _indicesHomeFriendEntity);
        final TableInfo _existingHomeFriendEntity = TableInfo.read(_db, "HomeFriendEntity");
        if (! _infoHomeFriendEntity.equals(_existingHomeFriendEntity)) {
          throw new IllegalStateException("Migration didn't properly handle HomeFriendEntity(com.bravevik.qxt.beans.entity.HomeFriendEntity).\n"
                  + " Expected:\n" + _infoHomeFriendEntity + "\n"
                  + " Found:\n" + _existingHomeFriendEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsCollectEntity = new HashMap<String, TableInfo.Column>(8);
        // The AUTOINCREMENT id has no NOT NULL in the DDL, so it is expected as nullable, with
        // primary-key position 1.
        _columnsCollectEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCollectEntity.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsCollectEntity.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0));
        _columnsCollectEntity.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", false, 0));
        _columnsCollectEntity.put("remark", new TableInfo.Column("remark", "TEXT", false, 0));
        _columnsCollectEntity.put("fromName", new TableInfo.Column("fromName", "TEXT", false, 0));
        _columnsCollectEntity.put("typeContentJson", new TableInfo.Column("typeContentJson", "TEXT", false, 0));
        _columnsCollectEntity.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectEntity = new TableInfo("CollectEntity", _columnsCollectEntity, _foreignKeysCollectEntity, _indicesCollectEntity);
        final TableInfo _existingCollectEntity = TableInfo.read(_db, "CollectEntity");
        if (! _infoCollectEntity.equals(_existingCollectEntity)) {
          throw new IllegalStateException("Migration didn't properly handle CollectEntity(com.bravevik.qxt.beans.entity.CollectEntity).\n"
                  + " Expected:\n" + _infoCollectEntity + "\n"
                  + " Found:\n" + _existingCollectEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsWhiteboard = new HashMap<String, TableInfo.Column>(6);
        _columnsWhiteboard.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsWhiteboard.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 0));
        _columnsWhiteboard.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 0));
        _columnsWhiteboard.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsWhiteboard.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsWhiteboard.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhiteboard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhiteboard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhiteboard = new TableInfo("whiteboard", _columnsWhiteboard, _foreignKeysWhiteboard, _indicesWhiteboard);
        final TableInfo _existingWhiteboard = TableInfo.read(_db, "whiteboard");
        if (! _infoWhiteboard.equals(_existingWhiteboard)) {
          throw new IllegalStateException("Migration didn't properly handle whiteboard(com.bravevik.qxt.beans.WhiteBoardStrokeRecord).\n"
                  + " Expected:\n" + _infoWhiteboard + "\n"
                  + " Found:\n" + _existingWhiteboard);
        }
        final HashMap<String, TableInfo.Column> _columnsDraftMessage = new HashMap<String, TableInfo.Column>(2);
        // conversationId is both NOT NULL and the sole key, mirroring the
        // one-draft-per-conversation table definition.
        _columnsDraftMessage.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 1));
        _columnsDraftMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDraftMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDraftMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDraftMessage = new TableInfo("draft_message", _columnsDraftMessage, _foreignKeysDraftMessage, _indicesDraftMessage);
        final TableInfo _existingDraftMessage = TableInfo.read(_db, "draft_message");
        if (! _infoDraftMessage.equals(_existingDraftMessage)) {
          throw new IllegalStateException("Migration didn't properly handle draft_message(com.bravevik.qxt.exhx.beans.DraftMessage).\n"
                  + " Expected:\n" + _infoDraftMessage + "\n"
                  + " Found:\n" + _existingDraftMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsWhiteboardimg = new HashMap<String, TableInfo.Column>(7);
        _columnsWhiteboardimg.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsWhiteboardimg.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 0));
        _columnsWhiteboardimg.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 0));
        _columnsWhiteboardimg.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsWhiteboardimg.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsWhiteboardimg.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        // This extra nullable column is the only difference from the `whiteboard` expectation
        // above; a migration adding it as NOT NULL would not match.
        _columnsWhiteboardimg.put("conferenceId", new TableInfo.Column("conferenceId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhiteboardimg = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhiteboardimg = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhiteboardimg = new TableInfo("whiteboardimg", _columnsWhiteboardimg, _foreignKeysWhiteboardimg, _indicesWhiteboardimg);
        final TableInfo _existingWhiteboardimg = TableInfo.read(_db, "whiteboardimg");
        if (! _infoWhiteboardimg.equals(_existingWhiteboardimg)) {
          throw new IllegalStateException("Migration didn't properly handle whiteboardimg(com.bravevik.qxt.beans.entity.WhiteBoardStrokeImg).\n"
                  + " Expected:\n" + _infoWhiteboardimg + "\n"
                  + " Found:\n" + _existingWhiteboardimg);
        }
      }
    }, "16855e9319633f219e3dd10b17a1fa9d", "5e2a90ffc96b794af0cd218c0f4c0f80");
    // The open helper gets the app context, the file name and the RoomOpenHelper callback, so
    // create, upgrade and open events of the file go through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper;
    // this class only supplies its configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose writes notify observers. A table created above but left out of this
   * list would never trigger invalidation, so the two lists must be kept in step.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "friends","CompanyEntity","Trends","LeaveMessage","Profession","HomeFriendEntity","CollectEntity","whiteboard","draft_message","whiteboardimg");
  }

  /**
   * Deletes every row but keeps the tables. It must not run on the main thread, which
   * assertNotMainThread enforces.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes run in one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back the earlier deletes as well.
      super.beginTransaction();
      // No table has foreign keys, so the delete order has no effect on the result.
      _db.execSQL("DELETE FROM `friends`");
      _db.execSQL("DELETE FROM `CompanyEntity`");
      _db.execSQL("DELETE FROM `Trends`");
      _db.execSQL("DELETE FROM `LeaveMessage`");
      _db.execSQL("DELETE FROM `Profession`");
      _db.execSQL("DELETE FROM `HomeFriendEntity`");
      _db.execSQL("DELETE FROM `CollectEntity`");
      _db.execSQL("DELETE FROM `whiteboard`");
      _db.execSQL("DELETE FROM `draft_message`");
      _db.execSQL("DELETE FROM `whiteboardimg`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on success and on failure. After a failure the exception still
      // propagates once the checkpoint and vacuum steps finish.
      super.endTransaction();
      // The checkpoint runs through a query call and is closed at once; only its side effect of
      // copying the write-ahead log back into the main file is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When a caller still holds an outer
      // transaction, endTransaction above does not close it, so the vacuum is skipped instead of
      // failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The first check skips the lock once the DAO exists. The second check inside the lock stops two
   * threads that both saw null from building two instances.
   */
  @Override
  public FriendDao friendDao() {
    if (_friendDao != null) {
      return _friendDao;
    } else {
      // All getters lock on this same object, so creating one DAO briefly blocks a concurrent
      // first call to any other getter.
      synchronized(this) {
        if(_friendDao == null) {
          // The DAO receives this database, so its queries share the helper and invalidation
          // tracker of this instance.
          _friendDao = new FriendDao_Impl(this);
        }
        return _friendDao;
      }
    }
  }

  /**
   * Same lazy, locked, create-once pattern as friendDao, here for the CompanyEntity table.
   */
  @Override
  public CompanyDao companyDao() {
    if (_companyDao != null) {
      return _companyDao;
    } else {
      synchronized(this) {
        if(_companyDao == null) {
          _companyDao = new CompanyDao_Impl(this);
        }
        return _companyDao;
      }
    }
  }

  /**
   * Builds the Trends DAO on first use and returns the cached one afterwards.
   */
  @Override
  public TrendsDao trendsDao() {
    if (_trendsDao != null) {
      return _trendsDao;
    } else {
      synchronized(this) {
        if(_trendsDao == null) {
          _trendsDao = new TrendsDao_Impl(this);
        }
        return _trendsDao;
      }
    }
  }

  /**
   * Builds the LeaveMessage DAO on first use; later calls take the unsynchronized fast path.
   */
  @Override
  public LeaveMessageDao leaveMessageDao() {
    if (_leaveMessageDao != null) {
      return _leaveMessageDao;
    } else {
      synchronized(this) {
        if(_leaveMessageDao == null) {
          _leaveMessageDao = new LeaveMessageDao_Impl(this);
        }
        return _leaveMessageDao;
      }
    }
  }

  /**
   * Builds the Profession DAO once per database instance.
   */
  @Override
  public ProfessionDao professionDao() {
    if (_professionDao != null) {
      return _professionDao;
    } else {
      synchronized(this) {
        if(_professionDao == null) {
          _professionDao = new ProfessionDao_Impl(this);
        }
        return _professionDao;
      }
    }
  }

  /**
   * Builds the DAO for the HomeFriendEntity table, whose rows are keyed by id and professionId
   * together.
   */
  @Override
  public HomeFriendDao homeFriendDao() {
    if (_homeFriendDao != null) {
      return _homeFriendDao;
    } else {
      synchronized(this) {
        if(_homeFriendDao == null) {
          _homeFriendDao = new HomeFriendDao_Impl(this);
        }
        return _homeFriendDao;
      }
    }
  }

  /**
   * Builds the CollectEntity DAO once; the field stays set for the lifetime of this object.
   */
  @Override
  public CollectDao collectDao() {
    if (_collectDao != null) {
      return _collectDao;
    } else {
      synchronized(this) {
        if(_collectDao == null) {
          _collectDao = new CollectDao_Impl(this);
        }
        return _collectDao;
      }
    }
  }

  /**
   * Builds the DAO for the `whiteboard` table on first use.
   */
  @Override
  public WhiteBoardStrokeDao whiteBoardStrokeDao() {
    if (_whiteBoardStrokeDao != null) {
      return _whiteBoardStrokeDao;
    } else {
      synchronized(this) {
        if(_whiteBoardStrokeDao == null) {
          _whiteBoardStrokeDao = new WhiteBoardStrokeDao_Impl(this);
        }
        return _whiteBoardStrokeDao;
      }
    }
  }

  /**
   * DraftMessageDao and its implementation come from a different package, yet they are wired the
   * same way, with this database passed to the constructor.
   */
  @Override
  public DraftMessageDao draftMessageDao() {
    if (_draftMessageDao != null) {
      return _draftMessageDao;
    } else {
      synchronized(this) {
        if(_draftMessageDao == null) {
          _draftMessageDao = new DraftMessageDao_Impl(this);
        }
        return _draftMessageDao;
      }
    }
  }

  /**
   * Builds the DAO for the `whiteboardimg` table, the last of the ten tables this class exposes.
   */
  @Override
  public WhiteBoardImgDao whiteBoardImgDao() {
    if (_whiteBoardImgDao != null) {
      return _whiteBoardImgDao;
    } else {
      synchronized(this) {
        if(_whiteBoardImgDao == null) {
          _whiteBoardImgDao = new WhiteBoardImgDao_Impl(this);
        }
        return _whiteBoardImgDao;
      }
    }
  }
}
