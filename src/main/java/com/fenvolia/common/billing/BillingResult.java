package com.fenvolia.common.billing;

/**
 * The outcome of a billing call: Play's response code (0 is success) with a readable message.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message == null || message.isEmpty() ? BillingHelper.getResponseText(response)
				: message + " (" + BillingHelper.getResponseText(response) + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message;
	}
}
