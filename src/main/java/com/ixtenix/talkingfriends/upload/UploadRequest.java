/*
 * Holds the target URL and the file for an upload. The setters reject null, but both fields start
 * as null, so callers must set them before FileUploader.upload, which asserts both.
 */
package com.ixtenix.talkingfriends.upload;

import java.io.File;

import org.springframework.util.Assert;

public abstract class UploadRequest {
    private File file;
    private String serverUrl;

    public final String getServerUrl() {
        return this.serverUrl;
    }

    public final void setServerUrl(String str) {
        Assert.notNull(str, "serverUrl must not be null");
        this.serverUrl = str;
    }

    public final File getFile() {
        return this.file;
    }

    public final void setFile(File file) {
        Assert.notNull(file, "file must not be null");
        this.file = file;
    }
}
