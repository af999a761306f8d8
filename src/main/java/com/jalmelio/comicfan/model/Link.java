package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Element of BaseEntity.links. Serializable, so it travels in a Parcel list and in the disk caches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link implements Serializable {
}
