package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the game engine's activity, which the engine itself provides and which is not
 * rebuilt here. It only holds the running instance that the SDK finds through {@link #Get()}.
 */
public class GameActivity extends Activity {

    private static GameActivity instance;

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
