/*
 * Loads images into Android views and callbacks from several kinds of source, caches network
 * images as files, and offers static bitmap helpers. getImage sorts a source with FileReference
 * into one of four cases: an http URL, an android resource URI, an installed app's icon, or a
 * local file or URI handled by a lazily built Picasso. The getCacheImage family turns a URL into a
 * file path: a file that already exists is returned at once, and otherwise DownloadImageTask runs
 * DownloadFromUrl in the background. The shared urlsDownloaded map makes later requests for the
 * same URL wait on that one download. Cache hits call back on the calling thread, and downloads
 * call back from onPostExecute. The remaining helpers convert, resize, invert, tint, crop, average
 * and Base64-encode bitmaps.
 */
package com.fenvolia.common.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.DisplayUtils;
import com.fenvolia.common.FileReference;
import com.fenvolia.common.FileUtils;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.NoResultTask;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.items.ItemBinder;
import com.fenvolia.common.items.ListItem;
import com.fenvolia.common.dialogs.picker.AppIconRequestHandler;
import com.fenvolia.common.dialogs.picker.FileRequestHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class ImageManager {

	/**
	 * File name in app storage that DownloadImageInMemoryTask overwrites with each new URL it
	 * downloads. That task reuses the file when the same URL is asked for again.
	 */
	private static final String LASTIMAGE = "lastimage";
	/**
	 * URLs whose non-forced download is under way, each with the callbacks of the later
	 * getCacheImage calls that wait for it. This stops repeated getCacheImage calls from launching
	 * duplicate downloads. An entry is removed when a download of its URL ends, and its callbacks
	 * get that download's result.
	 */
	private static HashMap<String, ArrayList<Callback<String>>> urlsDownloaded = new HashMap<String, ArrayList<Callback<String>>>();
	/**
	 * Built once on first use by getPicasso and shared by every Picasso load in this class.
	 */
	private static Picasso picasso;

	/**
	 * When the path arrives, the decoded file is shown in the image view of the item's current
	 * view holder. If the item is no longer bound to a holder, or the holder has no image view,
	 * the result is dropped.
	 */
	public static void getCacheImage(Context context, final String url, String fileName, final ListItem item) {
		getCacheImage(context, url, fileName, new Callback<String>() {
			@Override
			public void run(String result) {
				ItemBinder viewHolder = item.getViewHolder();
				if (viewHolder != null) {
					ImageView image = viewHolder.getImageView();
					if (image != null)
						image.setImageBitmap(BitmapFactory.decodeFile(result));
				}
			}
		});
	}

	/**
	 * The dimensions value is used for both sides of the square code, and the text goes into the
	 * query as given.
	 */
	public static String getQRCodeUrl(String text, int dimensions) {
		return "https://chart.googleapis.com/chart?chs=" + dimensions + "&cht=qr&chl=" + text;
	}
	
	public static void getCacheQRCode(Context context, String data, int dimensions, String fileName, ImageView view) {
		getCacheImage(context, getQRCodeUrl(data, dimensions), fileName, view);
	}
	
	public static void getCacheImage(Context context, String url, String fileName, ImageView view) {
		getCacheImage(context, url, fileName, view, false);
	}

	/**
	 * Inverting is done by wrapping invert(Drawable) as the drawable action, so it applies a
	 * colour filter to the decoded drawable rather than to the pixels.
	 */
	public static void getCacheImage(Context context, String url, String fileName, ImageView view, boolean inverted) {
		getCacheImage(context, url, fileName, view, inverted? new ThrowingFunction<Drawable, Drawable>() {
			@Override
			public Drawable call(Drawable input) throws Exception {
				return invert(input);
			}
		} : null);
	}

	/**
	 * A null path leaves the view unchanged. When an action is given, the bitmap is wrapped in a
	 * BitmapDrawable, passed through the action, and the action's result is set on the view. An
	 * exception from the action goes to Util.handleException, and the view is not updated.
	 */
	public static void getCacheImage(final Context context, String url, String fileName, final ImageView imageView, final ThrowingFunction<Drawable, Drawable> actionToApplyOnDrawable) {
		ImageManager.getCacheImage(context, url, fileName, new Callback<String>() {
			@Override
			public void run(String path) {
				if (path != null) {
					Bitmap myBitmap = BitmapFactory.decodeFile(path);
					if (actionToApplyOnDrawable != null) {
						Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), myBitmap);
						try {
							bitmapDrawable = actionToApplyOnDrawable.call(bitmapDrawable);
							imageView.setImageDrawable(bitmapDrawable);
						} catch (Exception e) {
							Util.handleException(context, e);
						}
					} else
						imageView.setImageBitmap(myBitmap);
				}
			}
		});
	}
	
	public static byte[] getBitmapBytes(Bitmap bitmap) {
		return getBitmapBytes(bitmap,new BitmapBytesArgs());
	}
	
	/**
	 * Compresses the bitmap with the format and quality from args; without args these default to
	 * PNG at quality 100. A null bitmap gives null rather than an empty array.
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap,BitmapBytesArgs args) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(args.getCompressFormat(), args.getQuality(), stream);
		return stream.toByteArray();
	}

	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		return drawableToBitmap(drawable, null, null);
	}
	
	/**
	 * Requested sizes apply only to drawables that are not BitmapDrawables, because for those the
	 * held bitmap is returned as is, unscaled and not copied. For others, a missing or
	 * non-positive size becomes 1; for example, a drawable with intrinsic size -1 and no w or h
	 * becomes a 1x1 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, Integer w, Integer h) {

		Bitmap bitmap = null;

		if (drawable == null)  // Don't do anything without a proper drawable
			return null;
		
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap(); // Return the contained bitmap immediately
		}

		int width = drawable.getIntrinsicWidth();
		width = w == null ? width : w;
		width = width > 0 ? width : 1; // Single color bitmap will be created of 1x1 pixel

		int height = drawable.getIntrinsicHeight();
		height = h == null ? height : h;
		height = height > 0 ? height : 1;
		
		bitmap = createBitmap(width, height);

		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the canvas, or the drawable draws at whatever bounds it had before.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	private static Bitmap createBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Changes the passed drawable itself, so every user of that drawable instance sees the filter,
	 * and returns the same instance.
	 */
	public static Drawable invert(Drawable d) {

		final Paint invertPaint = new Paint();
		Paint paint = new Paint();
		// These color offsets are required to create an invert filter.
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				new float[] { -1, 0, 0, 0, 255,
							  0, -1, 0, 0, 255,
							  0, 0, -1, 0, 255,
							  0, 0, 0, 1, 00	});
		// Each colour row computes 255 minus the channel, for example red 40 becomes 215, while
		// the alpha row copies alpha unchanged.
		d.setColorFilter(filter);
		return d;
	}

	/**
	 * Covers the red, green and blue bytes of an ARGB int but not the alpha byte.
	 */
	private static final int RGB_MASK = 0x00FFFFFF;

	/**
	 * Works on a mutable ARGB_8888 copy, so the original bitmap is left untouched.
	 */
	public static Bitmap invert(Bitmap original) {
		// Create mutable Bitmap to invert, argument true makes it mutable
		Bitmap inversion = original.copy(Bitmap.Config.ARGB_8888, true);

		// Get info about Bitmap
		int width = inversion.getWidth();
		int height = inversion.getHeight();
		int pixels = width * height;

		// Get original pixels
		int[] pixel = new int[pixels];
		inversion.getPixels(pixel, 0, width, 0, 0, width, height);

		// Modify pixels
		for (int i = 0; i < pixels; i++)
			pixel[i] ^= RGB_MASK;

		// XOR with RGB_MASK turns each colour byte v into 255 minus v. For example, 0xFF102030
		// becomes 0xFFEFDFCF, and alpha 0xFF stays the same.
		inversion.setPixels(pixel, 0, width, 0, 0, width, height);

		// Return inverted Bitmap
		return inversion;
	}

	public static Bitmap getImage(Context context, String url) {
		return getImage(context, url, null, null);
	}

	/**
	 * PorterDuff SRC_IN keeps each source pixel's alpha and replaces its colour with the given
	 * one, giving a one-colour silhouette in a new bitmap. A null bitmap or a null colour returns
	 * the input unchanged.
	 */
	public static Bitmap tintImage(Bitmap bitmap, Integer color) {
		if (bitmap == null || color == null)
			return bitmap;
		Paint p = new Paint();
		ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		p.setColorFilter(filter);
		Bitmap retBitmap = createBitmap(bitmap.getWidth(), bitmap.getHeight());

		Canvas canvas = new Canvas(retBitmap);
		canvas.drawBitmap(bitmap, 0, 0, p);
		return retBitmap;
	}

	public static Bitmap getImage(Context context, String url, Integer w, Integer h) {
		return getImage(context, url, w, h, null);

	}

	/**
	 * Blocks until ImageGetterTask's result is ready. A null URL gives null without starting the
	 * task, and a missing timeout becomes 60000 milliseconds.
	 */
	public static Bitmap getImage(Context context, String url, Integer w, Integer h, Integer timeOutMillis) {
		if (url == null)
			return null;

		if (timeOutMillis == null)
			timeOutMillis = 60000;
		ImageGetterTask.ImageGetterArguments imageGetterArguments = new ImageGetterTask.ImageGetterArguments();
		imageGetterArguments.context = context;
		imageGetterArguments.url = url;
		imageGetterArguments.width = w;
		imageGetterArguments.height = h;
		imageGetterArguments.setTimeOutMillis(timeOutMillis);
		ImageGetterTask imageGetterTask = new ImageGetterTask(new ImageGetterTask.ImageGetter(imageGetterArguments));
		return imageGetterTask.getNoExceptions();
	}

	public static void getImage(final Context context, String url, final ImageView imageView) {
		getImage(context, url, new Callback<Bitmap>() {
			@Override
			public void run(Bitmap result) {
				imageView.setImageBitmap(result);
			}
		});
	}

	public static void getImage(final Context context, String url, final Callback<Bitmap> callback) {
		getImage(context, url, callback, null, null);
	}

	/**
	 * How the callback is reached depends on the source. For http URLs it runs later from the
	 * in-memory download task. Resource and app-icon sources call it synchronously, with null on
	 * any exception. Other sources call it synchronously off the main thread, or later from a
	 * NoResultTask on the main thread. A null URL calls back null at once.
	 */
	public static void getImage(final Context context, final String url, final Callback<Bitmap> callback, final Integer w, final Integer h) {
		if (url != null) {

			FileReference fileReference = new FileReference(context, url);

			if (fileReference.isHttp())
				new DownloadImageInMemoryTask(context, callback, w, h).execute(url);
			else if (fileReference.isAndroidResource()) {
				try {
					Bitmap image = getAndroidResourceBitmap(context, url, w, h);
					callback.run(image);
				} catch (Exception e) {
					callback.run(null);
				}

			} else if (fileReference.isAppIcon()) {
				try {
					Bitmap image = getAppIcon(context, fileReference.getPath(), w, h);
					callback.run(image);
				} catch (Exception e) {
					callback.run(null);
				}
			} else {
				try {
					final String fullUrl = url.startsWith("/") ? "file://" + url : url;
					// Picasso can't load synchronously on the main thread, so load in the background there
					if (Util.isMainThread())
						new NoResultTask() {
							
							@Override
							protected void doNoResult() {
								try {
									final Bitmap bitmap = getPicasso().load(fullUrl).get();
									new MainThreadRunner().runOnMainThread(new Runnable() {
										
										@Override
										public void run() {
											// The decoded bitmap is resized on the main thread,
											// and only when both w and h are given.
											callback.run(resize(bitmap, w, h));
										}
									});
								} catch (Exception e) {
									callback.run(null);
								}
							}
						};
					else
					{
						Bitmap bitmap;
						// URIs containing a fragment are opened through FileUtils.openUriStream
						// and decoded directly instead of through Picasso. try-with-resources
						// closes that stream.
						if (fullUrl.contains("#"))
							try (InputStream uriStream = FileUtils.openUriStream(context, Uri.parse(fullUrl))) {
								bitmap = BitmapFactory.decodeStream(uriStream);
							}
						else
							bitmap = getPicasso().load(Uri.parse(fullUrl)).get();
						callback.run(resize(bitmap, w, h));
					}
					
				} catch (Exception e) {
					callback.run(null);
				}
			}
		} else
			callback.run(null);
	}

	public static Bitmap getAndroidResourceBitmap(Context context, String url) throws PackageManager.NameNotFoundException {
		return getAndroidResourceBitmap(context, url, null, null);
	}

	public static Bitmap getAndroidResourceBitmap(Context context, String url, Integer w, Integer h) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		return getAndroidResourceBitmap(packageManager, url, w, h);
	}

	public static Bitmap getAndroidResourceBitmap(PackageManager packageManager, String url, Integer w, Integer h) throws PackageManager.NameNotFoundException {
		Uri uri = Uri.parse(url);
		String packageName = uri.getAuthority();
		String resourceName = uri.getLastPathSegment();
		Resources resources = packageManager.getResourcesForApplication(packageName);
		int resourceId = resources.getIdentifier(resourceName, "drawable", packageName);
		Drawable resourceDrawable = resources.getDrawable(resourceId);
		Bitmap bitmap = drawableToBitmap(resourceDrawable);
		return w == null || h == null ? bitmap : resize(bitmap, w, h);
	}

	public static Bitmap getAppIcon(Context context, String appPackage) {
		return getAppIcon(context, appPackage, null, null);
	}

	public static Bitmap getAppIcon(Context context, String appPackage, Integer w, Integer h) {
		PackageManager packageManager = context.getPackageManager();
		return getAppIcon(packageManager, appPackage, w, h);
	}

	/**
	 * An unknown package gives null instead of throwing. The icon is read as a BitmapDrawable and
	 * copied as an immutable bitmap with the same config, so the caller does not get the bitmap
	 * held by the drawable.
	 */
	public static Bitmap getAppIcon(PackageManager packageManager, String appPackage, Integer w, Integer h) {
		Drawable icon;
		try {
			icon = packageManager.getApplicationIcon(appPackage);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
		bitmap = bitmap.copy(bitmap.getConfig(), false);
		return w == null || h == null ? bitmap : resize(bitmap, w, h);
	}

	private static Drawable resize(Context context, Drawable drawable, int w, int h) {
		Bitmap bitmap = resize(drawableToBitmap(drawable), w, h);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Goes drawable to bitmap, then resize, then a new BitmapDrawable built with the application's
	 * resources.
	 */
	public static BitmapDrawable resize(Drawable drawable, int w, int h) {
		Bitmap bitmapOrg = drawableToBitmap(drawable);

		Bitmap resizedBitmap = resize(bitmapOrg, w, h);
		return bitmapToDrawable(resizedBitmap);

	}

	public static BitmapDrawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(CommonApplication.getInstance().getResources(), bitmap);
	}

	/**
	 * Keeps the image's aspect ratio and fixes one requested side. For a landscape target it keeps
	 * the height; otherwise it keeps the width. For example, target 200x100 with a 400x400 image
	 * gives 100x100, and target 100x200 with a 300x150 image gives 100x50. The other side follows
	 * the image, so target 200x100 with a 400x100 image gives 400x100.
	 */
	public static Bitmap resize(Bitmap bitmapOrg, Integer w, Integer h) {
		// Null sizes return the input before the null check, so a null input comes back as null
		// here too.
		if (w == null || h == null)
			return bitmapOrg;
		if (bitmapOrg == null || bitmapOrg.isRecycled())
			return null;

		int width = w;
		int height = h;

		// Returns the same instance, not a copy, when sizes match or a requested side is not
		// positive.
		if (width == bitmapOrg.getWidth() && height == bitmapOrg.getHeight())
			return bitmapOrg; // No need to create a resized bitmap

		if (height <= 0 || width <= 0)
			return bitmapOrg;

		// the aspect ratio of the view we need to place the image in
		float viewSizeRatio = (float) width / (float) height;
		// the aspect ratio of the image to put in the view
		float imageSize = (float) bitmapOrg.getWidth() / (float) bitmapOrg.getHeight();

		if (viewSizeRatio > 1) // landscape target
			width = (int) ((float) height * imageSize);
		else
			// square or portrait target
			height = (int) ((float) width / imageSize);

		// creating the new bitmap, with the final width and height
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, width, height, true);
		return resizedBitmap;
	}

	public static void getCacheImage(Context context, String url, String fileName, Callback<String> callback) {
		getCacheImage(context, url, fileName, callback, false);
	}

	/**
	 * Collects the arguments into CacheImageBitmapGetterTask and blocks for its result.
	 */
	public static Bitmap getCacheImageBitmap(Context context, String url, String fileName, boolean forceDownload, Integer width, Integer height) {
		CacheImageBitmapGetterTask.ImageGetterArguments arguments = new CacheImageBitmapGetterTask.ImageGetterArguments();
		arguments.context = context;
		arguments.url = url;
		arguments.fileName = fileName;
		arguments.forceDownload = forceDownload;
		arguments.width = width;
		arguments.height = height;
		CacheImageBitmapGetterTask.ImageGetter imageGetter = new CacheImageBitmapGetterTask.ImageGetter(arguments);
		CacheImageBitmapGetterTask cacheImageBitmapGetterTask = new CacheImageBitmapGetterTask(imageGetter);
		return cacheImageBitmapGetterTask.getNoExceptions();
	}

	/**
	 * Gets the cached file path through getCacheImage, then decodes it: sampled to width by height
	 * when both are given, in full otherwise. A null path reaches the callback as null.
	 */
	public static void getCacheImageBitmap(final Context context, String url, String fileName, final Callback<Bitmap> callback, boolean forceDownload, final Integer width,
			final Integer height) {

		getCacheImage(context, url, fileName, new Callback<String>() {

			@Override
			public void run(String resultFileFullPath) {
				if (resultFileFullPath != null) {
					Bitmap bitmap = getBitmapFromPath(context, resultFileFullPath, width, height);
					callback.run(bitmap);
				} else
					callback.run(null);
			}

		}, forceDownload);

	}

	public static Uri getCacheImageContent(Context context, String url, String fileName) {

		ImageContentGetterTask.ImageGetterArguments argsImageGetter = new ImageContentGetterTask.ImageGetterArguments();
		argsImageGetter.context = context;
		argsImageGetter.url = url;
		argsImageGetter.fileName = fileName;
		return new ImageContentGetterTask(new ImageContentGetterTask.ImageGetter(argsImageGetter)).getNoExceptions();
	}

	/**
	 * Once the cached file exists, it is copied into the app's private files under fileName unless
	 * FileReference reports it is already there. The callback then gets the content URI that
	 * ContentProviderImageManager gives for that name. A missing file or any I/O error gives null.
	 */
	public static void getCacheImageContent(final Context context, String url, final String fileName, final Callback<Uri> callback) {
		getCacheImage(context, url, fileName, new Callback<String>() {

			@Override
			public void run(String resultFileFullPath) {
				File tempFile = resultFileFullPath != null ? new File(resultFileFullPath) : null;
				if (tempFile != null && tempFile.exists())
					try {
						FileReference fileReference = new FileReference(context, resultFileFullPath, fileName);
						if (!fileReference.isInAppFiles()) {
							FileOutputStream resultFileStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
							FileInputStream inputStream = new FileInputStream(resultFileFullPath);
							try {
								copyLarge(inputStream, resultFileStream);
							} finally {
								inputStream.close();
								resultFileStream.close();
							}
						}
						Uri fileUri = ContentProviderImageManager.GetContentUri(context, fileName, false);
						callback.run(fileUri);
					} catch (FileNotFoundException e2) {
						callback.run(null);
					} catch (IOException e) {
						callback.run(null);
					}
				else
					callback.run(null);
			}
		}, false);
	}

	/**
	 * Copies in 4096-byte blocks until read returns -1 and returns the byte total. Neither stream
	 * is closed here.
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[4096];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Picks the smaller of the rounded height and width ratios, or 1 when the image already fits.
	 * For example, 4000x3000 with a 1000x1000 request gives ratios 4 and 3, so the sample size is
	 * 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(Context context, String imagePath, int reqWidth, int reqHeight) {

		if (imagePath == null)
			return null;

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		boolean isContentUri = imagePath.startsWith("content://");
		if (isContentUri)
			try (InputStream boundsStream = context.getContentResolver().openInputStream(Uri.parse(imagePath))) {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} catch (IOException e) {
				return null;
			}
		else
			BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		if (isContentUri) {
			try (InputStream bitmapStream = context.getContentResolver().openInputStream(Uri.parse(imagePath))) {
				bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);

			} catch (IOException e) {
				return null;
			}
		} else
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		bitmap = resize(bitmap, reqWidth, reqHeight);
		return bitmap;
	}

	/**
	 * A null path from FileReference returns without calling the callback. An available file with
	 * no forced download calls back synchronously with its path. Otherwise the URL either starts a
	 * DownloadImageTask or waits in urlsDownloaded for the download already running.
	 */
	public static void getCacheImage(final Context context, String url, String fileName, final Callback<String> callback, boolean forceDownload) {
		FileReference fileReference = new FileReference(context, url, fileName);
		boolean isNetwork = fileReference.isHttp();
		String fileFullPath = fileReference.getPath();
		if (fileFullPath == null)
			return;
		// Forcing bypasses an existing file only for http references. Any other reference that is
		// available is served from the cache even when forceDownload is true.
		boolean forceDownloadHere = isNetwork && forceDownload;
		if (fileReference.isAvailable() && !forceDownloadHere)
			callback.run(fileFullPath);
		else synchronized (urlsDownloaded) {
			// A forced call always starts its own download and does not register the URL. Its
			// completion still removes an entry that a concurrent non-forced download registered,
			// and runs that entry's waiting callbacks with the forced result.
			if (!urlsDownloaded.containsKey(url) || forceDownload) {
				if (!forceDownload)
					urlsDownloaded.put(url, new ArrayList<Callback<String>>());
				new DownloadImageTask(context, fileName, callback).execute(url);
			} else
				urlsDownloaded.get(url).add(callback);
		}
	}

	/**
	 * Only builds the path in the app files directory and does not check that the file exists.
	 */
	public static String getCachedImage(Context context, String fileName) {
		return FileReference.joinFilesDir(context, fileName);
	}

	/**
	 * Returns false both when the file is missing and when File.delete fails.
	 */
	public static boolean deleteCachedImage(Context context, String fileName) {
		File file = new File(FileReference.joinFilesDir(context, fileName));
		if (file.exists())
			return file.delete();
		return false;
	}

	/**
	 * Returns the connection's open stream, or null after an IOException, and the caller must
	 * close a stream it receives.
	 */
	public static InputStream DownloadFromUrl(String imageURL) {

		InputStream inputStream = null;
		try {

			URL url = new URL(imageURL);
			URLConnection urlConnection = url.openConnection();	
			Util.prepareConnection(url,urlConnection);
			inputStream = urlConnection.getInputStream();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	@SuppressLint("WorldReadableFiles")
	public static String DownloadFromUrl(Context context, String imageURL, String fileName) { // this is the downloader method

		String fullPath = null;

		try {

			URL url = new URL(imageURL);
			URLConnection urlConnection = url.openConnection();	
			Util.prepareConnection(url,urlConnection);
			urlConnection.setDoOutput(false);
			InputStream inputStream = urlConnection.getInputStream();

			BufferedInputStream bufferreader = new BufferedInputStream(inputStream);

			// read the whole response into memory
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			// Each byte is appended one at a time, and the BufferedInputStream keeps these
			// single-byte reads from hitting the connection each time.
			int current = 0;
			try {
				while ((current = bufferreader.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				inputStream.close();
			}
			// With a null fileName the response is read but not stored, and the method returns
			// null.
			if (fileName != null) {
				FileOutputStream resultFileStream;
				// A name containing a slash is treated as a filesystem path, and its missing
				// parent directories are created. Any other name is written as a private file in
				// app storage.
				if (fileName.contains("/")) {
					File file = new File(fileName);
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					resultFileStream = new FileOutputStream(fileName);
				} else
					resultFileStream = context.openFileOutput(fileName,
							Context.MODE_PRIVATE);
				try {
					resultFileStream.write(baf.toByteArray());
				} finally {
					resultFileStream.close();
				}
				// The returned path comes from FileReference.joinFilesDir for both kinds of
				// fileName.
				fullPath = FileReference.joinFilesDir(context, fileName);

			}

		} catch (IOException e) {
			// fullPath stays null. DownloadImageTask forgets the URL when the download ends, so a
			// later getCacheImage retries it.
		}

		return fullPath;
	}

	/**
	 * Averages each channel over all pixels, with alpha fixed at 255 unless the bitmap has alpha.
	 * For example, pixels 0xFF0000FF and 0xFF000001 average to blue (255+1)/2 = 128, giving
	 * 0xFF000080. A null bitmap gives 0.
	 */
	public static int getDominantColor(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		int R = 0;
		int G = 0;
		int B = 0;
		int A;
		int width, height;
		boolean isApha = bitmap.hasAlpha();
		int pixelCount = bitmap.getWidth() * bitmap.getHeight();
		int[] pixels = new int[pixelCount];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int c;

		height = bitmap.getHeight();
		width = bitmap.getWidth();

		// iteratively sum the R, G & B components of all pixels
		// in separate variables
		int color;
		int alpha = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				color = pixels[x + y * width];

				// Shifts and masks pull out the red, green and blue bytes. The unsigned shift on
				// alpha keeps the top byte positive.
				R += (color >> 16) & 0xFF;
				G += (color >> 8) & 0xFF;
				B += color & 0xFF;
				if (isApha)
					alpha += color >>> 24;
			}
		}

		// average each of the RGB values
		R /= pixelCount;
		G /= pixelCount;
		B /= pixelCount;
		A = 255;
		if (isApha) {
			alpha /= pixelCount;
			A = alpha;
		}
		c = Color.argb(A, R, G, B);
		return c;
	}

	public static String getBase64FromBitmap(Bitmap original,int maxWidth,int maxHeight,int jpegQuality)
	{
		return getBase64FromBitmap(original,maxWidth,maxHeight,jpegQuality,null, Bitmap.CompressFormat.JPEG);
	}
	
	/**
	 * Resizes into maxWidth by maxHeight using the aspect rules of resize. When a colour is given,
	 * transparent areas are flattened onto it, which matters for JPEG because it has no alpha. The
	 * result is compressed and Base64-encoded with NO_WRAP, so the string has no line breaks.
	 */
	public static String getBase64FromBitmap(Bitmap originalParam,int maxWidth,int maxHeight,int jpegQuality,Integer transparencyColor,Bitmap.CompressFormat format)
	{
		Bitmap originalResized = resize(originalParam, maxWidth, maxHeight);
		if (originalResized==null)
			return null;
		Bitmap original;
		if (transparencyColor != null) {
			original = fillTransparency(originalResized, transparencyColor);
			originalResized.recycle();
		}
		else
		{
			original = originalResized;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		original.compress(format, jpegQuality, baos);								
		byte[] bArray = baos.toByteArray();
		return Base64.encodeToString(bArray, Base64.NO_WRAP);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static boolean hasTransparency(Bitmap bitmap) {
		if (bitmap == null)
			return false;
		Bitmap filled = fillTransparency(bitmap, Color.CYAN);
		boolean transparency=!filled.sameAs(bitmap);
		filled.recycle();
		return transparency;
	}

	/**
	 * The new ARGB_8888 bitmap is filled with the colour first, then the original is drawn over
	 * it, so transparent pixels show the colour.
	 */
	private static Bitmap fillTransparency(Bitmap original, Integer color) {
		if (original==null)
			return null;
		Bitmap transparencyFilled = createBitmap(original.getWidth(), original.getHeight());
		transparencyFilled.eraseColor(color);
		new Canvas(transparencyFilled).drawBitmap(original, 0, 0, null);
		return transparencyFilled;
	}

	/**
	 * Crops the centred square whose side is the shorter edge. For example, 300x200 gives a
	 * 200x200 crop starting at x 50, y 0. The input is recycled whenever the crop is a new bitmap.
	 * On an exception the input bitmap is returned.
	 */
	public static Bitmap makeCircle(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		try {
			Bitmap output;

			int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());

			int targetWidth = edge;
			int targetHeight = targetWidth;
			Bitmap targetBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
			if (targetBitmap != bitmap)
				bitmap.recycle();
			output = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());

			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();
			float halfWidth = targetBitmap.getWidth() / 2f;
			float halfHeight = targetBitmap.getHeight() / 2f;

			float radius = Math.max(targetBitmap.getWidth(), targetBitmap.getHeight()) / 2f;

			// The shader paints the cropped square, and drawing a circle of radius edge/2 at its
			// centre leaves the corners transparent.
			paint.setShader(new BitmapShader(targetBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			canvas.drawCircle(halfWidth, halfHeight, radius, paint);
			targetBitmap.recycle();

			return output;
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}

	}

	/**
	 * Flag 0 is Base64.DEFAULT. Null, empty, or bytes that do not decode as an image give null.
	 */
	public static Bitmap getBitmapFromBase64(String base64) {
		if (base64 == null || Util.isEmpty(base64))
			return null;
        byte[] decodedByte = Base64.decode(base64, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length); 
        return bitmap;
	}

	public static Bitmap getBitmapFromPath(Context context, String path, Integer width, Integer height) {
		if (path==null)
			return null;
		return width == null || height == null ? BitmapFactory.decodeFile(path.replace("file://", "")) : ImageManager.decodeSampledBitmapFromFile(context, path, width, height);
	}

	/**
	 * Runs DownloadFromUrl off the main thread for getCacheImage, then calls back on the main
	 * thread. The callback that started the download and all callbacks that waited in
	 * urlsDownloaded get the same path, or null.
	 */
	private static class DownloadImageTask extends AsyncTask<String, Void, String> {

		/**
		 * Holds the file name passed by getCacheImage until doInBackground replaces it with the
		 * downloaded path.
		 */
		private String fullPath;
		private String imageURL;
		private Callback<String> callback;
		private Context context;

		public DownloadImageTask(Context context, String fullPath, Callback<String> callback) {
			this.callback = callback;
			this.fullPath = fullPath;
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			imageURL = params[0];
			return fullPath = DownloadFromUrl(context, imageURL, fullPath);
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<Callback<String>> waiting;
			// The waiting list is taken and removed under the lock, and the callbacks run after it
			// is released.
			synchronized (urlsDownloaded) {
				waiting = urlsDownloaded.remove(imageURL);
			}
			callback.run(result);
			if (waiting != null)
				for (Callback<String> later : waiting)
					later.run(result);
		}
	}


	/**
	 * Downloads an http image into the LASTIMAGE file, then decodes it in the background for
	 * getImage. It calls back on the main thread.
	 */
	private static class DownloadImageInMemoryTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Shared by all instances: a repeat request for the same URL decodes the stored file
		 * without going to the network again.
		 */
		private static String lastUrl=null;
		private Callback<Bitmap> callback;
		private Context context;
		private Integer width;
		private Integer height;

		public DownloadImageInMemoryTask(Context context, Callback<Bitmap> callback, Integer width, Integer height) {
			this.callback = callback;
			this.context = context;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imageURL = params[0];
			final String existingBitmapPath;
			if (!imageURL.equals(lastUrl))
			{
				existingBitmapPath = DownloadFromUrl(context, imageURL, LASTIMAGE);
				// A failed download leaves LASTIMAGE with the previous URL's image.
				lastUrl=existingBitmapPath != null ? imageURL : null;
			}
			else
			{
				existingBitmapPath=FileReference.joinFilesDir(context, LASTIMAGE);
			}
			// Both sizes present give a sampled, resized decode; otherwise the whole file is
			// decoded. A null path gives null.
			return getBitmapFromPath(context, existingBitmapPath, width, height);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			callback.run(result);
		}
	}

	/**
	 * The application context and the two extra request handlers let Picasso load requests it does
	 * not support on its own.
	 */
	public static Picasso getPicasso()
	{
		if (picasso==null)
		{
			CommonApplication context = CommonApplication.getInstance();
			picasso = new Picasso
					.Builder(context)
					.addRequestHandler(new FileRequestHandler(context))
					.addRequestHandler(new AppIconRequestHandler(context))
					.build();
		}
		return picasso;
	}
	/**
	 * Draws big at full size on a square canvas as wide as big, then scales small to size/factor
	 * and places it in the bottom-right corner. For example, size 96 and factor 3 put a 32x32 icon
	 * at (64, 64).
	 */
	public static Bitmap drawSmallIconOnBigIcon(Bitmap big,Bitmap small,int factor)
	{
		int size = big.getWidth();
		Bitmap bitmap = createBitmap(size, size);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(big,0, 0, null);
		Bitmap smallScaled = Bitmap.createScaledBitmap(small, size/factor, size/factor, false);
		canvas.drawBitmap(smallScaled,size-size/factor, size-size/factor, null);
		return bitmap;

	}
	
	public static Bitmap getDrawableResourceBitmap(String resourceName,int w,int h)
	{
		Bitmap drawableResourceBitmap = getDrawableResourceBitmap(resourceName);
		return resize(drawableResourceBitmap, w, h);
	}
	
	public static Bitmap getDrawableResourceBitmap(String resourceName)
	{
		int id = getDrawableResourceId(resourceName); 
		return BitmapFactory.decodeResource(CommonApplication.getInstance().getResources(),id);
	}

	/**
	 * Looks the name up among the application's own drawables, and getIdentifier gives 0 when
	 * there is none.
	 */
	public static int getDrawableResourceId(String resourceName) {
		CommonApplication instance = CommonApplication.getInstance();
		return instance.getResources().getIdentifier(resourceName, "drawable", instance.getPackageName());
	}
	/**
	 * The default size is the layout width, which is negative for match_parent or wrap_content.
	 */
	public static void setImageOnView(ImageView view, Bitmap bitmap, String url) {
		setImageOnView(view, bitmap, url, view.getLayoutParams().width);
	}
	
	public static void setImageOnView(ImageView view, Bitmap bitmap, String url,int size) {
		setImageOnView(view, bitmap, url, size,false);
	}
		
	/**
	 * A missing bitmap for an android resource URI is loaded at size by size first. If the bitmap
	 * is still missing, an empty URL hides the view, and any other URL is loaded by Picasso with
	 * the launcher icon as placeholder. An existing bitmap is set directly.
	 */
	public static void setImageOnView(ImageView view, Bitmap bitmap, String url,int size,boolean circular) {
		if (bitmap == null && (new FileReference(CommonApplication.getInstance(), url)).isAndroidResource())
			try {
				bitmap = getAndroidResourceBitmap(CommonApplication.getInstance(), url, size, size);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		if (bitmap == null) {
			if (Util.isEmpty(url))
				view.setVisibility(View.GONE);
			else {
				final String fullUrl = url.startsWith("/") ? "file://" + url : url;
				RequestCreator creator = getPicasso().load(fullUrl);
				// A match_parent or wrap_content width gives a negative size: the image keeps its own.
				if (size > 0)
					creator.resize(size,0);
				// Picasso uses the key "circle" to cache circular results apart from plain ones
				// for the same request.
				Transformation transform = new Transformation() {
					
					@Override
					public Bitmap transform(Bitmap arg) {
						return makeCircle(arg);
					}
					
					@Override
					public String key() {
						return "circle";
					}
				};
				(circular ? creator.transform(transform) : creator).placeholder(ResourceIds.Drawables.ic_launcher).into(view);
			}
				
		} else
			view.setImageBitmap(bitmap);
	}
	
	/**
	 * Draws the text, parsed as HTML, centred in a 24dp square on the optional background colour.
	 * Text size defaults to 16sp, and text colour defaults to white. The canvas is moved down by
	 * half the measured text height before drawing. Empty text gives null, and Color.parseColor
	 * throws on a colour string it cannot read.
	 */
	public static Bitmap getTextIconBitmap(Context context,String shortText,String textSize,String textColorString,String backgroundColorString)
	{
		if (Util.isEmpty(shortText))
			return null;
		Integer dimension = DisplayUtils.dipToPixels(context,24);
		Bitmap b = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		if (Util.isNotEmpty(backgroundColorString)) {
			c.drawColor(Color.parseColor(backgroundColorString));
		}
		TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		Integer textSizeInt = DisplayUtils.spToPixels(context, Util.parseInt(textSize,16));
		tp.setTextSize(textSizeInt);
		Integer textColor;
		if (Util.isEmpty(textColorString))
			textColor=Color.WHITE;
		else
			textColor=Color.parseColor(textColorString);
		tp.setColor(textColor);  
		
		Rect bounds = new Rect();
		tp.getTextBounds(shortText, 0, shortText.length(), bounds);
		StaticLayout sl = new StaticLayout(Html.fromHtml(shortText), tp, dimension, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		c.translate(0, bounds.height()/2);
		sl.draw(c);
		return b;
	}

	/**
	 * Compression settings for getBitmapBytes, PNG at quality 100 by default. Setters return this
	 * so calls can be chained.
	 */
	public static class BitmapBytesArgs {

		private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
		private int quality = 100;

		public Bitmap.CompressFormat getCompressFormat() {
			return compressFormat;
		}

		public BitmapBytesArgs setCompressFormat(Bitmap.CompressFormat compressFormat) {
			this.compressFormat = compressFormat;
			return this;
		}

		public int getQuality() {
			return quality;
		}

		public BitmapBytesArgs setQuality(int quality) {
			this.quality = quality;
			return this;
		}
	}
}
