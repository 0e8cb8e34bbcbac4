/*
 * Caches one product in the product table: id, price text, image and page URLs, name and a
 * creation time. A row is filled from an IepProduct reply, which stamps the current time, or built
 * from a TbUrlInfo link preview.
 */
package jd.cdyjy.jimcore.db.dbtable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.http.entities.IepProduct;
import jd.cdyjy.jimcore.tools.StringUtils;

@Table(name = "product")
public class TbProduct extends TbBase {

	@Column(column = "pid")
	public long pid;

	@Column(column = "reserve1")
	public String reserve1;

	@Column(column = "price")
	public String price;

	@Column(column = "imgurl")
	public String imgurl; // 产品图片URL

	@Column(column = "url")
	public String url; // 产品URL

	@Column(column = "name")
	public String name; // 产品名称

	@Column(column = "datetime")
	public long datetime; // 记录创建时间

	public void fillByIepProduct(IepProduct product) {
		// A null or non-numeric pid throws and is ignored. pid then keeps its prior value, 0 on a
		// new object, and the other fields are still copied.
		try {
			this.pid = Long.parseLong(product.pid);
		} catch (Exception e) {
		}
		this.name = product.name;
		this.imgurl = product.imgurl;
		this.url = product.url;
		// The stored price is price3 of the reply.
		this.price = product.price3;
		this.datetime = System.currentTimeMillis();
	}

	/**
	 * Returns null for a null argument. The pid is parsed from the URL by StringUtils.parseShopId,
	 * and datetime is not set, so it stays 0.
	 */
	public static TbProduct fillByUrlInfo(TbUrlInfo urlInfo) {
		if (urlInfo == null)
			return null;

		TbProduct product = new TbProduct();
		product.imgurl = urlInfo.image;
		product.name = urlInfo.title;
		product.price = urlInfo.price;
		product.url = urlInfo.url;
		product.pid = StringUtils.parseShopId(product.url);
		return product;
	}
}
