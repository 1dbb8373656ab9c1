package com.velvadex.android.dal.routes;

import android.content.Context;

import com.velvadex.android.dal.ResponseCallback;
import com.velvadex.android.dal.Retriever;

import java.util.List;

/**
 * Manages routes (getting, saving, deleting).
 *
 */
public class RouteManager
{
	/**
	 * Callback for retrieving route data.
	 *
	 */
	public interface RouteDataCallback extends ResponseCallback<RouteData>
	{
	}
	
	/**
	 * Callback for creating routes.
	 *
	 */
	public interface CreateRouteCallback extends ResponseCallback<CreateRouteResponse>
	{
	}
	
	/**
	 * Callback for assign photos
	 *
	 */
	public interface AddPhotosCallback extends ResponseCallback<AssignPhotosResponse>
	{
	}
	
	/**
	 * Callback for retrieving the user's routes.
	 *
	 */
	public interface RoutesListCallback extends ResponseCallback<List<RouteData>>
	{
	}
	
	private Context appContext;
	
	/**
	 * Constructor.
	 * @param context The application context
	 */
	public RouteManager(Context context)
	{
		// Only the application context is kept, so the caller's activity is not held alive by this
		// manager.
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Removes a route from the local cache. Deletes the route record from the
	 * database and also delete the wrapper file for the cached route data.
	 * @param routeData The route to remove from the cache.
	 */
	public void removeRouteFromCache(RouteData routeData)
	{
		// routeData must be non-null. Only its id is used.
		removeRouteFromCache(routeData.getRouteId());
	}
	
	/**
	 * Removes a route from the local cache. Deletes the route record from the
	 * database and also delete the wrapper file for the cached route data.
	 * @param routeId The id of the route to remove from the cache.
	 */
	public void removeRouteFromCache(int routeId)
	{
		// delete from database
		RouteDatabase.getInstance(appContext).deleteRouteRecord(routeId);
		// delete the file
		getRouteDataRetriever().deleteRouteDataWrapperFile(routeId);
	}
	
	/**
	 * Gets route data. 
	 * @param routeId The route id.
	 * @param callback The callback.
	 * @return The retriever.
	 */
	public Retriever<?, ?, ?> getRoute(int routeId, RouteDataCallback callback)
	{
		// The callback is set before execute, so the retriever has a receiver before it starts.
		RouteDataRetriever retriever = getRouteDataRetriever();
		retriever.setCallback(callback);
		retriever.execute(routeId);
		return retriever;
	}
	
	/**
	 * Gets the signed-in user's routes from the server.
	 * @param routeTypeId Only routes of this type; null for all.
	 * @param callback The callback.
	 * @return The retriever.
	 */
	public Retriever<?, ?, ?> getRoutes(Integer routeTypeId, RoutesListCallback callback)
	{
		RoutesListRetriever retriever = new RoutesListRetriever();
		retriever.setCallback(callback);
		retriever.execute(routeTypeId);
		return retriever;
	}
	
	/**
	 * Gets the {@link RouteDataRetriever} object. Allows derived classes to
	 * override the object.
	 * @return The retriever.
	 */
	protected RouteDataRetriever getRouteDataRetriever()
	{
		// A new retriever is built on each call, so getRoute and removeRouteFromCache never share
		// one.
		return new RouteDataRetriever(appContext);
	}
}
