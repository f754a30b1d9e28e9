// Stand-in for the PFLockScreen library (com.zenrezo.pflockscreen), which no registry serves:
// a helper result, either a value or the error that stopped it.
package com.zenrezo.pflockscreen.security;

public class PFResult<T> {
    private final T result;
    private final Exception error;

    public PFResult(T result) {
        this.result = result;
        this.error = null;
    }

    public PFResult(Exception error) {
        this.result = null;
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
