package com.example.demoqrcode;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.utils.ImageGetTask;
import com.example.utils.Utils;

import calneno.qr.Campaign;

/**
 * Fills the detail panel (inc_campaign_detail_content) of CampaignNativeActivity with one
 * campaign: title, period, content and image.
 */
public class CampaignDetail {

    /**
     * All the work happens in the constructor; the object keeps no state.
     */
    public CampaignDetail(CampaignNativeActivity activity, View view, Campaign campaign) {
        TextView tvTitle = (TextView) view.findViewById(Utils.getIDFromResource(activity, "tv_campaign_detail_title", "id"));
        TextView tvDate = (TextView) view.findViewById(Utils.getIDFromResource(activity, "tv_campaign_detail_date", "id"));
        TextView tvContent = (TextView) view.findViewById(Utils.getIDFromResource(activity, "tv_campaign_detail_content", "id"));
        ImageView imgCampaign = (ImageView) view.findViewById(Utils.getIDFromResource(activity, "img_campaign_detail", "id"));
        ProgressBar pbCampaign = (ProgressBar) view.findViewById(Utils.getIDFromResource(activity, "pb_campaign_detail", "id"));

        tvTitle.setText(campaign.title);
        tvDate.setText(campaign.getPeriod());
        tvContent.setText(campaign.content);

        // The panel is reused for every campaign.
        showImage(activity, imgCampaign, pbCampaign, campaign);
    }

    /**
     * Shows the placeholder until the campaign's image is loaded; ImageGetTask drops the bitmap if
     * the view has been given another campaign (another tag) meanwhile.
     */
    public static void showImage(Activity activity, ImageView image, ProgressBar progress, Campaign campaign) {
        // The placeholder is shown first, so a reused view never shows the previous campaign's
        // image while loading.
        image.setImageResource(Utils.getIDFromResource(activity, "img_campaign_placeholder", "drawable"));
        // The tag is set before the task starts, so the task can compare it when the bitmap
        // arrives.
        image.setTag(campaign.imageUrl);
        // imageUrl is never null (Campaign gives ""), so an empty URL keeps the placeholder with
        // no spinner or download.
        if (campaign.imageUrl.equals("")) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
            new ImageGetTask(image, progress).execute(campaign.imageUrl);
        }
    }
}
