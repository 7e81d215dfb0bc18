package network;

import valnonix.apps.libcommon.http.HttpClient;

/**
 * The preset client for media and download requests: HttpClient's defaults as they are.
 */
public class DefaultHttpClient extends HttpClient {
}
