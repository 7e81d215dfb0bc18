package session;

import adblock.AdBlockComponents;
import adblock.WhitelistComponents;
import adblock2.RequestBlocker;

/**
 * What the page clients of every tab share: one ad blocker and one miner blocker for the session.
 */
public class SettingsHolder {
    public RequestBlocker blocker = new AdBlockComponents().engine;
    public RequestBlocker minerBlocker = new WhitelistComponents().filter;
}
