package com.norbelix.tools;

import android.app.Application;

public class MyApplication extends Application {

    /** holds onto application settings */
    private AppSettings settings;
    
    /**
     * Stores the application context in AppSettings before any activity starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        //create the settings holder with the application context
        settings = new AppSettings();
        settings.setAppContext(this.getApplicationContext());
    }

}
