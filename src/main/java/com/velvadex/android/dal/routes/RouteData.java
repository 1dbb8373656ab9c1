/*
 * Holds a route as Gson reads it from the get_route reply, plus values derived lazily from it. The
 * distance in meters is computed from the miles value the first time it is asked for. The Location
 * list is built once from the raw GPS points, which are then dropped. The class is Serializable;
 * locationPoints is transient, so Java serialization does not write it.
 */
package com.velvadex.android.dal.routes;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteData implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    @SerializedName("route_id")
    private Integer routeId;
    @SerializedName("route_key")
    private String routeKey;
    @SerializedName("route_name")
    private String routeName;
    @SerializedName("route_type_id")
    private Integer routeTypeId;
    @SerializedName("route_description")
    private String routeDescription;
    
    @SerializedName("distance")
    private Double distanceMiles;
    /**
     * Filled only by getRouteDistance, as a cache of the converted miles value.
     */
    private Double distanceMeters;
    
    @SerializedName("tags")
    private String tags;
    
    @SerializedName("points")
    private List<GpsPoint> gpsPoints;
    
    private transient List<Location> locationPoints;
    
    public Integer getRouteId()
    {
        return (routeId);
    }
    
    public String getRouteKey()
    {
        return (routeKey);
    }
    
    public String getRouteName()
    {
        return (routeName);
    }
    
    public Integer getRouteTypeId()
    {
        return (routeTypeId);
    }
    
    public String getRouteDescription()
    {
        return (routeDescription);
    }
    
    public Double getRouteDistance()
    {
        // The conversion happens at most once. If both values are null, this returns null.
        if (distanceMeters == null && distanceMiles != null)
        {
            distanceMeters = Utils.milesToMeters(distanceMiles);
        }
        return (distanceMeters);
    }
    
    public String getTags()
    {
        return (tags);
    }
    
    public List<Location> getLocationPoints()
    {
        // Builds the list on first use, so the getter works even when retrieveData was skipped.
        setLocationPoints();
        return (locationPoints);
    }
    
    protected void setLocationPoints()
    {
        // The gpsPoints null check makes this run only once, because the raw points are cleared
        // after conversion.
        if (locationPoints == null && gpsPoints != null)
        {
            locationPoints = new ArrayList<>(gpsPoints.size());
            for (GpsPoint gps : gpsPoints)
            {
                // Only latitude and longitude are copied; time and every other Location field keep
                // their defaults.
                Location l = new Location("json");
                l.setLatitude(gps.getLat());
                l.setLongitude(gps.getLng());
                locationPoints.add(l);
            }
            // Releases the raw points once they are converted. After this, locationPoints is the
            // only copy.
            gpsPoints = null;
        }
    }
}
