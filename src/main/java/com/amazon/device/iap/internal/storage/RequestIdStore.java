/*
 * Records request ids in one process-wide, in-memory set, so code can check with contains whether
 * an id came from a request this process made; the class offers no way to remove ids.
 */
package com.amazon.device.iap.internal.storage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the purchase requests that this app has made.
 */
public final class RequestIdStore {
    private static final RequestIdStore INSTANCE = new RequestIdStore();

    /**
     * Wrapped as a synchronized set, so add and contains can be called from different threads; an
     * id added twice is kept once.
     */
    private final Set<String> requestIds = Collections.synchronizedSet(new HashSet<String>());

    public static RequestIdStore getInstance() {
        return INSTANCE;
    }

    public void add(final String requestId) {
        this.requestIds.add(requestId);
    }

    public boolean contains(final String requestId) {
        return this.requestIds.contains(requestId);
    }
}
