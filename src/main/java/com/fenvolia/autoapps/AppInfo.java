/*
 * Describes one app by package name, optional lite package and display name, with short JSON keys
 * set through Gson's SerializedName; the transient fields are lazily filled caches that Gson
 * skips. A Context must be set, either through setContext or the Context constructor, before any
 * lookup, because the install checks, resource loading and launch-intent building all go through
 * getContext(). getPackageName decides between the full and the lite package, and that choice
 * drives resource lookup, equality, hashing and the launch intent. A nested Picasso transformation
 * renders bitmaps in grayscale.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.fenvolia.common.PlayStoreIntents;
import com.fenvolia.common.ResourceIds;
import com.squareup.picasso.Transformation;

public class AppInfo {
	@SerializedName("p")
	private String packageName;
	@SerializedName("l")
	private String litePackage;
	@SerializedName("n")
	private String name;

	/**
	 * These caches start null and are filled on first use. The Boolean flags use null to mean "not
	 * yet checked". Nothing resets them, so an install or removal after the first check goes
	 * unnoticed by the same instance.
	 */
	private transient String launchActivityClass;
	private transient Context context;
	private transient Drawable icon = null;
    private transient Boolean installed = null;
	private transient Resources resources = null;
	private transient PackageInfo packageInfo = null;
	private transient Boolean liteInstalled = null;

    public AppInfo() {
    }

    /**
     * Describes the running app itself, taking its name and launch activity class from this app's
     * own string resources.
     */
    public AppInfo(Context context) {
        setContext(context);
        String name = getContext().getString(ResourceIds.Strings.app_name);
        String packageName = getContext().getPackageName();
		String launchActivityClass = getContext().getString(ResourceIds.Strings.launch_activity_class);
		setPackageName(packageName).setName(name).setLaunchActivityClass(launchActivityClass);
    }

	/**
	 * Two entries are equal when their resolved package names match, which is the same value
	 * hashCode uses.
	 */
	@Override
	public boolean equals(Object o) {
		return ((AppInfo)o).getPackageName().equals(getPackageName());
	}

	public String getLaunchActivityClass() {
		// An empty or missing class is read from the target package's own launch_activity_class
		// string. Any failure is printed and leaves the field unchanged, so the result can still
		// be null or empty.
		if ("".equals(launchActivityClass) || launchActivityClass == null) {
			try {
				launchActivityClass = getResources().getString(getResourceId( "launch_activity_class", "string"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return launchActivityClass;
	}

	public AppInfo setLaunchActivityClass(String launchActivityClass) {
		this.launchActivityClass = launchActivityClass;
		return this;
	}

	/**
	 * Returns null when no launch class is known, which makes getLaunchIntent fall back to the
	 * PackageManager's default launch intent.
	 */
	public ComponentName getComponentName() {
		String className = getLaunchActivityClass();
		if (className == null || "".equals(className))
			return null;
		return new ComponentName(getPackageName(), className);
	}
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Intent getLaunchIntent() {
		String packageName = getPackageName();
		Intent intent;
		// When neither package is installed, the intent opens the store page for the resolved
		// package, which is the lite package whenever one is set.
		if (!isAnyInstalled()) {
			intent = PlayStoreIntents.forPackage(packageName);
		} else {
			if (getComponentName() != null) {
				intent = new Intent();
				intent.setComponent(getComponentName());
			} else
				intent = createLaunchIntent();
		}


        return intent;
    }

    public String getName() {
        // Uses the same lazy fallback as the launch class, reading app_name from the target
        // package's resources.
        if ("".equals(name) || name == null) {
            try {
                name = getResources().getString(getResourceId("app_name", "string"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    public AppInfo setName(String name) {
        this.name = name;
        return this;
    }

    // Falls back to the lite package when one is set and the full app isn't installed
    public String getPackageName() {
		// Example: with packageName a and litePackage b, an installed a gives a; otherwise b is
		// returned whether or not b is installed; with no lite package, a is returned.
		if (getLitePackage() == null)
			return packageName;
		if (isInstalled())
			return packageName;
		if (isLiteInstalled())
			return litePackage;
		return litePackage;
    }

    public AppInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

	private String getLitePackage() {
		return litePackage;
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launcher activity.
	 */
	private Intent createLaunchIntent() {
		return getContext().getPackageManager().getLaunchIntentForPackage(
				getPackageName());
	}

	/**
	 * Looks the name up inside the resolved package. getIdentifier yields 0 when nothing matches,
	 * and getString then throws, which the getters catch.
	 */
	private int getResourceId(String resourceName, String resourceType)
			throws NameNotFoundException {
		return getResources().getIdentifier(resourceName, resourceType,
				getPackageName());
	}

    /**
     * Loaded once, for whichever package getPackageName resolves on the first call. Throws
     * NameNotFoundException when that package is not installed.
     */
    public Resources getResources() throws NameNotFoundException {
        if (resources == null) {
            String packageName = getPackageName();
            PackageManager packageManager = getContext().getPackageManager();
            resources = packageManager
                    .getResourcesForApplication(packageName);
        }
        return resources;
    }

	@Override
	public int hashCode() {
		return getPackageName().hashCode();
	}

	private static GrayscaleTransformation grayscaleTransform = new GrayscaleTransformation() ;


	/**
	 * Picasso uses the fixed key string to cache the transformed images.
	 */
	private static class GrayscaleTransformation implements Transformation {
		public GrayscaleTransformation() {
		}

		@Override
		public String key() {
			return "grayscaleTransformation()";
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int height = source.getHeight();
			int width = source.getWidth();

			Bitmap toReturn = Bitmap.createBitmap(width, height,
					source.getConfig());
			Canvas canvas = new Canvas(toReturn);
			Paint paint = new Paint();
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));

			canvas.drawBitmap(source, 0, 0, paint);
			source.recycle();
			return toReturn;
		}
	}

    public boolean isAnyInstalled() {
        return isInstalled() || isLiteInstalled();
    }

    /**
     * Reads the packageName field directly rather than getPackageName, so it does not recurse
     * through the lite fallback. A NameNotFoundException means not installed.
     */
    public boolean isInstalled() {
        if (installed == null) {
            PackageManager pm = getContext().getPackageManager();
            boolean userFound = true;
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (NameNotFoundException e1) {
                userFound = false;
            }
            installed = userFound;
        }
        return installed;
    }

	public boolean isLiteInstalled() {
		// A null lite package counts as not installed without a PackageManager query.
		if (liteInstalled == null) {
			String litePackage = this.litePackage;
			boolean userFound = true;
			if (litePackage != null) {
				PackageManager pm = getContext().getPackageManager();
				try {
					pm.getPackageInfo(litePackage, PackageManager.GET_ACTIVITIES);
				} catch (NameNotFoundException e1) {
					userFound = false;
				}
			} else {
				userFound = false;
			}
			liteInstalled = userFound;
		}
		return liteInstalled;
	}

	@Override
	public String toString() {
		// Goes through getName, so it can trigger a resource lookup on first use.
		return getName();
	}
}
