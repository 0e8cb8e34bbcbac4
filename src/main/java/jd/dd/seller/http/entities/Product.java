/*
 * A product as shown to the user: id, name, thumbnail, price text and a recommended flag that can
 * be read and changed.
 */
package jd.dd.seller.http.entities;

public interface Product {
	public long getId();

	public String getName();

	public String getThumbnail();

	public String getPrice();

	public boolean isRecommend();

	public void setRecommend(boolean isRecommend);
}
