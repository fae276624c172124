/*
 * OPPO ad SDK stand-in: the members of OPPO's ad SDK that the plug-in calls, answering on the main
 * looper. Not OPPO's code.
 */
package com.heytap.msp.mobad.api;

public class InitParams {

    public final boolean debug;

    private InitParams(boolean debug) {
        this.debug = debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitParams build() {
            return new InitParams(debug);
        }
    }
}
