package calneno.model;

/**
 * The reply of URL_BAGDE: the number of unread campaigns.
 */
public class BadgeModelResult {
	/**
	 * An int field is 0 until set, so a reply without the count reads as 0 unread.
	 */
	public int badget;
}
