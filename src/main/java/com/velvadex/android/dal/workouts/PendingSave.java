/*
 * Maps one row of the ORMLite table pendingSaves: a workout waiting for upload, with the user and
 * password to save it under, its route data, its photos as one string, a rating and a record of
 * failed attempts. The workout itself is held as a foreign WorkoutInfo. setFailure is the only
 * method that changes the failure fields, the attempt count and the time of the last attempt; each
 * call marks one more failed try.
 */
package com.velvadex.android.dal.workouts;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.android.api.data.PhotoInfo;
import com.velvadex.android.dal.AbstractEntity;
import com.velvadex.android.dal.routes.AssignPhotosRequest;

import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
@DatabaseTable(tableName = PendingSave.TABLE_NAME)
public class PendingSave extends AbstractEntity {

    protected static final String TABLE_NAME = "pendingSaves";

    // ATTRIBUTES
    private static final long serialVersionUID = 1L;

    protected static final String COLUMN_SAVE_USER = "saveUser";
    /**
     * canBeNull = false makes the column NOT NULL, so a row can't be stored without a user or a
     * password.
     */
    @DatabaseField(columnName = COLUMN_SAVE_USER, canBeNull = false)
    private String saveUser;

    protected static final String COLUMN_SAVE_PASSWORD = "savePassword";
    @DatabaseField(columnName = COLUMN_SAVE_PASSWORD, canBeNull = false)
    private String savePassword;

    protected static final String COLUMN_ROUTE_TYPE = "routeType";
    @DatabaseField(columnName = COLUMN_ROUTE_TYPE)
    private Integer routeType;

    protected static final String COLUMN_WORKOUT_INFO_ID = "workoutInfoId";
    /**
     * With foreign = true, ORMLite stores only the WorkoutInfo id in workoutInfoId. Since
     * foreignAutoRefresh isn't set, a loaded row has a WorkoutInfo with only its id filled in.
     */
    @DatabaseField(columnName = COLUMN_WORKOUT_INFO_ID, canBeNull = false, foreign = true)
    private WorkoutInfo workoutInfo;

    protected static final String COLUMN_FAILURE_TYPE = "failureType";
    protected static final int DEFAULT_FAILURE_TYPE = 0;
    protected static final String DEFAULT_FAILURE_TYPE_STRING = "0";
    /**
     * The string default is used by the database for rows that have no value, and the Java
     * initializer gives new objects the same 0; the two defaults must stay equal.
     */
    @DatabaseField(columnName = COLUMN_FAILURE_TYPE, defaultValue = DEFAULT_FAILURE_TYPE_STRING)
    private Integer failureType = DEFAULT_FAILURE_TYPE;

    protected static final String COLUMN_FAILURE_LOCATION = "failureLocation";
    protected static final int DEFAULT_FAILURE_LOCATION = 0;
    protected static final String DEFAULT_FAILURE_LOCATION_STRING = "0";
    @DatabaseField(columnName = COLUMN_FAILURE_LOCATION, defaultValue = DEFAULT_FAILURE_LOCATION_STRING)
    private Integer failureLocation = DEFAULT_FAILURE_LOCATION;

    protected static final String COLUMN_LAST_ATTEMPT = "lastAttempt";
    /**
     * DATE_LONG stores the date as milliseconds since the epoch in a long column.
     */
    @DatabaseField(columnName = COLUMN_LAST_ATTEMPT, dataType = DataType.DATE_LONG)
    private Date lastAttempt;

    protected static final String COLUMN_CREATION_DATE = "creationDate";

    /**
     * The column name string is used as it stands; changing it changes the column the table uses.
     */
    protected static final String COLUMN_UPLOAD_ATTEMPTS = "uploadAttemps";
    protected static final int DEFAULT_UPLOAD_ATTEMPTS = 0;
    protected static final String DEFAULT_UPLOAD_ATTEMPTS_STRING = "0";
    @DatabaseField(columnName = COLUMN_UPLOAD_ATTEMPTS, defaultValue = DEFAULT_UPLOAD_ATTEMPTS_STRING)
    private Integer uploadAttempts = DEFAULT_UPLOAD_ATTEMPTS;

