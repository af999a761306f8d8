package com.jalmelio.comicfan.model;

/**
 * One gallery entry: an image, and a video when the entry plays one.
 */
public class GalleryItem {

    private Image image;
    private Video video;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
