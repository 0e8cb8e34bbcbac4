package jd.dd.seller.http.entities;

import java.io.Serializable;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * Customer remark reply.
 */
public class IepCustomerRemarkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(fieldName = "code")
	public int code;
	
	@JSONField(fieldName = "type")
	public String type;
	
	@JSONField(fieldName = "level")
	public int level;
	
	/**
	 * Created up front, so body is non-null even before parsing.
	 */
	@JSONField(fieldName = "body")
	public CustomerRemark body = new CustomerRemark();
	
	/**
	 * Besides the remark, it carries the paging values pageSize and pageNum.
	 */
	public static class CustomerRemark implements Serializable{
		@JSONField(fieldName = "id")
		public int id;
		
		@JSONField(fieldName = "customer")
		public String customer;
		
		@JSONField(fieldName = "groupId")
		public int groupId;
		
		@JSONField(fieldName = "pageSize")
		public int pageSize;
		
		@JSONField(fieldName = "pageNum")
		public int pageNum;
		
		@JSONField(fieldName = "remark")
		public String remark;
	}
}
