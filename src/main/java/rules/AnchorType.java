package rules;

/**
 * Where a rule's first and last pieces must sit in the URL. The name is what gets serialized.
 */
public enum AnchorType {
	NoAnchoring,
	// |x
	LeftAnchored,
	// x|
	RightAnchored,
	// |x|
	LeftRightAnchored,
	// ||x
	DomainAnchored,
	// ||x|
	DomainRightAnchored
}
