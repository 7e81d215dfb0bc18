/*
 * Holds a URL with an optional referer and origin, with equality and hashing over all three fields
 * and no setters. Every constructor leads to the three-argument one, which turns a null referer or
 * origin into "". That lets hasReferer and hasOrigin test length without a null check. One
 * constructor builds it from a WebView WebResourceRequest by reading that request's Origin and
 * Referer headers.
 */
package valnonix.apps.libcommon.http;

import android.webkit.WebResourceRequest;

import java.io.Serializable;
import java.util.Arrays;

import base.Objects2;

public class HttpRequest implements Serializable {
    //region Fields

    private static final long serialVersionUID = 1L;
    private String url;
    private String referer;
    private String origin;
    //endregion

    //region Methods

    public HttpRequest() {
        this("", "", "");
    }

    public HttpRequest(String url) {
        this(url, "", "");
    }

    public HttpRequest(String url, String referer) {
        this(url, referer, "");
    }

    public HttpRequest(String url, HttpRequest source) {
        this(url, source.getReferer(), source.getOrigin());
    }

    public HttpRequest(String url, String referer, String origin) {
        // The url is stored as given and may be null, unlike referer and origin.
        this.url = url;
        this.referer = getStringValue(referer);
        this.origin = getStringValue(origin);
    }

    public HttpRequest(WebResourceRequest request) {
        // The headers are looked up by the exact keys "Origin" and "Referer"; a key that is
        // missing becomes "".
        this(request.getUrl().toString(), getReferer(request), getOrigin(request));
    }

    public HttpRequest copy() {
        return new HttpRequest(url, referer, origin);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        HttpRequest request = (HttpRequest)other;
        return Objects2.equal(url, request.url) && Objects2.equal(referer, request.referer) &&
                Objects2.equal(origin, request.origin);
    }

    public String getOrigin() {
        return origin;
    }

    public String getReferer() {
        return referer;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasOrigin() {
        return origin.length() > 0;
    }

    public boolean hasReferer() {
        return referer.length() > 0;
    }

    @Override
    public int hashCode() {
        // The hash covers the same three fields that equals compares, so equal requests hash
        // alike.
        return Arrays.hashCode(new Object[] {
                url, referer, origin
        });
    }

    private static String getOrigin(WebResourceRequest request) {
        return getStringValue(request.getRequestHeaders().get("Origin"));
    }

    private static String getReferer(WebResourceRequest request) {
        return getStringValue(request.getRequestHeaders().get("Referer"));
    }

    private static String getStringValue(String value) {
        return value != null ? value : "";
    }
    //endregion
}
