package com.selvarex.lyricalVideoMaker.util;

/**
 * An image folder of the media store: its id, name and the path of one of its images.
 */
public class Bucket {

    private final String id;
    private final String name;
    private final String path;

    public Bucket(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
