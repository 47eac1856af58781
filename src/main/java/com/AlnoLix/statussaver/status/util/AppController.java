/*
 * Application class that stores itself in a static field and, in onCreate, creates the
 * interstitial ad manager and an AppOpenManager, which registers itself for lifecycle callbacks.
 */
package com.AlnoLix.statussaver.status.util;

import com.AlnoLix.statussaver.status.adclass.AppOpenManager;

import app.ads.InterstitialAdManager;

import androidx.multidex.MultiDexApplication;

public class AppController extends MultiDexApplication {

    public static AppController instance;
    public InterstitialAdManager component;

    /**
     * Returns null until onCreate has run.
     */
    public static AppController getInstance(){
        if(instance != null) return instance;
        return null;
    }
    /**
     * Before onCreate, each call builds a new manager that is not stored.
     */
    public InterstitialAdManager getComponent(){
        if(component != null) return component;
        return  new InterstitialAdManager(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        component = new InterstitialAdManager(this);
         // No reference is kept here; the callbacks it registers hold it.
         new AppOpenManager(this);


    }
}
