/*
 * A Picasso request handler for the "app-icon" scheme. It claims those URIs and passes the
 * scheme-specific part, a package name, to ImageManager.getAppIcon to get the bitmap.
 */
package com.fenvolia.common.dialogs.picker;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load an app's icon from "app-icon:PACKAGE".
 */
public class AppIconRequestHandler extends RequestHandler {
    private final Context context;

    public AppIconRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "app-icon".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap icon = ImageManager.getAppIcon(context, request.uri.getSchemeSpecificPart());
        // A missing icon becomes an IOException, which Picasso treats as a failed load rather than
        // an empty result.
        if (icon == null) throw new IOException("No app " + request.uri.getSchemeSpecificPart());
        return new Result(icon, Picasso.LoadedFrom.DISK);
    }
}
