/*
 * Plain data holder for a character, adding names, biography text, physical traits, ratings and
 * related entities to the BaseEntity fields. Unlike Comic and Game in this package, it does not
 * implement Parcelable. Because BaseEntity is Serializable, every field type here must stay
 * Serializable for a character to be written out.
 */
package com.jalmelio.comicfan.model;

import java.util.List;

/**
 * Character entity. The name clashes with java.lang.Character, so code outside this package
 * imports it or writes it fully qualified.
 */
public class Character extends BaseEntity {

    private long comicVineId;
    private String name;
    private String alterEgo;
    private String alignment;
    private String origin;
    private String gender;
    private String hair;
    private String eyes;
    /**
     * Height and weight are text, not numbers, so whatever unit or format the source gives is kept
     * as is, and nothing here compares or converts them.
     */
    private String height;
    private String weight;
    private String shortDescription;
    private String longDescription;
    private Image image;
    private float userRating;
    private int userRatingVotes;
    private Publisher publisher;
    /**
     * A whole Comic is nested here, so serializing a character also serializes that issue with its
     * series, credits, stories and inventory lists.
     */
    private Comic firstIssue;
    /**
     * Aliases and powers are plain strings rather than entities, so they carry no ids or links of
     * their own.
     */
    private List<String> aliases;
    private List<String> powers;
    private List<Credit> credits;
    /**
     * Gallery images are kept apart from the single main image above.
     */
    private List<Image> gallery;

    /**
     * All fields start null or zero until callers fill them through the setters.
     */
    public Character() {
        super();
    }

    public long getComicVineId() {
        return comicVineId;
    }

    public void setComicVineId(long comicVineId) {
        this.comicVineId = comicVineId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlterEgo() {
        return alterEgo;
    }

    public void setAlterEgo(String alterEgo) {
        this.alterEgo = alterEgo;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHair() {
        return hair;
    }

    public void setHair(String hair) {
        this.hair = hair;
    }

    public String getEyes() {
        return eyes;
    }

    public void setEyes(String eyes) {
        this.eyes = eyes;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public float getUserRating() {
        return userRating;
    }

    public void setUserRating(float userRating) {
        this.userRating = userRating;
    }

    public int getUserRatingVotes() {
        return userRatingVotes;
    }

    public void setUserRatingVotes(int userRatingVotes) {
        this.userRatingVotes = userRatingVotes;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public Comic getFirstIssue() {
        return firstIssue;
    }

    public void setFirstIssue(Comic firstIssue) {
        this.firstIssue = firstIssue;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public List<String> getPowers() {
        return powers;
    }

    public void setPowers(List<String> powers) {
        this.powers = powers;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    public void setCredits(List<Credit> credits) {
        this.credits = credits;
    }

    public List<Image> getGallery() {
        return gallery;
    }

    public void setGallery(List<Image> gallery) {
        this.gallery = gallery;
    }
}
