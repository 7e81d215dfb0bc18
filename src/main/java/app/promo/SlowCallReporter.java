package app.promo;

import logging.Logger2;

public final class SlowCallReporter {

    // A DAO took 100 ms or more to build: its table is large or the disk is slow.
    public static void report() {
        Logger2.log("SlowCallReporter", "slow DAO creation");
    }

    private SlowCallReporter() {
    }
}
