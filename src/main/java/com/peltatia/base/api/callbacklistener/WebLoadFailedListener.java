/*
 * A single callback signalling that a web page failed to load.
 */
package com.peltatia.base.api.callbacklistener;

public interface WebLoadFailedListener {
    
    public void onPageFailed();
}
