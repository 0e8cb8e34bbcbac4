/*
 * Carries the fields the gallery shows for one picture, plus a selection flag that the list
 * toggles. The flag is part of the serialized state but not of equality or hashing.
 */
package jd.dd.waiter.util.album;

import java.io.Serializable;

/**
 * One picture of the media store as the gallery lists it. Two images are equal when their ids
 * are, so a reloaded list finds the earlier entry (and its selection) again.
 */
public class Image implements Serializable {

    public long id;
    public long bucketId;
    public String path;
    public String name;
    public String thumbnailPath;
    public long size;

    /**
     * Kept out of equals and hashCode, so toggling the selection never moves an image within a
     * HashSet or HashMap.
     */
    private boolean mChecked;

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void toggle() {
        mChecked = !mChecked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && ((Image) o).id == id;
    }

    @Override
    public int hashCode() {
        // Same fold of the 64-bit id as in Bucket, consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}
