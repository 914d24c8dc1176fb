package calneno.qr;

import org.json.JSONObject;

/**
 * One campaign of the campaign API's "campaign" array. Missing keys read as "". The natural
 * order puts the newest start_date first, then the lower campaign_id.
 */
public class Campaign implements Comparable<Campaign> {
    /**
     * Kept only for ordering; not shown anywhere.
     */
    private final String campaignId;
    public final String title;
    public final String content;
    public final String imageUrl;
    /** "yyyy-MM-dd" */
    public final String startDate;
    /** "yyyy-MM-dd" */
    public final String endDate;

    /**
     * json must not be null; absent or null keys become "", so no field is ever null.
     */
    public Campaign(JSONObject json) {
        campaignId = getString(json, "campaign_id");
        title = getString(json, "title");
        content = getString(json, "content");
        imageUrl = getString(json, "image_url");
        startDate = getString(json, "start_date");
        endDate = getString(json, "end_date");
    }

    private static String getString(JSONObject json, String key) {
        // isNull covers both a missing key and a JSON null
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * The campaign's period as shown in the list and the detail, e.g. "2024-04-01 ~ 2024-04-30".
     */
    public String getPeriod() {
        // With both dates missing this gives " ~ ".
        return startDate + " ~ " + endDate;
    }

    @Override
    public int compareTo(Campaign other) {
        // "yyyy-MM-dd" strings sort like the dates; reversed for newest first
        int byDate = other.startDate.compareTo(startDate);
        if (byDate != 0) {
            return byDate;
        }
        try {
            // Numeric ids compare as numbers, so "9" sorts before "10"; as text "10" would come
            // first.
            return Long.compare(Long.parseLong(campaignId), Long.parseLong(other.campaignId));
        } catch (NumberFormatException e) {
            // If either id is not a number, both compare as text, e.g. "" before "5".
            return campaignId.compareTo(other.campaignId);
        }
    }
}
