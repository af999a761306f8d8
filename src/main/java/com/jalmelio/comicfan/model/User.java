/*
 * Holds a signed-in user's profile, favorites and recent activity, and turns them into a
 * JSONObject for sending or storing. toJSON starts from the base entity's JSON and adds the
 * profile strings. It then adds favorites and each activity entry by calling their own toJSON. The
 * image field is kept but is neither written to JSON nor shown by toString.
 */
package com.jalmelio.comicfan.model;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseEntity {

    private String provider;
    private String firebaseUid;
    private String displayName;
    private String email;
    private String superHeroName;
    private String photoUrl;
    private String encodedImage;
    private Image image;
    private UserFavorites favorites;
    private List<RecentActivity> recentActivityList;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getFirebaseUid() {
        return firebaseUid;
    }

    public void setFirebaseUid(String firebaseUid) {
        this.firebaseUid = firebaseUid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSuperHeroName() {
        return superHeroName;
    }

    public void setSuperHeroName(String superHeroName) {
        this.superHeroName = superHeroName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public void setEncodedImage(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public UserFavorites getFavorites() {
        return favorites;
    }

    public void setFavorites(UserFavorites favorites) {
        this.favorites = favorites;
    }

    public List<RecentActivity> getRecentActivityList() {
        return recentActivityList;
    }

    public void setRecentActivityList(List<RecentActivity> recentActivityList) {
        this.recentActivityList = recentActivityList;
    }

    /**
     * Lists only the profile strings; image, favorites and activity are left out.
     */
    @Override
    public String toString() {
        return "User{" +
                "provider='" + provider + '\'' +
                ", firebaseUid='" + firebaseUid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", superHeroName='" + superHeroName + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", encodedImage='" + encodedImage + '\'' +
                '}';
    }

    /**
     * Adds this user's keys to the object built by the base entity and returns that same object.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();

        try {
            // Android's JSONObject.put removes the key when the value is null, so unset profile
            // fields are absent rather than JSON null.
            json.put("provider", provider);
            json.put("firebaseUid", firebaseUid);
            json.put("displayName", displayName);
            json.put("email", email);
            json.put("superHeroName", superHeroName);
            json.put("photoUrl", photoUrl);
            json.put("encodedImage", encodedImage);

            // The favorites and activity keys appear only when those fields are set. An empty
            // activity list still produces an empty array.
            if (favorites != null) {
                json.put("favorites", favorites.toJSON());
            }

            if (recentActivityList != null) {
                JSONArray activityArray = new JSONArray();
                for (RecentActivity activity : recentActivityList) {
                    activityArray.put(activity.toJSON());
                }
                json.put("recentActivityList", activityArray);
            }

        } catch (JSONException je) {
            // A failed put is logged at debug level and not rethrown. Callers get the object with
            // whatever keys were added before the error.
            Log.d("RecentActivity", "JSON Error: " + je);
        }

        return json;
    }

}
