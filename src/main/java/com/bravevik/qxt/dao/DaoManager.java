/*
 * Keeps one process-wide Room database in caches.db and exposes one DAO accessor per table group.
 * init must store a Context before the first getInstance call, because the builder uses it.
 * getInstance reads the volatile field without locking, then checks again inside the lock, so
 * racing threads build only one database. A schema version change with no migration drops and
 * recreates the tables, losing the cached rows.
 */
package com.bravevik.qxt.dao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravevik.qxt.exhx.dao.DraftMessageDao;

public abstract class DaoManager extends RoomDatabase {

    private static volatile DaoManager daoManager;
    private static String DB_NAME = "caches.db";
    private static Context context;

    public static void init(Context context){
        DaoManager.context = context;
    }

    public static DaoManager getInstance(){
        if (daoManager != null){
            return daoManager;
        }
        synchronized (DB_NAME){
            if (daoManager != null){
                return daoManager;
            }
            daoManager = Room.databaseBuilder(context,DaoManager.class,DB_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
            return daoManager;
        }
    }

    public abstract FriendDao friendDao();
    public abstract ProfessionDao professionDao();
    public abstract TrendsDao trendsDao();
    public abstract LeaveMessageDao leaveMessageDao();
    public abstract CompanyDao companyDao();
    public abstract CollectDao collectDao();
    public abstract WhiteBoardStrokeDao whiteBoardStrokeDao();
    public abstract WhiteBoardImgDao whiteBoardImgDao();
    public abstract DraftMessageDao draftMessageDao();
    public abstract HomeFriendDao homeFriendDao();
}
