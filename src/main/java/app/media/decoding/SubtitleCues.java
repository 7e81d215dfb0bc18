/*
 * A Subtitle with a single event at time 0 and a fixed cue list. In mode 0 the cues show from time
 * 0 onward and nothing shows before it; any other mode returns the list for every time and reports
 * no next event.
 */
package app.media.decoding;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

public final class SubtitleCues implements Subtitle
{
	public final int mode;
	public final List<Cue> cues;
	
	public SubtitleCues(final List cues, final int mode) {
		this.mode = mode;
		if (mode != 1) {
			this.cues = cues;
			return;
		}
		this.cues = cues;
	}
	
	@Override
	public long getEventTime(final int n){
		switch (mode) {
			case 0:
				// Index 0 is the only valid event index; any other index makes checkArgument
				// throw.
				Assertions.checkArgument(n == 0);
				return 0L;
		}
		return 0;
	}
	
	@Override
	public List getCues(final long n) {
		switch (mode) {
			case 0:
				if (n >= 0L) {
					return cues;
				}
				return Collections.<Cue>emptyList();
		}
		return cues;
	}
	
	@Override
	public int getNextEventTimeIndex(final long n) {
		switch (mode) {
			case 0:
				int n2;
				// Before time 0 the next event is index 0; from 0 onward there is none, which is
				// shown by -1.
				if (n < 0L) {
					n2 = 0;
				}
				else {
					n2 = -1;
				}
				return n2;
		}
		return -1;
	}
	
	@Override
	public int getEventTimeCount() {
		return 1;
	}
}
