/*
 * Tests CampaignNativeActivity, the native list of shop 811's campaigns. It checks three rows in
 * newest-first order, the header title and the progress view hidden once loaded. It then checks
 * the detail pane that replaces the list on a row click and gives way on back, and a reload from
 * the header button.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CampaignNativeTest extends AppTestBase {

    /**
     * Looks a view up by its resource name through Utils.getIDFromResource.
     */
    private View view(CampaignNativeActivity activity, String id) {
        return activity.findViewById(Utils.getIDFromResource(activity, id, "id"));
    }

    @Test
    public void listsCampaignsNewestFirstAndShowsDetailUntilBack() throws Exception {
        // A MainActivity is built first, leaving its static state set as in the running app,
        // before the campaign screen opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        CampaignNativeActivity activity = Robolectric.buildActivity(CampaignNativeActivity.class).setup().get();
        ListView list = (ListView) view(activity, "lv_campaign_content");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Shop 811", ((TextView) view(activity, "tv_header_title")).getText().toString());
        assertEquals(View.GONE, view(activity, "in_progress").getVisibility());

        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            // Rows are built by the adapter directly, so titles are read without the list being
            // laid out.
            View row = list.getAdapter().getView(i, null, list);
            titles[i] = ((TextView) row.findViewById(Utils.getIDFromResource(activity, "tv_campaign_item_title", "id")))
                    .getText().toString();
        }
        assertEquals("Stamp week|Winter sale|New menu", String.join("|", titles));

        // Clicking the second row, Winter sale, hides the list and shows that campaign's detail.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(View.GONE, view(activity, "ll_campaign_content").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "inc_campaign_detail_content").getVisibility());
        assertEquals("Winter sale", ((TextView) view(activity, "tv_campaign_detail_title")).getText().toString());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(activity, "ll_campaign_content").getVisibility());
        assertEquals(View.GONE, view(activity, "inc_campaign_detail_content").getVisibility());

        // The reload must end with three rows again and the progress view hidden.
        view(activity, "img_header_reload").performClick();
        waitFor(() -> list.getAdapter().getCount() == 3 && view(activity, "in_progress").getVisibility() == View.GONE);
    }
}
