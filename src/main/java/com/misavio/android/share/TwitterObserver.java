/*
 * Singleton Observable that passes each object given to updateValue on to all registered
 * observers.
 */
package com.misavio.android.share;

import java.util.Observable;

public class TwitterObserver extends Observable {
    private static TwitterObserver instance = new TwitterObserver();
    private TwitterObserver(){}
    public static TwitterObserver getInstance(){
        return instance;
    }
    public void updateValue(Object intent) {
        synchronized(this){
            // setChanged has to come first, or notifyObservers does nothing; holding the lock
            // keeps the flag and the notify together.
            setChanged();
            notifyObservers(intent);
        }
    }
}
