package hls;

/**
 * One HLS track. kind: 1 audio, 2 video, 3 subtitles, 4 closed captions, 0 unknown. muxed is true
 * when the stream carries audio together with the video. -1 and "und" mean unknown.
 */
public class Track {
  public TrackFormat format;
  public int kind;
  public boolean muxed;
  public String language;
  public int width;
  public int height;
  public int frameRate;
  public String audioGroup;
  public String videoGroup;
  public String subtitlesGroup;
  public String closedCaptionsGroup;

  public Track(TrackFormat format, int kind, boolean muxed, String language, int width, int height, int frameRate, String audioGroup, String videoGroup, String subtitlesGroup, String closedCaptionsGroup) {
    this.format = format;
    this.kind = kind;
    this.muxed = muxed;
    this.language = language;
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.audioGroup = audioGroup;
    this.videoGroup = videoGroup;
    this.subtitlesGroup = subtitlesGroup;
    this.closedCaptionsGroup = closedCaptionsGroup;
  }

  public boolean isAudio() {
    return kind == 1;
  }

  public boolean isVideo() {
    return kind == 2;
  }
}
