/*
 * A single callback with no arguments, for an exit event.
 */
package com.peltatia.base.api.callbacklistener;

public interface ExitCallbackListener {
    public void onExit();
}
