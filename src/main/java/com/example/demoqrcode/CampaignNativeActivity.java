/*
 * Shows a shop's campaign list fetched as JSON and switches between that list and a detail panel
 * for one campaign. onCreate resolves every view by resource name through Utils.getIDFromResource,
 * wires the header and starts the first fetch. callAPI builds the campaign URL and hands
 * apiCallBack to APIUtils.LoadJSON. The callback fills the campaigns list from the response, then
 * sorts it and binds a new CampaignNativeAdapter. The isCallAPI flag is set in callAPI and cleared
 * only in uiEnd, so a second fetch cannot start while one is pending.
 */
package com.example.demoqrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.DLog;
import com.example.utils.MultipleScreen;
import com.example.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import calneno.qr.APICallBack;
import calneno.qr.APIUtils;
import calneno.qr.Campaign;
import calneno.qr.CampaignNativeAdapter;

public class CampaignNativeActivity extends BaseActivity {

    private TextView tvHeaderTitle;
    private ImageView imgHeaderReload;
    private View icContentDetail;
    private View incProgress;
    private LinearLayout llContentMain;
    private ListView lvContent;
    /**
     * Filled from the shop object of a successful response. Because these fields are static, the
     * values outlive this activity and are shared by every instance.
     */
    public static String SHOP_ID_JSON = "";
    public static  String SHOP_NAME_JSON = "";

    CampaignDetail campaignDetail;

    /**
     * success fills this list, and uiEnd sorts and shows it. uiStart empties it, so a reload that
     * passes through uiStart starts from an empty list instead of appending.
     */
    private ArrayList<Campaign> campaigns = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getIDFromResource(this, "activity_campaign_native", "layout"));

        rlHeaderContent = findViewById(Utils.getIDFromResource(this, "rl_header_content", "id"));
        MainActivity.getMainActivity().setHeaderColor(rlHeaderContent);

        incProgress = findViewById(Utils.getIDFromResource(this, "in_progress", "id"));


        int tvHeaderTitleId = Utils.getIDFromResource(this, "tv_header_title", "id");
        int imgHeaderReloadId = Utils.getIDFromResource(this, "img_header_reload", "id");

        tvHeaderTitle = findViewById(tvHeaderTitleId);
        tvHeaderTitle.setText("");

        imgHeaderReload = findViewById(imgHeaderReloadId);

        imgHeaderReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {

                // Reload works only while the list is visible; while a campaign's detail is open,
                // the button does nothing.
                if (llContentMain.getVisibility() == View.VISIBLE)
                    callAPI();
            }
        });

        // Call API for get data
        callAPI();

        lvContent = findViewById(Utils.getIDFromResource(this, "lv_campaign_content", "id"));
        lvContent.setDivider(null);

        new MultipleScreen(this);
        MultipleScreen.resizeAllView(this);

        int llCampaignContentId = Utils.getIDFromResource(this, "ll_campaign_content", "id");
        int shawdownBackgroundId = Utils.getIDFromResource(this, "shawdown_background", "drawable");

        llContentMain = findViewById(llCampaignContentId);
        llContentMain.setBackgroundResource(shawdownBackgroundId);

        int incCampainDetailContentId = Utils.getIDFromResource(this, "inc_campaign_detail_content", "id");
        icContentDetail = findViewById(incCampainDetailContentId);
        icContentDetail.setBackgroundResource(shawdownBackgroundId);
    }

    @Override
    public void onBackPressed() {
        // Back only returns from the detail panel to the list. On the list it does nothing,
        // because super.onBackPressed is not called, so Back never closes the activity.
        if (llContentMain.getVisibility() != View.VISIBLE) {
            setHiddenShowDetail();
        }
    }

    /**
     * Toggles which of the two panels is shown, so two calls restore the previous state.
     */
    public void setHiddenShowDetail() {
        if (llContentMain.getVisibility() == View.VISIBLE) {
            llContentMain.setVisibility(View.GONE);
            icContentDetail.setVisibility(View.VISIBLE);
        } else {
            llContentMain.setVisibility(View.VISIBLE);
            icContentDetail.setVisibility(View.GONE);
        }
    }

    public void setCampaignDetail(Campaign campaign) {
        // Called while the list is visible, this toggles to the detail panel, which CampaignDetail
        // then fills with the chosen campaign.
        setHiddenShowDetail();
        campaignDetail = new CampaignDetail(this, icContentDetail, campaign);
    }

    private boolean isCallAPI = false;

    /**
     * Being synchronized and checking isCallAPI means overlapping calls start at most one load,
     * and the flag stays set until uiEnd runs.
     */
    public synchronized void callAPI() {
        if (isCallAPI)
            return;
        String shopId = Utils.SHOP_ID;
        // Portal builds take the shop id from sWebShopID instead of SHOP_ID. The shop id and mIMEI
        // are passed as the first and second format arguments.
        if (Utils.isPortalApp()) {
            shopId = Utils.sWebShopID;
        }
        String url = String.format(Utils.URL_API_CAMPAIGN, shopId, Utils.mIMEI);
        APIUtils.LoadJSON(this, null, url, apiCallBack);
        isCallAPI = true;
        DLog.e("callAPI", "url: " + url);
    }

    APICallBack apiCallBack = new APICallBack() {
        @Override
        public void uiStart() {
            campaigns.clear();
            incProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public synchronized void uiEnd() {
            // Sorts by Campaign's own natural ordering, then binds a fresh adapter that replaces
            // the previous one.
            Collections.sort(campaigns);
            CampaignNativeAdapter adapter = new CampaignNativeAdapter(CampaignNativeActivity.this, campaigns);
            lvContent.setAdapter(adapter);
            isCallAPI = false;
            incProgress.setVisibility(View.GONE);
            // The header shows the name from this response, or the static value kept from an
            // earlier one if this response had no name.
            tvHeaderTitle.setText(SHOP_NAME_JSON);
        }

        @Override
        public void success(String json, int statusCode) {

            // Any parse error is logged and swallowed. Campaigns added before the failure stay in
            // the list; for example, if entry 3 of 5 is malformed, entries 1 and 2 remain.
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("campaign")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("campaign");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject campaignJSON = jsonArray.getJSONObject(i);

                        Campaign campaign = new Campaign(campaignJSON);
                        campaigns.add(campaign);
                    }
                }

                if (jsonObject.has("shop")) {
                    JSONObject shopJSON = jsonObject.getJSONObject("shop");

                    // Each key is optional, and a missing one leaves the previous static value in
                    // place.
                    if (shopJSON.has("shop_id"))
                        SHOP_ID_JSON = shopJSON.getString("shop_id");

                    if (shopJSON.has("name"))
                        SHOP_NAME_JSON = shopJSON.getString("name");

                }

            } catch (Exception e) {
                DLog.e("APICallBack", e.getMessage());
            }


        }


        @Override
        public void fail(String code) {

        }
    };

}
