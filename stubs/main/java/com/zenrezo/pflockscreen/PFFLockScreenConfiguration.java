// Stand-in for the PFLockScreen library (com.zenrezo.pflockscreen), which no registry serves:
// what the PIN screen shows and whether it creates a code or checks one.
package com.zenrezo.pflockscreen;

import android.content.Context;

public class PFFLockScreenConfiguration {
    public static final int MODE_CREATE = 0;
    public static final int MODE_AUTH = 1;

    /** Digits in a code: checking (AUTH) or offering it (CREATE) starts once this many are typed. */
    public static final int CODE_LENGTH = 4;

    private final String title;
    private final int mode;
    private final boolean clearCodeOnError;
    private final String nextButton;

    private PFFLockScreenConfiguration(Builder builder) {
        this.title = builder.title;
        this.mode = builder.mode;
        this.clearCodeOnError = builder.clearCodeOnError;
        this.nextButton = builder.nextButton;
    }

    public String getTitle() {
        return title;
    }

    public int getMode() {
        return mode;
    }

    public boolean isClearCodeOnError() {
        return clearCodeOnError;
    }

    /** Text of the button that hands over a created code; null hands it over as soon as it is complete. */
    public String getNextButton() {
        return nextButton;
    }

    public static class Builder {
        private String title = "";
        private int mode = MODE_AUTH;
        private boolean clearCodeOnError = false;
        private String nextButton;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setClearCodeOnError(boolean clearCodeOnError) {
            this.clearCodeOnError = clearCodeOnError;
            return this;
        }

        public Builder setNextButton(String nextButton) {
            this.nextButton = nextButton;
            return this;
        }

        public PFFLockScreenConfiguration build() {
            return new PFFLockScreenConfiguration(this);
        }
    }
}
