package com.jalmelio.comicfan.model;

/**
 * Row of an expandable list: type 0 is a header, 1 a child. Subclasses write type and text into
 * their own parcels.
 */
public class ExpandableListItem {

    private int type;
    private String text;
    private boolean expanded;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "type=" + type +
                ", text=" + text +
                ", expanded=" + expanded;
    }
}
