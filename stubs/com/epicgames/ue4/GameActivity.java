package com.epicgames.ue4;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

import com.callalin.core_ktx.core.android.NXPActivityResultManager;
import com.callalin.kartdrift.OBBData;
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;

/**
 * Stand-in for the game engine's activity, which the engine itself provides and which is not
 * rebuilt here. It holds the running instance that the SDK finds through {@link #Get()} and, as
 * the game's activity does, hands the permission and activity results on to the SDK.
 */
public class GameActivity extends AppCompatActivity {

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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NUIRuntimePermission.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NUIRuntimePermission.INSTANCE.onActivityResult(this, requestCode);
        NXPActivityResultManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Whether each expansion file that OBBData describes is in the app's OBB folder, under its
     * name (main or patch, version, package) and at its exact size, as the engine checks it;
     * without shared storage (no OBB folder) none is.
     */
    public boolean expansionFilesDelivered() {
        File folder = getObbDir();
        if (folder == null) {
            return false;
        }
        for (OBBData.XAPKFile xapk : OBBData.xAPKS) {
            File file = new File(folder, (xapk.mIsMain ? "main." : "patch.") + xapk.mFileVersion + "."
                    + getPackageName() + ".obb");
            if (!file.isFile() || file.length() != xapk.mFileSize) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
