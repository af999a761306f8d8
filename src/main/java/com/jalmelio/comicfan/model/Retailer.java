/*
 * Holds a retailer's ids, contact and location strings and an image as a Jackson-read,
 * Serializable bean. Every value is stored as given with no format check, so email and zip may
 * hold any text or null.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A shop that sells comics or games.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Retailer implements Serializable {

    /**
     * id is text and rootId a long; each is set on its own and neither is derived from the other.
     */
    private String id;
    private long rootId;
    private String name;
    private String url;
    private String address;
    private String city;
    private String state;
    private String email;
    private String zip;
    private Image image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // Shows only name and url, and a null value prints as the word null, as in Retailer
        // [name=null, url=null].
        return "Retailer [name=" + name + ", url=" + url + "]";
    }
}
