package jd.dd.seller.http.entities;

import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * Recommended products reply.
 */
public class IepRecommendProducts {
	@JSONField(fieldName = "body")
	public ArrayList<RecommendProduct> products;
	
	/**
	 * Product view of a recommended item. Its sku serves as the id.
	 */
	public static class RecommendProduct implements Product{
		@JSONField(fieldName = "sku")
		public long sku;
		
		@JSONField(fieldName = "produceName")
		public String name;
		
		@JSONField(fieldName = "imgUrl")
		public String thumbnail;
		
		@JSONField(fieldName = "price")
		public String price;
		
		@Override
		public long getId() {
			return sku;
		}
		
		@Override
		public String getName() {
			return name;
		}
		
		@Override
		public String getThumbnail() {
			return thumbnail;
		}
		
		@Override
		public String getPrice() {
			return price;
		}
		
		/**
		 * Always true, since every entry in this list is a recommended item.
		 */
		@Override
		public boolean isRecommend() {
			return true;
		}
		
		/**
		 * In this class, this function does nothing
		 */
		@Override
		public void setRecommend(boolean isRecommend) {
		}
	}
}
