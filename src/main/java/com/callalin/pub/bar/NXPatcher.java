/*
 * Runs the patch check as a chain of asynchronous requests that share static state.
 * checkPatchVersion posts the device snapshot and stores the answered Version; downloadPatchData
 * needs that version and fetches its data into it. createPatchStatus builds the Patch from that
 * data once and compares it with files on disk, and finishCheckPatchVersion ends on the main
 * thread. All checks share these fields, so overlapping checks read whichever answer arrived last.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks the game's patch: {@link #checkPatchVersion} sends the device's snapshot to the patch
 * server, which answers the patch version; the patch data of that version lists the files of each
 * file group, and the status tells which files of the asked groups the device lacks (a file is had
 * when the app's files/patch folder holds it at its size).
 */
public class NXPatcher {

    /** The group that every check with named groups takes in. */
    static final String DEFAULT_GROUP_NAME = "default";

    /**
     * Starts empty, so get() yields null until a check stores the application context.
     */
    static WeakReference<Context> _contextRef = new WeakReference<>(null);
    static Version _version;
    /**
     * Built lazily by createPatchStatus and cleared by each data download, so it always matches
     * the data in _version.
     */
    static Patch _patch;
    /**
     * The first check builds the snapshot; later ones only call refreshDeviceState on it with
     * their context.
     */
    private static DeviceInfo deviceInfo;

    /** Gets the end of a check on the main thread: the status, or the error, and the groups checked. */
    public interface ICheckPatchVersionHandler {
        void onCheckPatchVersion(PatchStatus status, Error error, String[] groupNames);
    }

    interface DownloadPatchDataCallback {
        void onDownloaded(Error error);
    }

    public static class Status {
        public enum Patch {
            Latest,
            Required,
            Error
        }
    }

    public static class Error {
        private final int code;
        private final String message;

        private Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /** The error of an answer with this code; without a text, the patch server gave no answer. */
        static Error build(Context context, int code, String error) {
            return new Error(code, error != null ? error : "No answer from the patch server");
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Where a check stands: the files that the device lacks and their size in all. */
    public static class PatchStatus {
        private Status.Patch status;
        private final List<String> files = new ArrayList<>();
        /**
         * In bytes, as the listed sizes are compared with File.length().
         */
        private long downloadSize;

        public Status.Patch getStatus() {
            return status;
        }

        void setStatus(Status.Patch status) {
            this.status = status;
        }

        public List<String> getFiles() {
            return files;
        }

        public long getDownloadSize() {
            return downloadSize;
        }
    }

    /** The patch server's version answer and, once downloaded, that version's patch data. */
    static class Version {
        final String version;
        JSONObject data;

        Version(JSONObject answer) {
            // optString gives an empty version when the answer has none; data stays null until
            // downloadPatchData fills it.
            version = answer.optString("version");
        }

        Patch getPatch() {
            return new Patch(data.optJSONObject("files"));
        }
    }

    /** The files of each file group, by name, with their size. */
    static class Patch {
        private final Map<String, Map<String, Long>> files = new HashMap<>();

        /**
         * {"default":{"a.pak":120}} becomes a map from default to a map from a.pak to 120.
         */
        Patch(JSONObject groups) {
            for (Iterator<String> names = groups.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject group = groups.optJSONObject(name);
                Map<String, Long> sizes = new HashMap<>();
                for (Iterator<String> fileNames = group.keys(); fileNames.hasNext(); ) {
                    String fileName = fileNames.next();
                    // optLong reads a missing or non-numeric size as 0, so such a file counts as
                    // had when an empty file exists.
                    sizes.put(fileName, group.optLong(fileName));
                }
                files.put(name, sizes);
            }
        }

        Map<String, Map<String, Long>> getFiles() {
            return files;
        }
    }

    /** A check under way: the groups asked for (null for all) and who gets its end. */
    static class PatchDownloader {
        final String[] groupNames;
        final ICheckPatchVersionHandler handler;

        PatchDownloader(String[] groupNames, ICheckPatchVersionHandler handler) {
            this.groupNames = groupNames;
            this.handler = handler;
        }
    }

    /**
     * Checks the patch of the groups named (with the default group), or of all groups when
     * groupNames is null; the handler gets the end.
     */
    public static void checkPatchVersion(Context context, String[] groupNames, ICheckPatchVersionHandler handler) {
        // Only the application context is kept, so the static field does not hold the calling
        // activity.
        _contextRef = new WeakReference<>(context.getApplicationContext());
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        } else {
            deviceInfo.refreshDeviceState(context);
        }
        PatchVersionCallback callback = new PatchVersionCallback(new PatchDownloader(groupNames, handler));
        // The snapshot is POSTed, and the answer is stored before the callback runs so later steps
        // find it; a failed request leaves the former version in place.
        new PatchRequest(serverURL() + "/version", deviceInfo.toJson()).send(result -> {
            if (result.getResponse() != null) {
                _version = new Version(result.getResponse());
            }
            callback.onResult(result);
        });
    }

    /** Downloads the patch data of the version answered; a new download is read afresh. */
    static void downloadPatchData(Context context, DownloadPatchDataCallback callback) {
        // A GET built from the stored version: version 3 asks for the server URL plus
        // /data?version=3, with the version not URL-encoded.
        new PatchRequest(serverURL() + "/data?version=" + _version.version, null).send(result -> {
            if (result.getResponse() == null) {
                callback.onDownloaded(Error.build(context, result.getErrorCode(), result.getError()));
                return;
            }
            _version.data = result.getResponse();
            // Clearing makes the next createPatchStatus rebuild the file map from the new data.
            _patch = null;
            callback.onDownloaded(null);
        });
    }

    /** Compares each file of the groups with the app's files/patch folder. */
    static PatchStatus createPatchStatus(Context context, Set<String> groups) {
        PatchStatus status = new PatchStatus();
        // A file named a/b.pak is looked for at files/patch/a/b.pak.
        File folder = new File(context.getFilesDir(), "patch");
        if (_patch == null) {
            _patch = _version.getPatch();
        }
        for (String group : groups) {
            Map<String, Long> files = _patch.getFiles().get(group);
            // A requested group that is missing from the data adds nothing, and the check still
            // completes.
            if (files == null) {
                continue;
            }
            for (Map.Entry<String, Long> file : files.entrySet()) {
                File local = new File(folder, file.getKey());
                // Size is the only test: a local file of 120 bytes listed as 120 counts as had,
                // while one of 100 is listed and adds 120 to downloadSize.
                if (!local.isFile() || local.length() != file.getValue()) {
                    status.files.add(file.getKey());
                    status.downloadSize += file.getValue();
                }
            }
        }
        // An empty group set, or groups without files, gives Latest.
        status.setStatus(status.files.isEmpty() ? Status.Patch.Latest : Status.Patch.Required);
        return status;
    }

    /** Hands the end of the check to the handler on the main thread. */
    static void finishCheckPatchVersion(PatchStatus status, Error error, String[] groupNames,
                                        ICheckPatchVersionHandler handler) {
        // Posting through a main-looper Handler runs the handler on the main thread, later in the
        // queue even when called from there.
        new Handler(Looper.getMainLooper()).post(() -> handler.onCheckPatchVersion(status, error, groupNames));
    }

    private static String serverURL() {
        return NXPApplicationConfigManager.getInstance().getServerURL(ServerType.Patch);
    }
}
