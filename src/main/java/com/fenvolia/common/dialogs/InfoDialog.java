/*
 * Shows a help page for a screen in a WebView dialog. The page address is built from the app's
 * package name and the target's class name. When online, the page is loaded live, and a background
 * request also stores a copy in shared preferences under the target's class name, with
 * %EXTRA_TEXT% filled in. When offline, the stored copy is shown instead. Links other than the
 * page itself open in an outside viewer.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.NoResultTask;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.HttpRequest;

import java.nio.charset.StandardCharsets;

public class InfoDialog extends Dialog {

	protected Activity activity;
	protected String extraText;
	protected String targetClassName;
	private Object target;

	public InfoDialog(Activity activity) {
		this(activity, "About this Screen");
	}
	
	public InfoDialog(Activity activity, String title) {
		this(activity, title, null, null);
	}

	public InfoDialog(Activity activity, String title, String extraText, Object target) {
		super(activity);
		this.activity = activity;
		// A null target falls back to the activity, so getTargetName has an object to name.
		if (target!=null) this.target = target;
		else this.target = activity;
		// requestWindowFeature must run before setContentView, or Android throws. The icon itself
		// is set in show.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(ResourceIds.Layouts.dialog_info);
		setTitle(title);		
		WebView webViewInfo = (WebView) findViewById(ResourceIds.Ids.webViewInfo);
		// Uses the activity's class even when another target is passed, whereas buildInfoUrl and
		// getInfoId use the target.
		targetClassName = activity.getClass().getName();
		this.extraText = extraText==null?"":extraText;
		View buttonOk = findViewById(ResourceIds.Ids.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.dismissDialog(InfoDialog.this);
			}
		});
		ActivityTracker.trackScreen(activity, "DialogInfo");
	}
	
	public static WebViewClient createLinkHandler(final Context context, final String startUrl) {
		return new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The help page itself loads inside the WebView. Any other URL is handed to an
				// ACTION_VIEW intent, and the WebView stays on the page.
				if (url.equals(startUrl)) return false;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
			    return true;
			  }
			};
	}

	protected String buildInfoUrl(Activity activity) {
		return "https://apps.example/AutoApps/Help/Info/" + activity.getPackageName() + "/"	+ getTargetName() + ".html";
	}
	
	protected String getTargetName() {
		// A Class target and an instance of that class give the same name, so either can be
		// passed.
		if (target instanceof Class) return ((Class<?>)target).getName(); 
		return target.getClass().getName();
	}
	
	protected String getInfoId() {
		return getTargetName();
	}
						
	@Override
	public void show() {
		super.show();
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,ResourceIds.Drawables.action_about);
		WebView webViewInfo = (WebView) findViewById(ResourceIds.Ids.webViewInfo);
		// The stored copy is read before any refresh, so an offline show uses what an earlier
		// online show stored.
		String info = SharedPrefs.getString2(activity, getInfoId());
		final String url = buildInfoUrl(activity);
		webViewInfo.setWebViewClient(createLinkHandler(getContext(), url));
		// When offline, the stored HTML is base64-encoded for loadData so its characters pass
		// through unchanged. With nothing stored, the WebView stays blank.
		if (Util.isOnline(activity)){
			// The live page is shown as served, so the %EXTRA_TEXT% replacement only affects the
			// stored copy.
			webViewInfo.loadUrl(url);
			new NoResultTask(){
				protected void doNoResult(){
					HttpRequest httpRequest = new HttpRequest();
					try {
						// A failed request is only logged, and the stored copy then stays as it
						// was.
						String infoNew = httpRequest.sendGet(url, 5, 3, new HttpRequest.HttpRequestRetryAction() {
							@Override
							public void doAction(int count) {
								
							}
						}).getResult();
						infoNew = infoNew.replace("%EXTRA_TEXT%", InfoDialog.this.extraText);
						SharedPrefs.putString(activity,getInfoId(),infoNew);
					}catch (Exception e) {
						Log.i("INFO","Error retrieving info" + e.toString(), e);
					}
				}
			};
		}else if (info!=null)
			webViewInfo.loadData(Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
		
	}
}
