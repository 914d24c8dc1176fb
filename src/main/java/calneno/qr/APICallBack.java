package calneno.qr;

/**
 * Callbacks of an APIUtils call: uiStart before the request and uiEnd after it, on the UI
 * thread; success or fail in between.
 */
public interface APICallBack {
	void uiStart();

	void uiEnd();

	/**
	 * Only reached with a status below 400; 400 and above go to fail as "HTTP <status>".
	 */
	void success(String response, int statusCode);

	void fail(String message);
}
