/*
 * Holds a media-store folder id and its display name. Equality and hashing use only the id, so two
 * buckets with different names but the same id match.
 */
package jd.dd.waiter.util.album;

/**
 * A picture folder of the media store; equal by id. Id 0 stands for all pictures.
 */
public class Bucket {

    public long id;
    public String name;

    public Bucket(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bucket && ((Bucket) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, as Long.hashCode does, so equal ids give equal
        // hashes.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }
}
