/*
 * Reads, writes and removes stored user summaries and their last-workout rows through two ORMLite
 * runtime DAOs taken from the SettingsDatabase singleton. When the database is upgraded from a
 * version below 1, it creates both tables. save and delete each handle the last-workout row before
 * the summary row, so both tables change together for one summary.
 */
package com.velvadex.android.dal.user;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.AbstractDao;
import com.velvadex.android.dal.settings.SettingsDatabase;
import com.velvadex.android.event.DataEventBus;

import java.sql.SQLException;

public class UserDao extends AbstractDao
{
    private RuntimeExceptionDao<UserSummary, Long> userSummaryBaseDao;
    private RuntimeExceptionDao<UserSummaryLastWorkout, Long> userSummaryLastWorkoutBaseDao;
    private DataEventBus eventBus;

    public UserDao()
    {
        userSummaryBaseDao = SettingsDatabase.getInstance().getDao(UserSummary.class);
        userSummaryLastWorkoutBaseDao = SettingsDatabase.getInstance().getDao(UserSummaryLastWorkout
                .class);
        eventBus = DataEventBus.getInstance();
    }


    /**
     * Returns the first summary whose userId column matches, or null when none does. The checked
     * SQLException from building the query is rethrown unchecked.
     */
    public UserSummary getUserSummary(Long userId)
    {
        try
        {
            PreparedQuery<UserSummary> query = userSummaryBaseDao.queryBuilder().where()
                    .eq("userId", userId)
                    .prepare();

            return userSummaryBaseDao.queryForFirst(query);
        }
        catch (SQLException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public void save(UserSummary userSummary)
    {
        // Both objects go through the inherited updateCreateAndUpdateDate before they are written.
        updateCreateAndUpdateDate(userSummary);
        if (userSummary.getLastWorkout() != null)
        {
            updateCreateAndUpdateDate(userSummary.getLastWorkout());
            // The workout is written first so it holds its generated _id before the summary that
            // refers to it by lastWorkoutId is stored.
            userSummaryLastWorkoutBaseDao.createOrUpdate(userSummary.getLastWorkout());
        }
        userSummaryBaseDao.createOrUpdate(userSummary);
    }

    public void delete(UserSummary userSummary)
    {
        // A summary with no last workout deletes only its own row.
        if (userSummary.getLastWorkout() != null)
        {
            userSummaryLastWorkoutBaseDao.delete(userSummary.getLastWorkout());
        }
        userSummaryBaseDao.delete(userSummary);
    }

    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
            int oldVersion, int newVersion)
    {
        MmfLogger.info("UserDAO onUpgrade  " + oldVersion + "->" + newVersion);
        // Only upgrades from a version below 1 create the tables: 0→1 builds both, while 1→2 does
        // nothing here.
        if (oldVersion < 1)
        {
            try
            {
                // These statements have no IF NOT EXISTS, so running them against a database that
                // already holds either table fails, and the failure is rethrown as a
                // RuntimeException.
                userSummaryBaseDao.executeRawNoArgs("CREATE TABLE `userSummary` (`userKey` VARCHAR " +
                        ", `userId` BIGINT , `firstName` VARCHAR , `lastName` VARCHAR , `age` " +
                        "INTEGER , `height` DOUBLE PRECISION , `weight` DOUBLE PRECISION , `sex` " +
                        "VARCHAR , `dirthdate` VARCHAR , `email` VARCHAR , `workoutsTotalNumber` " +
                        "INTEGER , `workoutsTotalDistance` DOUBLE PRECISION , `workoutsTotalDuration`" +
                        " VARCHAR , `lastWorkoutId` BIGINT , `_id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT , `createDate` BIGINT , `updateDate` BIGINT ) ");
                userSummaryBaseDao.executeRawNoArgs("CREATE TABLE `userSummaryLastWorkout` (`date` " +
                        "VARCHAR , `description` VARCHAR , `distance` DOUBLE PRECISION , `duration` " +
                        "INTEGER , `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `createDate` BIGINT , " +
                        "`updateDate` BIGINT ) ");
            }
            catch (Exception ex)
            {
                throw new RuntimeException("UserDao onUpgrade failed", ex);
            }
        }
    }
}
