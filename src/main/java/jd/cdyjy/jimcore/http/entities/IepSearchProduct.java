/*
 * Gson maps one page of product search results: page and totalPage give the position, and the
 * "dataList" array fills products. Each SearchProduct returns its productId, name, image and price
 * through the Product getters and builds the link from the numeric id with
 * StringUtils.getJdItemUrl.
 */
package jd.cdyjy.jimcore.http.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tools.StringUtils;

public class IepSearchProduct {
	@Expose
	@SerializedName("page")
	public int page;
	
	@Expose
	@SerializedName("totalPage")
	public int totalPage;
	
	@Expose
	@SerializedName("dataList")
	public ArrayList<SearchProduct> products;
	
	/**
	 * Product view of a search result. The recommend flag is kept only on the client.
	 */
	public static class SearchProduct implements Product {
		@Expose
	@SerializedName("productId")
		public long id;
		
		@Expose
	@SerializedName("productName")
		public String name;
		
		@Expose
	@SerializedName("productImgUrl")
		public String thumbnail;
		
		@Expose
	@SerializedName("productPrice")
		public String price;

		/**
		 * Not exposed, so it is false until setRecommend is called.
		 */
		private boolean mIsRecommend;

		@Override
		public String getId() {
			// The long id becomes a decimal string, for example 100012 gives "100012"; if
			// productId is absent the id stays 0 and this gives "0".
			return String.valueOf(id);
		}

		@Override
		public String getLink() {
			return StringUtils.getJdItemUrl(id);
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
