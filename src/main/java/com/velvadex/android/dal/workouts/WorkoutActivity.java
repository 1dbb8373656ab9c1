/*
 * Maps one row of the workoutActivityTypes table through ORMLite. The row holds an activity type
 * with its name, parent id, METs, route flags, verb forms, icon name and comma-separated keywords,
 * and the class is Serializable so it can be passed around whole. Helper methods decide from the
 * icon name and the keywords whether a type counts as cycling or weight lifting. getIconResourceId
 * maps the icon name to a drawable resource by reflection and falls back to a generic icon.
 */
package com.velvadex.android.dal.workouts;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.android.R;
import com.velvadex.android.storage.model.WorkoutActivityTypeGroup;

import java.io.Serializable;
import java.lang.reflect.Field;

@DatabaseTable(tableName = "workoutActivityTypes")
public class WorkoutActivity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	public static final String WORKOUT_ACTIVITY = "WorkoutActivity";
	
	protected static final String TABLE_WORKOUT_ACTIVITIES = "workoutActivityTypes";
	protected static final String COLUMN_ACTIVITY_ID = "_id";	
	protected static final String COLUMN_ACTIVITY_NAME = "activityname";	
	protected static final String COLUMN_ACTIVITY_PARENT_ID = "parentid";	
	protected static final String COLUMN_HAS_CHILDREN = "haschildren";	
	protected static final String COLUMN_FOR_ROUTES = "forroutes";
	protected static final String COLUMN_GROUP_NAME = "groupname";
	protected static final String COLUMN_ROUTE_TYPE_ID = "routetypeid";
	protected static final String COLUMN_LEGACY_ID = "legacyid";		
	protected static final String COLUMN_METS = "mets";		
	protected static final String COLUMN_METS_SPEED = "metsspeed";
	protected static final String COLUMN_VERB_PAST = "verbpast"; 
	protected static final String COLUMN_VERB_PRESENT = "verbpresent"; 
	protected static final String COLUMN_ICON_URL = "iconurl"; 
	protected static final String COLUMN_HASH_TAGS = "hashtags"; 
	protected static final String COLUMN_KEYWORDS = "keywords";

	/**
	 * The primary key "_id" comes from the data itself and is not generated.
	 */
	@DatabaseField(columnName = COLUMN_ACTIVITY_ID, id = true, unique = true)
	public Integer activityId;
	
	@DatabaseField(columnName = COLUMN_ACTIVITY_NAME)
	public String activityTypeName;
	
	@DatabaseField(columnName = COLUMN_ACTIVITY_PARENT_ID)
	public Integer parentActivityTypeId;

	@DatabaseField(columnName = COLUMN_HAS_CHILDREN)
	public Boolean hasChildren;

	@DatabaseField(columnName = COLUMN_LEGACY_ID)
	public Integer legacyId;	

	@DatabaseField(columnName = COLUMN_METS)
	public Float mets;

	@DatabaseField(columnName = COLUMN_FOR_ROUTES)
	public Boolean forRoutes;		
	
	@DatabaseField(columnName = COLUMN_ROUTE_TYPE_ID)
	public Integer routeTypeId;
	
	@DatabaseField(columnName = COLUMN_VERB_PAST)
	public String verbPast; 
	
	@DatabaseField(columnName = COLUMN_VERB_PRESENT)
	public String verbPresent; 

	@DatabaseField(columnName = COLUMN_ICON_URL)
	public String iconUrl;
	
	@DatabaseField(columnName = COLUMN_HASH_TAGS)
	public String hashTags;	
	
	@DatabaseField(columnName = COLUMN_KEYWORDS)
	public String keywords;	
	
	@DatabaseField(columnName = COLUMN_GROUP_NAME)
	private WorkoutActivityTypeGroup activityTypeGroup;
	
	public WorkoutActivity()
	{
	}
	
	@Deprecated
	public String getName() {
		return this.activityTypeName;
	}
	
	public String getActivityTypeName() {
		return this.activityTypeName;
	}
	
	/**
	 * This unboxes the Integer, so a null activityId throws NullPointerException; getLegacyId
	 * behaves the same way for legacyId.
	 */
	public int getActivityId() {
		return this.activityId;
	}
	
	public int getLegacyId() {
		return this.legacyId;
	}

	/**
	 * An icon name of "bike", in any case, decides the answer at once. Otherwise each keyword must
	 * exactly equal one of the cycling words, with case counted and no trimming, so "road,
	 * cycling" splits into " cycling" and does not match.
	 */
	public boolean isCyclingActivity() {
		boolean isCycling = false;
				
		if ( this.iconUrl != null && this.iconUrl.equalsIgnoreCase("bike")) {
			isCycling = true;
		} else {
			String[] cycleKeywords = {"bike","cycling","cycle","bicycle",};
			
			for (String keyword : this.getKeywords()) {
				for (String cycleKw : cycleKeywords) {
					if (keyword.equals(cycleKw)) {
						isCycling = true;
						// The break ends only the inner loop, so the outer loop keeps going, but
						// the flag stays true.
						break;
					}
				}
			}
		}
		
		
		return isCycling;
	}
	
	public boolean isWeightLifting() {
		// Only the icon name is checked, without case; keywords play no part here.
		if ( this.iconUrl != null && this.iconUrl.equalsIgnoreCase("weightlift")) {
			return true;
		}
		
		return  false;
	}

	public WorkoutActivityTypeGroup getActivityTypeGroup() {
		return activityTypeGroup;
	}
	
	public void setActivityTypeGroup(WorkoutActivityTypeGroup activityTypeGroup) {
		this.activityTypeGroup = activityTypeGroup;
	}
		
	public Float getMets() {
		return mets;
	}

	public String[] getKeywords() {
		// String.split drops trailing empty pieces, so "a,b," gives two keywords, while an empty
		// string gives one empty keyword.
		return keywords != null ? keywords.split(",") : new String[0];
	}
	
	public String getKeywordsString() {
		return keywords;
	}
	
	public String getVerbPast() {
		return verbPast;
	}

	public String getVerbPresent() {
		return verbPresent;
	}

	public Integer getParentActivityTypeId() {
		return parentActivityTypeId;
	}
	
	public Boolean getHasChildren() {
		return hasChildren;
	}

	public Boolean getForRoutes() {
		return forRoutes;
	}
	
	public Integer getRouteTypeId() {
		return routeTypeId;
	}

	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getHashTags() {
		return this.hashTags;
	}
	
	/**
	 * Returns ID of R.drawable.* resource for icon image
	 * @return icon image resource id 
	 */
	public int getIconResourceId() {
		// For an icon name such as "run", this looks up the field R.drawable.activity_run. Any
		// failure, such as a field that does not exist, is caught and leaves the generic icon in
		// place.
		int answer = R.drawable.activity_generic;
		if (iconUrl == null || iconUrl.length() == 0) {
			return answer;
		}
		String loc = "activity_"+iconUrl;
		try {
			Class<R.drawable> res = R.drawable.class;
			Field field = res.getField(loc);
			answer = field.getInt(null);
		} catch (Exception e) {}
		return answer;
	}
	
	@Override
	public String toString()
	{
		// activityTypeGroup is left out of the text.
		return "WorkoutActivity [activityId=" + activityId
					+ ", activityTypeName=" + activityTypeName
					+ ", parentActivityTypeId=" + parentActivityTypeId
					+ ", hasChildren=" + hasChildren
					+ ", legacyId=" + legacyId
					+ ", mets=" + mets
					+ ", forRoutes=" + forRoutes
					+ ", routeTypeId=" + routeTypeId
					+ ", verbPast=" + verbPast
					+ ", verbPresent=" + verbPresent
					+ ", iconUrl=" + iconUrl
					+ ", hashTags=" + hashTags
					+ ", keywords=" + keywords
					+ "]";
	}
}
