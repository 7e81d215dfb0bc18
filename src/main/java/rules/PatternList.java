package rules;

import java.util.List;

/**
 * The fingerprint of a blocking rule's pieces, which the engine tests before matching them.
 */
public class PatternList extends FingerPrint {

	public PatternList(List<SearchPattern> patterns) {
		super(patterns);
	}
}
