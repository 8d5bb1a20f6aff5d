/*
 * Holds one PDF file's metadata as a mutable, serializable bean: its path and name, size, two long
 * timestamps, int favorite and recent markers, and a page number. Implementing Serializable lets
 * an instance be passed whole wherever Java serialization is used. Every field is read and written
 * through plain getters and setters with no checks.
 */
package com.taldaria.pdfreader.pdfviewer.model;

import java.io.File;
import java.io.Serializable;

public class PdfEntityModel implements Serializable {
    private long date;
    private int favorite = 0;
    private String name;
    /**
     * A fresh model reports page 1, while favorite and recent start at 0.
     */
    private int page = 1;
    private String path;
    private int recent = 0;
    private long size;
    private long updateAt;

    public long getDate() {
        return this.date;
    }

    public int getFavorite() {
        return this.favorite;
    }

    /**
     * Builds a new File from the path on each call. If no path is set, the File constructor throws
     * NullPointerException.
     */
    public File getFile() {
        return new File(getPath());
    }

    public String getName() {
        return this.name;
    }

    public int getPage() {
        return this.page;
    }

    public String getPath() {
        return this.path;
    }

    public int getRecent() {
        return this.recent;
    }

    public long getSize() {
        return this.size;
    }

    public long getUpdateAt() {
        return this.updateAt;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRecent(int recent) {
        this.recent = recent;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    @Override
    public String toString() {
        long date = this.date;
        int favorite = this.favorite;
        String name = this.name;
        int page = this.page;
        String path = this.path;
        int recent = this.recent;
        return "PdfEntityModel{date=" + date + ", favorite=" + favorite + ", name='" + name + "', page=" + page + ", path='" + path + "', recent=" + recent + ", size=" + this.size + ", updateAt=" + this.updateAt + "}";
    }
}
