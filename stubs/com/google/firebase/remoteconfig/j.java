// Stand-in for Firebase Remote Config under its obfuscated names (a cloud service that cannot
// be had here): it serves the values of the defaults xml; a fetch completes with nothing new.
package com.google.firebase.remoteconfig;

/** Settings. */
public class j {
    private final boolean developerMode;

    private j(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Developer mode on. */
    public boolean c() {
        return developerMode;
    }

    /** Settings builder. */
    public static class b_2 {
        private boolean developerMode;

        public b_2() {
        }

        /** Sets developer mode. */
        public b_2 a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        /** Builds the settings. */
        public j a() {
            return new j(developerMode);
        }
    }
}
