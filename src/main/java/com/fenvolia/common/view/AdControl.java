/*
 * Item view for one ad entry in a list: it inflates the ad layout and fills in the name,
 * description and icon of the bound Ad. The icon is loaded asynchronously by Picasso from the ad's
 * icon URL.
 */
package com.fenvolia.common.view;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.items.ItemBinder;
import com.fenvolia.common.views.ItemView;
import com.fenvolia.common.web.ImageManager;

public class AdControl extends ItemView<Ad,AdList,AdControl> implements ItemBinder {
    public AdControl(Activity context, Ad ad, ItemAdapter<AdList, Ad> adapterHost) {
        super(context, ad, adapterHost);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.Layouts.control_ad;
    }
    @Override
    public void bind(Ad ad) {
        TextView desc = (TextView) findViewById(ResourceIds.Ids.textViewDesc);
        ImageView imageViewIcon = (ImageView) findViewById(ResourceIds.Ids.imageViewIcon);
        TextView textViewName = (TextView) findViewById(ResourceIds.Ids.textViewName);
        desc.setText(ad.getDescription());
        ImageManager.getPicasso().load(ad.getIconUrl()).into(imageViewIcon);
        textViewName.setText(ad.getName());
    }
    @Override
    public ImageView getImageView() {
        return (ImageView) findViewById(ResourceIds.Ids.imageViewIcon);
    }
}
