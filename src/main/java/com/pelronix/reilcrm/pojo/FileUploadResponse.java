/*
 * Wraps a status code and one nested UploadedFile that carries the reference id and the URL of the
 * stored file. The fields are public, and the accessors just read or assign them.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of PostFilesToServer. AppReferenceID echoes the AppRefID sent with the file.
 */
public class FileUploadResponse implements Serializable {
    /**
     * A boxed Integer, so it can be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    public Integer statusCode;
    public UploadedFile Data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public UploadedFile getData() {
        return Data;
    }

    public void setData(UploadedFile value) {
        this.Data = value;
    }

    /**
     * Static and Serializable, so it is serialized together with the outer object.
     */
    public static class UploadedFile implements Serializable {
        public String AppReferenceID;
        public String UploadedFileURL;

        public String getAppReferenceID() {
            return AppReferenceID;
        }

        public void setAppReferenceID(String value) {
            this.AppReferenceID = value;
        }

        public String getUploadedFileURL() {
            return UploadedFileURL;
        }

        public void setUploadedFileURL(String value) {
            this.UploadedFileURL = value;
        }
    }
}
