/*
 * A Picasso request handler that claims "file" URIs and returns an open stream on the file at the
 * URI's path, reported as loaded from disk.
 */
package com.fenvolia.common.dialogs.picker;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Lets Picasso read a "file://" image straight from its path.
 */
public class FileRequestHandler extends RequestHandler {
    public FileRequestHandler(Context context) {
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "file".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // A missing or unreadable file makes FileInputStream throw FileNotFoundException here,
        // which fails the load.
        return new Result(new FileInputStream(request.uri.getPath()), Picasso.LoadedFrom.DISK);
    }
}
