package config;

/**
 * Passed to the blocker, which only checks that it is there before parsing a URL itself.
 */
public class BlockerConfig {

	public BlockerConfig(int kind) {
	}
}
