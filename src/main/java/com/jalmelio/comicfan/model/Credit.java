/*
 * Holds one link from an entity to a related one. Jackson reads it and skips unknown keys. It is
 * Serializable, so it can be stored inside the Character, Comic and Game lists and carried in
 * their parcel lists.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A link from one entity to another: type names the other entity's kind (team, character, movie,
 * ...), subtype the relation (ally, enemy) where there is one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Credit implements Serializable {

    private long rootId;
    private String name;
    private String type;
    private String subtype;
    private String shortDescription;
    /**
     * The thumbnail's type Image must stay Serializable, or serializing a credit fails.
     */
    private Image image;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
