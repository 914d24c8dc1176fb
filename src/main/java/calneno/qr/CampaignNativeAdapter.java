/*
 * Binds the activity's Campaign list to list rows and reuses a recycled row when the ListView
 * offers one. Each getView finds the row's views by resource name and scales them only for a new
 * row. It then sets the title and period, starts the image load through CampaignDetail.showImage,
 * and sets a click listener that hands the campaign to activity.setCampaignDetail.
 */
package calneno.qr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.demoqrcode.CampaignDetail;
import com.example.demoqrcode.CampaignNativeActivity;
import com.example.utils.MultipleScreen;
import com.example.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the native campaign list (layout item_campaign): image, title and period. A tap on a
 * row opens the campaign's detail panel.
 */
public class CampaignNativeAdapter extends BaseAdapter {
    private final CampaignNativeActivity activity;
    /**
     * The list is kept by reference, so changes to it appear once the adapter is notified.
     */
    private final ArrayList<Campaign> campaigns;

    public CampaignNativeAdapter(CampaignNativeActivity activity, ArrayList<Campaign> campaigns) {
        this.activity = activity;
        this.campaigns = campaigns;
    }

    @Override
    public int getCount() {
        return campaigns.size();
    }

    @Override
    public Campaign getItem(int position) {
        return campaigns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(Utils.getIDFromResource(activity, "item_campaign", "layout"), parent, false);
        }
        final Campaign campaign = getItem(position);

        ImageView imgCampaign = (ImageView) view.findViewById(Utils.getIDFromResource(activity, "img_campaign_item", "id"));
        ProgressBar pbCampaign = (ProgressBar) view.findViewById(Utils.getIDFromResource(activity, "pb_campaign_item", "id"));
        TextView tvTitle = (TextView) view.findViewById(Utils.getIDFromResource(activity, "tv_campaign_item_title", "id"));
        TextView tvDate = (TextView) view.findViewById(Utils.getIDFromResource(activity, "tv_campaign_item_date", "id"));
        if (convertView == null) {
            // a new row is scaled once from the 640 px design, like the rest of the screen
            MultipleScreen.reSizeViewPx((View) imgCampaign.getParent());
            MultipleScreen.reSizeViewPx(pbCampaign);
            MultipleScreen.resizeViewAndFont(tvTitle, 28);
            MultipleScreen.resizeViewAndFont(tvDate, 22);
        }

        tvTitle.setText(campaign.title);
        tvDate.setText(campaign.getPeriod());

        // A recycled row gets the placeholder and its new campaign's URL as tag right away, so a
        // late bitmap for its old campaign is dropped.
        CampaignDetail.showImage(activity, imgCampaign, pbCampaign, campaign);

        // The listener is replaced on every bind, so a recycled row opens the campaign it shows
        // now and not an earlier one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setCampaignDetail(campaign);
            }
        });
        return view;
    }
}
