package hls;

import java.util.Arrays;

import base.Objects2;

/**
 * What tells two HLS tracks apart; PlaylistMapper drops a track whose format is already listed.
 * A bandwidth of -1 means unknown.
 */
public class TrackFormat {
  public int bandwidth;
  public String name;
  public String groupId;
  public String codecs;
  public String url;

  public TrackFormat(int bandwidth, String name, String groupId, String codecs, String url) {
    this.bandwidth = bandwidth;
    this.name = name;
    this.groupId = groupId;
    this.codecs = codecs;
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || TrackFormat.class != o.getClass()) {
      return false;
    }
    TrackFormat that = (TrackFormat) o;
    return bandwidth == that.bandwidth && Objects2.equal(name, that.name) && Objects2.equal(groupId, that.groupId) && Objects2.equal(codecs, that.codecs) && Objects2.equal(url, that.url);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{bandwidth, name, groupId, codecs, url});
  }
}
