/*
 * A mutable holder for one string, null until assigned.
 */
package app.media.net;

public class TextHolder {
    public String text;
}
