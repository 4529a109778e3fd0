/*
 * Handles the patch version response: on failure it reports an Error status, otherwise it
 * downloads patch data and reports the status of the resolved patch groups. Each outcome goes to
 * NXPatcher.finishCheckPatchVersion with the downloader's handler, using NXPatcher's static
 * context, version and patch fields.
 */
package com.callalin.pub.bar;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class PatchVersionCallback implements PatchRequest.PatchStatusListener {
    final NXPatcher.PatchDownloader downloader;

    PatchVersionCallback(NXPatcher.PatchDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onResult(PatchResult result) {
        // A missing response counts as failure even when no error is set.
        if (result.getError() != null || result.getResponse() == null) {
            NXPatcher.Error e = NXPatcher.Error.build(NXPatcher._contextRef.get(), result.getErrorCode(), result.getError());
            NXPatcher.PatchStatus status = new NXPatcher.PatchStatus();
            status.setStatus(NXPatcher.Status.Patch.Error);
            NXPatcher.finishCheckPatchVersion(status, e, downloader.groupNames, downloader.handler);
            return;
        }

        final String[] groupNames = downloader.groupNames;
        final NXPatcher.ICheckPatchVersionHandler handler = downloader.handler;

        NXPatcher.downloadPatchData(NXPatcher._contextRef.get(), e -> {
            if (e != null) {
                NXPatcher.PatchStatus status = new NXPatcher.PatchStatus();
                status.setStatus(NXPatcher.Status.Patch.Error);
                NXPatcher.finishCheckPatchVersion(status, e, groupNames, handler);
                return;
            }
            Set<String> groups = new HashSet<>();
            Collection<String> collection;
            // Requested groups get the default group added, and the set drops duplicates, so
            // ["A","A"] becomes the default group plus "A", in no fixed order.
            if (groupNames != null) {
                groups.add(NXPatcher.DEFAULT_GROUP_NAME);
                collection = Arrays.asList(groupNames);
            } else {
                // Without requested names, every file group in the patch is used, taking the patch
                // from the version on first use.
                if (NXPatcher._patch == null) {
                    NXPatcher._patch = NXPatcher._version.getPatch();
                }
                collection = NXPatcher._patch.getFiles().keySet();
            }
            groups.addAll(collection);
            NXPatcher.PatchStatus status = NXPatcher.createPatchStatus(NXPatcher._contextRef.get(), groups);

            NXPatcher.finishCheckPatchVersion(status, null, groups.toArray(new String[0]), handler);
        });
    }
}
