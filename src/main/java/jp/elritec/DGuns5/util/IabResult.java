package jp.elritec.DGuns5.util;

/**
 * The outcome of an in-app billing call: the billing response code (0 is success) and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The code is kept in the message, e.g. "Setup successful. (response: 0)". Only code 0
		// counts as success.
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IabResult: " + mMessage; }
}
