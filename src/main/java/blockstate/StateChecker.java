package blockstate;

/**
 * Whether a blocker is switched on; implementations read the preference on every call.
 */
public interface StateChecker {
	boolean isEnabled();

	boolean isDisabled();
}
