package calneno.model;

import org.altbeacon.beacon.Region;

/**
 * One shop of URL_API_SHOP with its near (proximity_uuid, major_uuid, minor_uuid) and far
 * (…2) beacons. The regions are set by the app, not read from the JSON.
 */
public class ShopModel {
	public String shop_id;
	public String proximity_uuid;
	public String major_uuid;
	public String minor_uuid;
	public String proximity_uuid2;
	public String major_uuid2;
	public String minor_uuid2;
	public String near_msg;
	public String middle_msg;
	/**
	 * Integer rather than int, so an interval missing from the reply stays null.
	 */
	public Integer near_interval;
	public Integer far_interval;

	/**
	 * Gson skips transient fields, so these are never read from or written to the JSON.
	 */
	public transient Region near_beacon;
	public transient Region far_beacon;
}
