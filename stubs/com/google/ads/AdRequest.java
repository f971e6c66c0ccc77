// Stand-in for the ad service's AdRequest (the real SDK is not served): only stores the testing flag.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
