package com.rallarex.idverification.hz.model;

/**
 * One photo album of the gallery picker (MediaImageQuery.queryAlbums): its bucket name, how many
 * images it holds, the path of its most recent image (the cover) and whether it stands for all images.
 */
public class AlbumModel {
    private String name;
    private int count;
    private String recent;
    private boolean allImages;

    public AlbumModel(String name, int count, String recent, boolean allImages) {
        this.name = name;
        this.count = count;
        this.recent = recent;
        this.allImages = allImages;
    }

    public AlbumModel(String name, int count, String recent) {
        this(name, count, recent, false);
    }

    public void increaseCount() {
        count++;
    }

    public String getName() {
        return name;
    }

    public String getRecent() {
        return recent;
    }
}
