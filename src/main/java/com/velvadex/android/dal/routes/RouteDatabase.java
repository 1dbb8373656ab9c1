package com.velvadex.android.dal.routes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.android.R;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.MmfLogger;

import java.sql.SQLException;

/**
 * Database for managing the cached route records.
 */
class RouteDatabase 
{
	/**
	 * The file name and table name are shared by the helper below and by the RouteRecord table
	 * annotation.
	 */
	protected static final String DATABASE_NAME = "route.db";
	protected static final String TABLE_ROUTE_RECORD = "routes";
	/**
	 * Created once by init and never replaced or cleared afterwards.
	 */
	private static RouteDatabase instance;
	
	/**
	 * Initialize the route database. 
	 */
	public static void init(Context appContext)
	{
		// Later calls keep the first instance, so any context passed after that is ignored.
		if (instance == null)
		{
			instance = new RouteDatabase(appContext);
		}
	}
	
	/**
	 * Gets the route database. This method returns null if the
	 * database is not yet created.  You must call init() to perform initialization
	 * requiring a context.
	 * @return  the route database
	 */
	public static RouteDatabase getInstance() 
	{
		return instance;
	}
	
	/**
	 * Gets the route database
	 */
	public static RouteDatabase getInstance(Context appContext) 
	{
		// The context is used only when no instance exists yet.
		if (instance == null)
		{
			init(appContext);
		}
		return instance;
	}

	protected static class RouteDatabaseHelper extends OrmLiteSqliteOpenHelper 
	{
		  
		/**
		 * onUpgrade is empty, so raising this number would run no migration for existing route.db
		 * files.
		 */
		private static final int DATABASE_VERSION = 1;

		private Dao<RouteRecord, Integer> routeRecordDao;

		/**
		 * Constructor
		 * @param context The application context
		 */
		public RouteDatabaseHelper(Context context)
		{
			// The raw ormlite_config resource supplies the table configuration, so RouteRecord's
			// fields and that resource must stay in step.
			super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		}
		
	  /**
	   * Creates the table(s) in the database.
	   * @param db
	   * @param connectionSource
	   */
	  @Override
	  public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) 
	  {
	    try 
	    {
	      // An existing routes table is left as it is. Failures are only logged, so the database
	      // still opens without the table.
	      TableUtils.createTableIfNotExists(connectionSource, RouteRecord.class);
	    } 
	    catch (android.database.SQLException e) 
	    {
	    	MmfLogger.error("SQLException", e);
	    } 
	    catch (SQLException e) 
	    {
	    	MmfLogger.error("java.sql.SQLException", e);
		}
	  }
	  
	  /**
	   * On upgrade of database.
	   */
	  @Override
	  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) 
	  {
	  }

	  /**
	   * Gets the DAO for getting {@link RouteRecord}s.
	   * 
	   * @return  the DAO
	   */
	  protected Dao<RouteRecord, Integer> getRouteRecordDao() 
	  {
		  // The DAO is created once and cached. If getDao fails, the field stays null, null is
		  // returned, and the next call tries again.
		  if (routeRecordDao == null) 
		  {
			  try 
			  {
				  routeRecordDao = getDao(RouteRecord.class);
			  } 
			  catch (SQLException e) 
			  {
				  MmfLogger.error("SQLException", e);
			  }
		  }
		  return routeRecordDao;
	  }
	}	
	
	private RouteDatabaseHelper helper;
	
	/**
	 * private constructor.
	 * @param appContext The application context.
	 */
	private RouteDatabase(Context appContext)
	{
		helper = new RouteDatabaseHelper(appContext);
	}
	
	
	/**
	 * Add a route record to the database, or update it if it already exists.
	 * @param record
	 * @return the amount of records that have been modified
	 */
    public int addRouteRecord(RouteRecord record)
    {
    	int result = 0;
    	try
    	{
			Dao<RouteRecord, Integer> routeRecordDao = helper.getRouteRecordDao();
    		// Insert or update keyed on routeId, which must be set first. The method returns 0
    		// when an SQLException is logged.
    		if (routeRecordDao.idExists(record.getRouteId()))
			{
				result = routeRecordDao.update(record);
			}
			else
			{
				result = routeRecordDao.create(record);
			}
    	}
    	catch(SQLException e)
    	{
    		MmfLogger.error("", e);
    	}
    	return result;
    }
    
    /**
	 * Delete a route.
	 * @param routeId The id of the route to delete.
	 * @return the amount of records that have been modified
	 */
    public int deleteRouteRecord(int routeId)
    {
    	int result = 0;
    	try
    	{
    		Dao<RouteRecord, Integer> dao = helper.getRouteRecordDao();
    		// Returns 0 both when no row had this id and when the delete failed.
    		result = dao.deleteById(routeId);
    	}
    	catch(SQLException e)
    	{
    		MmfLogger.error("", e);
    	}
    	return result;
    }
    
    /**
	 * Delete a route.
	 * @param value The value object for the route to delete.
	 * @return the amount of records that have been modified
	 */
    public int deleteRouteRecord(RouteRecord value)
    {
    	int result = 0;
    	try
    	{
    		Dao<RouteRecord, Integer> dao = helper.getRouteRecordDao();
    		// The row is matched on the record's routeId.
    		result = dao.delete(value);
    	}
    	catch(SQLException e)
    	{
    		MmfLogger.error("", e);
    	}
    	return result;
    }
    
    /**
     * Gets the route record from the database.
     * @param routeId The id of the route to get.
     * @return The route record, or null if it could not be read.
     */
    @SuppressLint("UseValueOf")
	public RouteRecord getRouteRecord(int routeId)
    {
    	RouteRecord result = null;
    	try
    	{
    		Dao<RouteRecord, Integer> dao = helper.getRouteRecordDao();
    		// Null is returned both for a missing row and for a failed read, because the exception
    		// is swallowed.
    		result = dao.queryForId(routeId);
    	}
    	catch (SQLException e)
		{
		}
    	return result;
    }
    
    @DatabaseTable(tableName = TABLE_ROUTE_RECORD)
	protected static class RouteRecord
	{
		private static final String COLUMN_ROUTE_ID = "route_id";
		private static final String COLUMN_CACHE_DATE = "cache_date";
		private static final String COLUMN_FILE_PATH = "file_path";
		
		/**
		 * routeId is the primary key. It is supplied by the caller and never generated.
		 */
		@DatabaseField(columnName = COLUMN_ROUTE_ID, id = true)
		private Integer routeId;
		
		/**
		 * Epoch milliseconds, as written by setCacheDate(DateTime). It is null until one of the
		 * setters is called.
		 */
		@DatabaseField(columnName = COLUMN_CACHE_DATE)
		private Long cacheDate;
	
		@DatabaseField(columnName = COLUMN_FILE_PATH)
		private String filePath;
		
		public Integer getRouteId()
		{
			return routeId;
		}
		
		public void setRouteId(int value)
		{
			routeId = value;
		}
		
		public Long getCacheDate()
		{
			return cacheDate;
		}
		
		public DateTime getCacheDateTime()
		{
			DateTime result = null;
			// Returns null, not a DateTime, when no cache date has been stored.
			if (cacheDate != null)
			{
				result = new DateTime();
				result.setDateTime(cacheDate);
			}
			return result;
		}
		
		public void setCacheDate(long value)
		{
			cacheDate = value;
		}
		
		public void setCacheDate(DateTime value)
		{
			// A null value throws NullPointerException.
			cacheDate = value.getTimeInMillis();
		}
	
		public String getFilePath()
		{
			return filePath;
		}
		
		public void setFilePath(String value)
		{
			filePath = value;
		}
	};
}
