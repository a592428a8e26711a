/*
 * SdkConfig subclass that adds nothing and calls the parent's no-argument constructor.
 */
package com.misavio.android.model;

import com.peltatia.base.api.model.SdkConfig;

/** This game's SDK configuration. */
public class GameConfig extends SdkConfig {
    public GameConfig() {
        super();
    }
}
