/*
 * Supplies a script for pages that reports media addresses to the page's AppJsInterface bridge. It
 * gathers the current source and source-element URLs of the video and audio elements already
 * present, sends each kind as a JSON array, then reports each element's source when it starts
 * playing.
 */
package tracking;

import intercept.ResourceInterceptorChain;

/**
 * Finds the page's video and audio sources and hands them to the bridge: those present now and
 * each one that starts playing later.
 */
public class PageHistoryTracker extends ResourceInterceptorChain.Interceptor {
    /**
     * The script asks the bridge whether this URL was already handled and marks it before
     * scanning, so it runs once per address; the play listener is registered for capture because
     * media events do not bubble.
     */
    public static final String SCRIPT = "(function(){var J=window.AppJsInterface,u=location.href;"
            + "if(!J||J.isMediaInterceptInjectAlreadyDone(u))return;J.onMediaInterceptInjectDone(u);"
            + "function srcs(m){var l=[];if(m.currentSrc)l.push(m.currentSrc);"
            + "m.querySelectorAll('source').forEach(function(s){if(s.src)l.push(s.src);});return l;}"
            + "var v=[],a=[];document.querySelectorAll('video,audio').forEach(function(m){"
            + "(m.tagName=='VIDEO'?v:a).push.apply(m.tagName=='VIDEO'?v:a,srcs(m));});"
            + "if(v.length)J.videosReady(JSON.stringify(v));if(a.length)J.audiosReady(JSON.stringify(a));"
            + "document.addEventListener('play',function(e){var m=e.target;if(!m.currentSrc)return;"
            + "if(m.tagName=='VIDEO')J.videoReady(m.currentSrc);else if(m.tagName=='AUDIO')J.audioReady(m.currentSrc);},true);"
            + "})();";

    @Override
    public String getScript() {
        return SCRIPT;
    }
}
