/*
 * Plain data holder filled by Jackson, which skips unknown JSON properties, or by the setters.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A story inside a comic issue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Story implements Serializable {

    private String title;
    private String summary;
    /**
     * An int, so it reads 0 rather than null when the source has no page count.
     */
    private int pages;
    /**
     * Null until set; the getter returns the stored list itself.
     */
    private List<String> genres;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }
}
