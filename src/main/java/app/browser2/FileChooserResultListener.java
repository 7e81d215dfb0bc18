/*
 * Delivers a WebView file chooser result to the page: FileChooserParams.parseResult turns the
 * activity result code and Intent into URIs, which go to the stored ValueCallback.
 */
package app.browser2;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.intent.ActivityResultLauncher;

public final class FileChooserResultListener
    implements ActivityResultLauncher.ResultCallback
{
    public final ValueCallback callback;


    @Override
    public final void onResult(int resultCode, Intent intent) {
        this.callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
    }


    public FileChooserResultListener(ValueCallback callback) {
        this.callback = callback;
    }
}
