/*
 * Interface for product items that exposes id, name, price, thumbnail, link and a settable
 * recommend flag.
 */
package jd.cdyjy.jimcore.http.entities;

public interface Product {

    boolean isRecommend();

    void setRecommend(boolean isRecommend);

    public String getId();

    public String getName();

    public String getPrice();

    public String getThumbnail();

    public String getLink();
}
