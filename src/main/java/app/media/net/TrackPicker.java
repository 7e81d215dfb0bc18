package app.media.net;

/**
 * The owner of a RepresentationComparator, the screen where the user picks a track; it takes no
 * part in the comparison.
 */
public class TrackPicker {
}
