/*
 * Turns a source string into a local path plus flags that say how to load it, mapping http sources
 * to a file in the app's files directory. isAvailable and isInAppFiles then check whether that
 * local copy exists.
 */
package com.fenvolia.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Classifies a source string by its prefix. The checks run in order, so "file:" wins over anything
 * after it.
 */
public class FileReference{
	private String path;
	private boolean http;
	private File file;
	private boolean other;
	private boolean fileScheme;
	private boolean androidResource;
	private boolean appIcon;
	private boolean contact;
	private Context context;
    public FileReference(Context context, String source) {
        // The web file name is the source's last path segment, so an http source ending in
        // /a/b.png maps to filesDir/b.png.
        this(context, source, getFileName(source));
    }
	public FileReference(Context context, String source, String webFileName) {
		this.context = context;
		// A null source leaves every flag false and both path and file null.
		if (source!=null) {
			if (source.startsWith("file:")) {
				// A file URI without a path leaves path and file null.
				fileScheme = true;
				path = Uri.parse(source).getPath();
				if (path != null)
					file = new File(path);
			} else if (source.startsWith("http")) {
				// This prefix also matches https; a null web file name still builds a path, ending
				// in the text null.
				http = true;
				path = getFilePath(webFileName);
				file = new File(path);
	        } else if (source.startsWith("android.resource")) {
	        	setAndroidResource(true);
	        	path = source;
			} else if (source.startsWith("app-icon")) {
				setAppIcon(true);
				// replace removes every occurrence of app-icon:, not just the leading one.
				path = source.replace("app-icon:","");
			} else if (source.startsWith("content") && source.contains("contact")) {
				// Any content source that contains contact anywhere in its text counts as a
				// contact.
				setContact(true);
				path = source;
			} else {
	        	other = true;
	        	path = source;
	        	file = new File(path);
	        }
		}
	}
	private String getFilePath(String fileName) {
        return joinFilesDir(context,fileName);
	}
    public static String joinFilesDir(Context context, String fileName) {
        return context.getFilesDir() + "/" + fileName;
    }
	
	public static String getFileName(String url) {
		if (url!=null) {
            List<String> urlPathSegments = Uri.parse(url).getPathSegments();
			if (urlPathSegments!=null && urlPathSegments.size()>0)
				return urlPathSegments.get(urlPathSegments.size()-1);
		}
		return null;
	}
	
	public boolean isAvailable() {
		return file!=null && file.exists() || getPath()!=null && getPath().startsWith("content://");
	}

	public boolean isInAppFiles()
	{
		// True only for available references whose path sits under the files directory, such as
		// downloaded http sources.
		return isAvailable() && path.startsWith(context.getFilesDir().toString());
	}

	public boolean isHttp() {
		return http;
	}
	public String getPath() {
		return path;
	}

	public boolean isAndroidResource() {
		return androidResource;
	}

	public void setAndroidResource(boolean androidResource) {
		this.androidResource = androidResource;
	}

	public boolean isAppIcon()
	{
		return appIcon;
	}

	public void setAppIcon(boolean appIcon)
	{
		this.appIcon = appIcon;
	}

	public void setContact(boolean contact) {
		this.contact = contact;
	}
}
