/*
 * Holds a team's descriptive data, including its names, descriptions, image, publisher, aliases,
 * credits, first comic issue and rating data, on top of the fields inherited from BaseEntity. It
 * is a plain holder filled through setters, with no parceling, equals or hashCode of its own. The
 * nested OrderBy enum supplies a name comparator that can sort lists of teams ascending or
 * descending.
 */
package com.jalmelio.comicfan.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Team extends BaseEntity {

    private String name, shortDescription, longDescription;
    private Image image;
    private Date lastModifiedDate;
    private Publisher publisher;
    private long comicVineId;
    private List<String> aliases;
    private List<Credit> credits;
    private Comic firstIssue;
    private float userRating;
    private int userRatingVotes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public Team() {
        super();
    }

    public long getComicVineId() {
        return comicVineId;
    }

    public void setComicVineId(long comicVineId) {
        this.comicVineId = comicVineId;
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

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    public void setCredits(List<Credit> credits) {
        this.credits = credits;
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

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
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

    @Override
    public String toString() {
        return "Team{" +
                "name=" + name +
                ", publisher=" + publisher +
                '}';
    }

    public enum OrderBy implements Comparator<Team> {
        /**
         * Compares names with String.compareTo, so the order is case-sensitive and uppercase
         * letters sort before lowercase ones. When exactly one team is null, the null sorts first;
         * two nulls tie. Unlike the Series comparator there is no secondary key, so teams with
         * equal names compare as 0 and keep their relative order under a stable sort.
         */
        Name {
            @Override
            public int compare(Team e1, Team e2) {
                return e1 != null && e2 != null ? e1.getName().compareTo(e2.getName()) :
                        e1 != null ? 1 : e2 != null ? -1 : 0;
            }
        };

        /**
         * Reverses the whole comparator through Collections.reverseOrder, so names run from Z to A
         * and null teams move to the end of the list.
         */
        public Comparator<Team> descending() {return Collections.reverseOrder(this);}

        public Comparator<Team> ascending() {return this;}
    }

}
