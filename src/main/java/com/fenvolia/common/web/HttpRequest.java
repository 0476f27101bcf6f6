/*
 * Sends HTTP requests and returns the body as text, mostly wrapped in HttpResult. sendPost and
 * sendGet share one Apache DefaultHttpClient and keep the last HttpPost, HttpGet and response in
 * fields, so abort can cancel the request in flight. Their retrying overloads go through
 * Util.runWithRetries and call a retry action before each repeated attempt. The *New methods and
 * getHttpStream use HttpURLConnection instead. sendGetWebView loads a page in a WebView on the
 * main thread and gets its rendered HTML back through a JavaScript bridge. Concurrent calls on one
 * instance overwrite each other's fields.
 */
package com.fenvolia.common.web;

import android.content.Context;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolia.common.Util;
import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	/**
	 * response, httpPost and httpGet hold the latest request and reply; abort reads the two
	 * request fields.
	 */
	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	DefaultHttpClient httpClient;
	HttpContext localContext;
	/**
	 * Body text of the latest sendPost or sendGet; only sendPost clears it to null before sending.
	 */
	private String ret;
	/**
	 * Registered on the WebView as HtmlViewer; the script run by the static getHtml calls this
	 * getHtml, which completes whichever task is in caller at that moment.
	 */
	private class MyJavaScriptInterface {

	    @JavascriptInterface
	    @SuppressWarnings("unused")
	    public void getHtml(String html) {
	        // called from the page's JavaScript with the loaded HTML
	        caller.setResult(html);
	    }
	}
	/**
	 * Task to complete with the page HTML; sendGetWebView sets it on the main thread before
	 * loading a page or asking for its HTML again.
	 */
	CallbackFutureTask.TimedCallbackTask.CallbackTask caller;
	/**
	 * Kept after the first load, so the second attempt in sendGetWebView can ask the same page for
	 * its HTML.
	 */
	WebView webView;
	public HttpRequest() {
		this(false);
	}
	public HttpRequest(boolean byPassSSL){
		// Both timeouts are 10000 ms: ten seconds to connect and ten seconds of socket inactivity.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		SchemeRegistry schemeRegistry = null;
		localContext = new BasicHttpContext();
		this.httpClient=httpClient;
	    // With byPassSSL, https on port 443 is registered with the stock SSLSocketFactory under a
	    // SingleClientConnManager; the new client reuses the same params, so the timeouts still
	    // apply.
	    if (byPassSSL){
		    schemeRegistry = new SchemeRegistry();
		    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		    SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), schemeRegistry);
		    this.httpClient = new DefaultHttpClient(mgr, httpClient.getParams());
	    }
	    else
	    	this.httpClient = httpClient;
	}
	/**
	 * Runs script in the page that wraps the html element's innerHTML in <html> tags and passes it
	 * to HtmlViewer.getHtml; the text arrives later through MyJavaScriptInterface, not as a return
	 * value.
	 */
	private static void getHtml(WebView webView){
	    webView.loadUrl(
	        "javascript:window.HtmlViewer.getHtml('<html>'+" +
	           "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
	}			
	/**
	 * Empties the client's cookie store, so later requests send none of the earlier cookies.
	 */
	public void clearCookies() {
		httpClient.getCookieStore().clear();
	}

	/**
	 * Aborts whichever of the latest HttpPost and HttpGet exist, possibly both, since each field
	 * keeps its last request; errors are printed, not thrown.
	 */
	public void abort() {
		try {
			if (this.httpClient != null) {
				System.out.println("Abort.");
				if (httpPost != null)
					httpPost.abort();
				if (httpGet != null)
					httpGet.abort();
			}
		} catch (Exception e) {
			System.out.println("Foursquare Intents" + e);
		}
	}
	/**
	 * Called only for attempt numbers above 0, before the request is repeated, with that attempt
	 * number.
	 */
	public static interface HttpRequestRetryAction{
		void doAction(int retryAttemptCount);
	}
	/**
	 * Same as the file-taking overload with the file set to null.
	 */
	public HttpResult sendPost(String url, List<NameValuePair>nameValuePairs, String textData,String contentTypeHeader, int retries,final int secondsTimeout,final HttpRequestRetryAction actionForRetries) throws Exception {
		return sendPost(url, nameValuePairs, textData, null, contentTypeHeader, retries, secondsTimeout, actionForRetries);
	}
	
	/**
	 * secondsTimeout is turned into milliseconds for Util.runWithRetries, e.g. 15 becomes 15000; a
	 * null string from it gives null instead of an HttpResult.
	 */
	public HttpResult sendPost(final String url, final List<NameValuePair>nameValuePairs, final String textData, final File file, final String contentTypeHeader, int retries,final int secondsTimeout,final HttpRequestRetryAction actionForRetries) throws Exception {
		String result = Util.runWithRetries(new ThrowingFunction<Integer, String>() {
			@Override
			public String call(Integer attempt) throws Exception {
				if (attempt>0)
					actionForRetries.doAction(attempt);
				return sendPost(url, nameValuePairs, textData, file, contentTypeHeader);
			}
		}, retries,secondsTimeout*1000);
		return result==null?null:new HttpResult(result);
	}
	
	public String sendPost(String url, List<NameValuePair> requestParams, String payload,File file,String contentTypeHeader, NameValuePair... headerValues) throws ParseException, IOException {
	    // Cleared first, so a null response returns null rather than the previous body.
	    ret=null;
	    // Set on the shared client params, so the RFC 2109 cookie policy also applies to every
	    // later request made with this client.
	    httpClient.getParams().setParameter("http.protocol.cookie-policy",
	    CookiePolicy.RFC_2109);
	    httpPost = new HttpPost(url);
	    response=null;
	    httpPost.setHeader( "User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/535.1 (KHTML, like Gecko) Chrome/13.0.782.215 Safari/535.1" );	
	    httpPost.setHeader( "Accept", "application/json,text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5" );	
	    // A file adds a Content-Disposition naming it, e.g. attachment; filename="a.jpg", and asks
	    // for a gzip reply.
	    if (file!=null){
		    httpPost.setHeader( "Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		    httpPost.setHeader( "accept-encoding", "gzip");
	    }
	    // Without contentTypeHeader, the body is declared form-encoded.
	    if (contentTypeHeader!=null)
	    	httpPost.setHeader("Content-Type", contentTypeHeader);    		
	    else
	    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
	    	    	
	    // Extra headers come last, so setHeader lets them replace the User-Agent, Accept or
	    // Content-Type set above.
	    if (headerValues!=null)
	    	for (NameValuePair headerValue:headerValues){
	    		httpPost.setHeader(headerValue.getName(),headerValue.getValue());
	    	}
	    HttpEntity requestParamsFinal=null;
	    try {
	    	// Body precedence is payload, then requestParams, then file, then an empty string;
	    	// e.g. with both a payload and a file, only the payload text is sent, though the
	    	// Content-Disposition header still names the file.
	    	requestParamsFinal=payload!=null?new StringEntity(payload,"UTF-8"):requestParams!=null?new UrlEncodedFormEntity(requestParams, HTTP.UTF_8):file!=null?new FileEntity(file, contentTypeHeader):new StringEntity("", "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			
		}	    
	    httpPost.setEntity(requestParamsFinal);
	    response = httpClient.execute(httpPost,localContext);
	    if(response != null) {
	        // The body is decoded with the entity's own charset or, when the reply names none,
	        // ISO-8859-1.
	        ret = EntityUtils.toString(response.getEntity());
	    }
        return ret;
	}
	
	/**
	 * Retrying GET with query parameters; a result whose text is null becomes null, so callers get
	 * null rather than a failed HttpResult.
	 */
	public HttpResult sendGet(final String url, final List<NameValuePair> data, int retries,final int secondsTimeout,final HttpRequestRetryAction actionForRetries) throws Exception {
		HttpResult result = Util.runWithRetries(new ThrowingFunction<Integer, HttpResult>() {
			@Override
			public HttpResult call(Integer attempt) throws Exception {
				if (attempt>0)
					actionForRetries.doAction(attempt);
				return sendGet(url, data);
			}
		}, retries,secondsTimeout*1000);
		return result==null || result.getResult()==null?null:result;
	}
	
	/**
	 * Same as above without extra parameters; each attempt goes through sendGet(url).
	 */
	public HttpResult sendGet(final String url, int retries,final int secondsTimeout,final HttpRequestRetryAction actionForRetries) throws Exception {
		HttpResult result = Util.runWithRetries(new ThrowingFunction<Integer, HttpResult>() {
			@Override
			public HttpResult call(Integer attempt) throws Exception {
				if (attempt>0)
					actionForRetries.doAction(attempt);
				return sendGet(url);
			}			
		}, retries,secondsTimeout*1000);
		return result==null || result.getResult()==null?null:result;
	}
	/**
	 * Single attempt with null params, so only the fixed v parameter is appended.
	 */
	public HttpResult sendGet(String url) throws ParseException, IOException {
		return sendGet(url, null);
	}
	

	/**
	 * Applies Util.configureConnection and reads the whole body; the connection is disconnected
	 * even when reading throws. An error status makes getInputStream throw IOException instead of
	 * returning a result.
	 */
	public HttpResult sendGetNew(String url) throws IOException { 
        URL urlObj = new URL(url);
        InputStream inputStream=null;
        HttpURLConnection c = (HttpURLConnection)urlObj.openConnection();
        Util.configureConnection(urlObj, c);
        c.setRequestMethod("GET");
        try {
          inputStream=c.getInputStream();
          return new HttpResult(readStream(inputStream));
        } finally {
          c.disconnect();
        }      
	}
	
	/**
	 * Accepts any method the connection allows, e.g. "DELETE", with headers set as request
	 * properties; unlike sendGetNew, it does not apply Util.configureConnection.
	 */
	public String sendNew(String url, String httpRequestMethod,Header...headers ) throws IOException {		
        HttpURLConnection con=getHttpURLConnection(url, httpRequestMethod, headers);
        try {
          return readStream(con.getInputStream());
        } finally {
          con.disconnect();
        }      		
	}
	
	private HttpURLConnection getHttpURLConnection(String url,String httpRequestMethod, Header... headers) throws IOException{
        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection)urlObj.openConnection();
        con.setRequestMethod(httpRequestMethod);
        // headers is a varargs array, so a call with no headers just skips the loop.
        for (Header header:headers){
        	con.setRequestProperty(header.first,header.second);
        }
        return con;
		
	}
	
	public OutputStream getOutputStream(String url, String httpRequestMethod, Header... headers) throws IOException {		
        HttpURLConnection con=getHttpURLConnection(url, httpRequestMethod, headers);
        // The connection stays open for the caller's upload: each write is sent as it is made, and
        // closing the stream ends the request.
        con.setDoOutput(true);
        // A chunk length of 0 selects the platform's default chunk size.
        con.setChunkedStreamingMode(0);
        return con.getOutputStream();
	}	

	/**
	 * Waits up to timeout for the page HTML through CallbackFutureTask.getNoExceptionsStatic. The
	 * WebView is created and driven on the main thread, and onPageFinished then triggers getHtml.
	 * A null from this wait leads to a second wait that asks the loaded WebView again. A second
	 * null gives an HttpResult with null text, which isSuccess reports as false.
	 */
	public HttpResult sendGetWebView(final Context context,final String urlString,int timeout) throws IOException {
		String result=CallbackFutureTask.getNoExceptionsStatic(timeout, new Callback<CallbackFutureTask.TimedCallbackTask.CallbackTask>() {
			@Override
			public void run(final CallbackFutureTask.TimedCallbackTask.CallbackTask caller) {
				new MainThreadRunner().runOnMainThread(new Runnable(){
					@Override
					public void run() {
						// caller is set before the page loads, so the bridge completes this wait's
						// task.
						HttpRequest.this.caller = caller;
						webView = new WebView(context);		
					    // The name HtmlViewer must match window.HtmlViewer in the script that
					    // getHtml runs.
					    webView.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlViewer");
					    WebSettings settings = webView.getSettings();
					    settings.setJavaScriptEnabled(true);
					    settings.setDomStorageEnabled(true);
					    webView.setWebViewClient(new WebViewClient() {					        
					        @Override
					        public void onPageFinished(WebView view, String url) {
									super.onPageFinished(view, url);
									getHtml(view);							
								}
					    });
					    webView.loadUrl(urlString);						
					}
					
				});
				
			}
		});
		// The retry does not reload the page; it only re-reads the HTML of the WebView created by
		// the first attempt.
		if (result==null)
			result=CallbackFutureTask.getNoExceptionsStatic(timeout, new Callback<CallbackFutureTask.TimedCallbackTask.CallbackTask>() {
	
				@Override
				public void run(final CallbackFutureTask.TimedCallbackTask.CallbackTask retryCaller) {
					new MainThreadRunner().runOnMainThread(new Runnable(){
	
						@Override
						public void run() {
							// Replaces caller, so HTML arriving from now on completes the retry's
							// task rather than the first one.
							HttpRequest.this.caller = retryCaller;
						    getHtml(HttpRequest.this.webView);							
						}						
					});
					
				}
			});
		return new HttpResult(result);		
	}
	
	/**
	 * Reads at most 4096 chars per call until end of stream, decoding with InputStreamReader's
	 * default charset, then closes the stream; a 10000-char body takes at least three reads.
	 */
	private String readStream(InputStream inputStream) throws IOException {
          BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
          StringBuffer buf= new StringBuffer();
          char[] next = new char[4096];
          int count;
          while((count=in.read(next))!=-1) {
            buf.append(next, 0, count);
          }
          inputStream.close();
          return buf.toString();
	}
	
	/**
	 * Parse and I/O failures become an HttpResult with null text, which isSuccess reports as
	 * false; unchecked exceptions still propagate.
	 */
	public HttpResult sendGetNoExceptions(String url) {
		try {
			return sendGet(url);
		} catch (ParseException e) {
		} catch (IOException e) {
		}
		return new HttpResult(null);
	}		
	
	public HttpResult sendGet(String url, List<NameValuePair> requestParams, NameValuePair... headerValues) throws ParseException, IOException {
		// A copy, so the caller's list (or a retry's) gets no added parameter.
		requestParams = requestParams==null ? new ArrayList<NameValuePair>() : new ArrayList<NameValuePair>(requestParams);
		// The fixed v parameter always goes after the caller's parameters.
		requestParams.add(new BasicNameValuePair("v","20140704"));
		String getURL=requestParams!=null?url+(url.contains("?")?"&":"?")+URLEncodedUtils.format(requestParams, "UTF-8"):url;
	    httpGet = new HttpGet(getURL);
	    
	    if (headerValues!=null)
	    	for (NameValuePair headerValue:headerValues){
	    		httpGet.setHeader(headerValue.getName(),headerValue.getValue());
	    	}						
	    
	    // Unlike sendPost, this runs without localContext, and the body falls back to UTF-8 when
	    // the reply names no charset.
	    response = httpClient.execute(httpGet);
	    if(response != null) {
	        ret = EntityUtils.toString(response.getEntity(),"UTF-8");
	    }
	    HttpResult result = new HttpResult(ret);
	    // retries is set to 0 here; the retrying overloads never update it.
	    result.setRetries(0);
        return result;
	}
	

	public static class Headers extends ArrayList<Header>{}
	/**
	 * first is the header name and second its value, as getHttpURLConnection reads them.
	 */
	public static class Header extends Pair<String, String>{
		public Header(String first, String second) {
			super(first, second);
		}
		
	}

	/**
	 * Follows redirects and returns the body stream only for a 200 reply; any other code gives
	 * null. The connection stays open for the caller to read. A URL that opens no HTTP connection,
	 * such as file:, is refused, and any failure while connecting becomes IOException "Error
	 * connecting".
	 */
	public InputStream getHttpStream(String urlString) throws IOException {
	    InputStream in = null;
	    int response = -1;
	          
	    URL url = new URL(urlString); 
	    URLConnection conn = url.openConnection();
	    Util.configureConnection(url, conn);
	         
	    if (!(conn instanceof HttpURLConnection)) 
	        throw new IOException("Not an HTTP connection");
	    
	    try{
	        HttpURLConnection httpConn = (HttpURLConnection) conn;
	        httpConn.setAllowUserInteraction(false);
	        httpConn.setInstanceFollowRedirects(true);
	        httpConn.setRequestMethod("GET");
	        httpConn.connect(); 
	        response = httpConn.getResponseCode();                 
	        if (response == HttpURLConnection.HTTP_OK) {
	            in = httpConn.getInputStream();                                 
	        }                     
	    }
	    catch (Exception ex)
	    {
	        throw new IOException("Error connecting");            
	    }
	    return in;     
	}

}