    protected static final String COLUMN_PHOTO_INFO = "photoInfo";
    /**
     * Holds the photo list flattened to a string by AssignPhotosRequest.createPhotoString;
     * getPhotoInfo returns that string, not a list.
     */
    @DatabaseField(columnName = COLUMN_PHOTO_INFO)
    private String photoInfo;
    
    protected static final String COLUMN_SAVED_ROUTE_ID = "savedRouteId";
    @DatabaseField(columnName = COLUMN_SAVED_ROUTE_ID)
    private Integer savedRouteId;
    
    protected static final String COLUMN_SAVED_ROUTE_KEY = "savedRouteKey";
    @DatabaseField(columnName = COLUMN_SAVED_ROUTE_KEY)
    private String savedRouteKey;

    protected static final String COLUMN_MANUAL = "manual";
    @DatabaseField(columnName = COLUMN_MANUAL)
    private Boolean manual;

    protected static final String COLUMN_RUN_RATING = "runRating";
    /**
     * ENUM_STRING stores the RunRating constant's name, so renaming a constant stops older rows
     * from matching it.
     */
    @DatabaseField(columnName = COLUMN_RUN_RATING, dataType = DataType.ENUM_STRING)
    private RunRating runRating;

    protected static final String COLUMN_PRIVACY = "privacy";
    @DatabaseField(columnName = COLUMN_PRIVACY)
    private Integer privacy;
    
    
    
    public WorkoutInfo getWorkoutInfo() {
        return workoutInfo;
    }

    public void setWorkoutInfo(WorkoutInfo workoutInfo_) {
        workoutInfo = workoutInfo_;
    }

    public String getSaveUser() {
        return saveUser;
    }

    public void setSaveUser(String saveUser) {
        this.saveUser = saveUser;
    }

    public String getSavePassword() {
        return savePassword;
    }

    public void setSavePassword(String savePassword) {
        this.savePassword = savePassword;
    }

    public Integer getRouteType() {
        return routeType;
    }

    public void setRouteType(Integer routeType) {
        this.routeType = routeType;
    }
    
    public String getPhotoInfo() {
        return photoInfo;
    }
    
    /**
     * The route id and key accessors read and write the savedRouteId and savedRouteKey columns.
     */
    public Integer getRouteId() {
    	return savedRouteId;
    }
    
    public void setRouteId(Integer savedRouteId) {
    	this.savedRouteId = savedRouteId;
    }
    
    public String getRouteKey() {
    	return savedRouteKey;
    }
    
    public void setRouteKey(String savedRouteKey) {
    	this.savedRouteKey = savedRouteKey;
    }

    /**
     * Converts the list to its string form once, here, before it is stored.
     */
    public void setPhotoInfo(List<PhotoInfo> photoInfo_) {
        photoInfo = AssignPhotosRequest.createPhotoString(photoInfo_);
    }
    
    /**
     * Records one failed upload. For example, on a new object the first call moves uploadAttempts
     * from 0 to 1 and sets lastAttempt to now, replacing any earlier failure location and type.
     */
    public void setFailure(int failureLocation_, int type ) 
    {
        failureLocation = failureLocation_;
        failureType = type;
        uploadAttempts++;
        lastAttempt = new Date();
    }
    
    /**
     * Sets key and id together; the int id is boxed into the Integer field.
     */
    public void setRouteInfo(String routeKey_, int routeId_) {
    	savedRouteKey = routeKey_;
    	savedRouteId = routeId_;
    }

    public Boolean getManual() {
        return manual;
    }

    public void setManual(Boolean manual) {
        this.manual = manual;
    }

    public RunRating getRunRating() {
        return runRating;
    }

    public void setRunRating(RunRating runRating) {
        this.runRating = runRating;
    }

}
