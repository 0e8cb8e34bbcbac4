package jd.dd.seller.http.entities;

import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepSearchProduct {
	@JSONField(fieldName = "page")
	public int page;
	
	@JSONField(fieldName = "totalPage")
	public int totalPage;
	
	@JSONField(fieldName = "dataList")
	public ArrayList<SearchProduct> products;
	
	/**
	 * Product view of a search result. The recommend flag is kept only on the client.
	 */
	public static class SearchProduct implements Product {
		@JSONField(fieldName = "productId")
		public long id;
		
		@JSONField(fieldName = "productName")
		public String name;
		
		@JSONField(fieldName = "productImgUrl")
		public String thumbnail;
		
		@JSONField(fieldName = "productPrice")
		public String price;

		/**
		 * No JSONField, so it is false until setRecommend is called.
		 */
		private boolean mIsRecommend;

		@Override
		public long getId() {
			return id;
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

		@Override
		public boolean isRecommend() {
			return mIsRecommend;
		}

		@Override
		public void setRecommend(boolean isRecommend) {
			mIsRecommend = isRecommend;
		}
	}
}
