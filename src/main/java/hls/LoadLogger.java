package hls;

import java.util.Objects;

import valnonix.apps.libcommon.http.HttpRequest;

import logging.Logger2;

public class LoadLogger {
  // Builds the log message without writing it anywhere
  public static void logError(String message, HttpRequest request, PlaylistLoader.LoadError error) {
    request.getUrl();
    Objects.toString(error);
    String log = Logger2.TAG + message;
  }
}
