/*
 * Describes one stored image or video of a module's record through public fields with matching
 * accessors, plus a list that gathers several file URLs.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An image or video of a record. DownloadID is the id of its running download (0 when none).
 * FileURLlist collects the file URLs of one record during the sync.
 */
public class ImagesVideos implements Serializable {
    public String ImagesVideosID;
    public String ModuleName;
    public String ModuleInternalName;
    public String FileName;
    public String FileURL;
    /**
     * Starts as an empty list, so a new object can be added to at once. getFileURLlist hands out
     * this same list, so additions made through the getter change this object. setFileURLlist
     * replaces the reference, and passing null makes later getter calls return null.
     */
    public ArrayList<String> FileURLlist = new ArrayList<>();
    /**
     * A primitive int, so a new object reads 0 without any setter call.
     */
    public int DownloadID;

    public String getImagesVideosID() {
        return ImagesVideosID;
    }

    public void setImagesVideosID(String value) {
        this.ImagesVideosID = value;
    }

    public String getModuleName() {
        return ModuleName;
    }

    public void setModuleName(String value) {
        this.ModuleName = value;
    }

    public String getModuleInternalName() {
        return ModuleInternalName;
    }

    public void setModuleInternalName(String value) {
        this.ModuleInternalName = value;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String value) {
        this.FileName = value;
    }

    public String getFileURL() {
        return FileURL;
    }

    public void setFileURL(String value) {
        this.FileURL = value;
    }

    public ArrayList<String> getFileURLlist() {
        return FileURLlist;
    }

    public void setFileURLlist(ArrayList<String> value) {
        this.FileURLlist = value;
    }

    public int getDownloadID() {
        return DownloadID;
    }

    public void setDownloadID(int value) {
        this.DownloadID = value;
    }
}
