/*
 * Holds a link preview both as a url_info row and as a Gson-mapped object; each field has the same
 * JSON and column name. The getters choose display text: the title falls back to the URL, and the
 * description is either the label or a formatted price.
 */
package jd.cdyjy.jimcore.db.dbtable;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.http.entities.IepUrlInfo;
import jd.cdyjy.jimcore.tools.StringUtils;

@Table(name = "url_info")
public class TbUrlInfo extends TbBase {

	@SerializedName("title")
	@Column(column = "title")
	@Expose
	public String title;

	@SerializedName("label")
	@Column(column = "label")
	@Expose
	public String label;

	@SerializedName("desc")
	@Column(column = "desc")
	@Expose
	public String desc;

	@SerializedName("image")
	@Column(column = "image")
	@Expose
	public String image;

	@SerializedName("url")
	@Column(column = "url")
	@Expose
	public String url;

	@SerializedName("price")
	@Column(column = "price")
	@Expose
	public String price;

	@SerializedName("safe")
	@Column(column = "safe")
	@Expose
	public int safe;

	public void fillByIepUrlInfo(IepUrlInfo info) {
		
	}

	/**
	 * True for any non-empty price, including "-1.0".
	 */
	public boolean isPriceItem() {
		return !TextUtils.isEmpty(this.price);
	}

	/**
	 * A null or empty title falls back to url, which may itself be null.
	 */
	public String getTitle() {
		if (TextUtils.isEmpty(this.title)) {
			return this.url;
		} else {
			return this.title;
		}
	}

	/**
	 * An empty price, or one already starting with the yuan sign, yields label. Otherwise the sign
	 * is prefixed: "12.5" gives "￥12.5", and "-1.0" gives "￥暂无报价".
	 */
	public String getDesc() {
		if (TextUtils.isEmpty(this.price) || this.price.startsWith("￥")) {
			return this.label;
		} else {
			String priceText = this.price;
			if (StringUtils.isStringEquals(priceText, "-1.0")) {
				priceText = "暂无报价";
			}
			return "￥" + priceText;
		}
	}
}
