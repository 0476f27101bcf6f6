/*
 * Holds the outcome of a request: either the response text, or an error message with an Intent and
 * an optional preference id. The one-string constructor sets success from whether the text is
 * non-null. The error constructors always mark failure and leave result null. Setters change
 * fields independently, so success is not recomputed when result changes.
 */
package com.fenvolia.common.web;

import android.content.Intent;

public class HttpResult {
	private boolean success;
	private String errorMessage;
	private Intent errorIntent;
	private String result;
	private int resultCode;
	/**
	 * Starts at 0; HttpRequest.sendGet also sets it to 0 explicitly.
	 */
	private int retries=0;
	private Integer errorPreference = null;
	public static int RESULT_CODE_AUTH = 31231;
	
	public void setRetries(int retries) {
		this.retries = retries;
	}
	public HttpResult(String result) {
		super();
		
		this.result = result;
		this.success = result!=null;
	}
	public HttpResult(String errorMessage,Intent errorIntent, Integer errorPreference) {
		super();
		this.result=null;
		this.errorMessage = errorMessage;
		this.errorIntent = errorIntent;
		this.errorPreference = errorPreference;
		this.success = false;
	}
	/**
	 * Supplies an empty Intent rather than null, so getErrorIntent returns an Intent for this
	 * constructor.
	 */
	public HttpResult(String errorMessage,Integer errorPreference) {
		this(errorMessage, new Intent(), errorPreference);
	}	
	/**
	 * No preference is given, so errorPreference stays null.
	 */
	public HttpResult(String errorMessage,Intent errorIntent) {
		this(errorMessage, errorIntent, null);
	}

	public void setResult(String result) {
		this.result = result;
	}
	public String getResult() {
		return result;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorIntent(Intent errorIntent) {
		this.errorIntent = errorIntent;
	}
	public Intent getErrorIntent() {
		return errorIntent;
	}
	public void setErrorPreference(Integer errorPreference) {
		this.errorPreference = errorPreference;
	}
	public Integer getErrorPreference() {
		return errorPreference;
	}
	public int getRetries() {
		return retries;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
