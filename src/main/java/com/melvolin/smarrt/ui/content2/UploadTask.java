package com.melvolin.smarrt.ui.content2;

import java.io.Serializable;

/**
 * One video upload: the picked file and what was read about it, the upload menu's ids, the
 * user's comment, and the native transfer's status and progress.
 */
public class UploadTask implements Serializable {

    /**
     * The picked or recorded file.
     */
    public String path;
    /**
     * The converted file, when the video went through conversion; uploaded in place of path.
     */
    public String outputPath;
    /**
     * Size in bytes and duration in milliseconds; duration is 0 when it could not be read.
     */
    public long size;
    public float duration;
    /**
     * The part to keep, in milliseconds, chosen in VideoEditor; a trimEnd of 0 keeps the rest.
     */
    public long trimStart;
    public long trimEnd;
    /**
     * Set when size and duration were read exactly rather than estimated.
     */
    public Serializable metadata;

    public String categoryId;
    public String uploadId;
    public String uploadType;
    public String whiteLabelId;
    public String userComment;

    /**
     * Native transfer status: 0 running, 2 paused, 3 finished.
     */
    public int status;
    /**
     * Percent sent, or -1 before the first progress report.
     */
    public int progress = -1;

    public String describe() {
        return "UploadTask{path=" + path + ", outputPath=" + outputPath + ", size=" + size
                + ", duration=" + duration + ", trimStart=" + trimStart + ", trimEnd=" + trimEnd
                + ", categoryId=" + categoryId + ", uploadId=" + uploadId
                + ", uploadType=" + uploadType + ", whiteLabelId=" + whiteLabelId
                + ", userComment=" + userComment + ", status=" + status + ", progress=" + progress + "}";
    }
}
