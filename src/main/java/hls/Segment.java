/*
 * Holds one playlist segment: its resolved URL, whether it is the init segment, and its duration
 * in microseconds, -1 when unknown.
 */
package hls;

import java.util.Arrays;

import base.Objects2;

public class Segment {
  public boolean isInit;
  public String url;
  /**
   * Mutable so that buildSegments can add a repeated segment's duration onto it.
   */
  public long durationUs;

  public Segment(boolean isInit, String url, long durationUs) {
    this.isInit = isInit;
    this.url = url;
    this.durationUs = durationUs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || Segment.class != o.getClass()) {
      return false;
    }
    Segment that = (Segment) o;
    return Objects2.equal(Boolean.valueOf(this.isInit), Boolean.valueOf(that.isInit)) && Objects2.equal(this.url, that.url) && Objects2.equal(Long.valueOf(this.durationUs), Long.valueOf(that.durationUs));
  }

  @Override
  public int hashCode() {
    // Hashes the URL only; equal segments always share a URL, so this stays consistent with
    // equals.
    return Arrays.hashCode(new Object[]{this.url});
  }

  @Override
  public String toString() {
    return new StringBuilder("{ isInit: ").append(this.isInit).append(", url: ").append(this.url)
        .append(", durationUs: ").append(this.durationUs).append(" }").toString();
  }
}
