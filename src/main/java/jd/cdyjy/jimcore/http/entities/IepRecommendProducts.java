/*
 * Gson maps a recommendation reply: the JSON "body" array fills products, and the keys sku,
 * produceName, imgUrl, price and hot fill the fields behind the Product getters. The link is built
 * from the sku by StringUtils.getJdItemUrl, and the recommend flag is read from and written to
 * hot.
 */
package jd.cdyjy.jimcore.http.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tools.StringUtils;

/**
 * Recommended products reply.
 */
public class IepRecommendProducts {
	@Expose
	@SerializedName("body")
	public ArrayList<RecommendProduct> products;
	
	/**
	 * Product view of a recommended item. Its sku serves as the id.
	 */
	public static class RecommendProduct implements Product{
		@Expose
	@SerializedName("sku")
		public long sku;
		
		@Expose
	@SerializedName("produceName")
		public String name;
		
		@Expose
	@SerializedName("imgUrl")
		public String thumbnail;
		
		@Expose
	@SerializedName("price")
		public String price;
		
		@Expose
	@SerializedName("hot")
		public int hot;
		
		@Override
		public String getId() {
			return String.valueOf(sku);
		}
		
		@Override
		public String getLink() {
			return StringUtils.getJdItemUrl(sku);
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
		 * hot 1: a recommended item.
		 */
		@Override
		public boolean isRecommend() {
			// Only an exact 1 counts, so a parsed hot of 0 or 2 reads as not recommended.
			return hot == 1;
		}
		
		@Override
		public void setRecommend(boolean isRecommend) {
			// Writes only 0 or 1, so any other parsed hot value is replaced.
			hot = isRecommend ? 1 : 0;
		}
	}
}
