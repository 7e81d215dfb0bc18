package rules;

import java.util.Collections;
import java.util.List;

public class RuleConstants {

	// shared by every rule without domains, so it must never be changed
	public static final List<DomainRule> EMPTY = Collections.emptyList();
}
