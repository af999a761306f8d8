/*
 * Base type for the API entities. It holds the identifiers, version, links and full-object flag,
 * which Comic and Game also write first into their parcels. It also builds a small JSON object
 * from the identifiers.
 */
package com.jalmelio.comicfan.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields every API entity shares. Serializable because the entities are kept in the disk caches;
 * keys the classes do not know are skipped when Jackson reads them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseEntity implements Serializable {

    private String id;
    private long rootId;
    private long version;
    private List<Link> links;
    private boolean fullObject;

    public BaseEntity() {
    }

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

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public boolean isFullObject() {
        return fullObject;
    }

    public void setFullObject(boolean fullObject) {
        this.fullObject = fullObject;
    }

    /**
     * Only id, rootId and version go into the JSON; links and fullObject are left out. On a
     * JSONException the error is logged and the partly filled object is still returned, so callers
     * never get null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("rootId", rootId);
            json.put("version", version);
        } catch (JSONException je) {
            Log.d("BaseEntity", "JSON Error: " + je);
        }

        return json;
    }
}
