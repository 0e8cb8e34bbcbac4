/*
 * Models a Gson-mapped remark reply. It has top-level code, type, level, remark and mobile values,
 * plus a nested body with id, customer, groupId, paging fields and its own remark.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IepCustomerRemarkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@Expose
	@SerializedName("code")
	public int code;
	
	@Expose
	@SerializedName("type")
	public String type;
	
	@Expose
	@SerializedName("level")
	public int level;
	
	@Expose
	@SerializedName("remark")
	public String remark;
	
	@Expose
	@SerializedName("mobile")
	public String mobile;
	
	/**
	 * body is created eagerly, so code can fill or read body fields before any JSON is bound
	 * without hitting null. A body object present in parsed JSON replaces this instance.
	 */
	@Expose
	@SerializedName("body")
	public CustomerRemark body = new CustomerRemark();
	
	public static class CustomerRemark implements Serializable{
		@Expose
	@SerializedName("id")
		public int id;
		
		@Expose
	@SerializedName("customer")
		public String customer;
		
		@Expose
	@SerializedName("groupId")
		public int groupId;
		
		@Expose
	@SerializedName("pageSize")
		public int pageSize;
		
		@Expose
	@SerializedName("pageNum")
		public int pageNum;
		
		@Expose
	@SerializedName("remark")
		public String remark;
	}
}
