package com.fenvolia.common.view;

import com.fenvolia.common.JsonHelper;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "Example Apps" list with the header shown above it, read from the ads JSON:
 * {"header": "...", "ads": [{"name", "desc", "package", "icon"}, ...]}.
 */
public class AdList extends ArrayList<Ad> {
    private String header;

    private static class AdsJson {
        String header;
        ArrayList<AdJson> ads;
    }

    private static class AdJson {
        String name;
        String desc;
        @SerializedName("package")
        String packageName;
        String icon;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Text that is no ads list (an error page, say) gives an empty list, so the caller keeps the list
     * it has.
     */
    public static AdList fromJson(String json) {
        AdList list = new AdList();
        AdsJson parsed;
        try {
            parsed = JsonHelper.getGson().fromJson(json, AdsJson.class);
        } catch (JsonParseException e) {
            return list;
        }
        if (parsed != null) {
            list.header = parsed.header;
            if (parsed.ads != null)
                for (AdJson ad : parsed.ads)
                    list.add(new Ad(ad.name, ad.desc, ad.packageName, ad.icon));
        }
        return list;
    }
}
