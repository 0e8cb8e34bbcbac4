/*
 * Row of the customer table caching one customer's profile for the logged-in user.
 */
package jd.dd.seller.db.dbtable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;
import jd.dd.seller.http.entities.IepUserInfo;

@Table(name = "customer")
public class TbCustomer extends TbBase {

	@Column(column = "datetime")
	public String datetime;
	
	@Column(column="mypin")
	public String mypin;

	@Column(column="pin")
	public String pin;

	@Column(column="avatar")
	public String avatar;
	
	@Column(column="grade")
	public int grade;


	@Column(column="uclass")
	public String userClass;

	@Column(column="nickname")
	public String nickname;

	@Column(column="sex")
	public int sex;
	
	@Column(column="mobileStatus")
	public String mobileStatus;
	
	@Column(column="webStatus")
	public String webStatus;
	
	@Column(column="pcStatus")
	public String pcStatus;
	
	/**
	 * Stamps mypin with the current user's pin and datetime with the synchronized clock, and
	 * returns this so the call can be chained.
	 */
	public TbCustomer fillTbCustomer(IepUserInfo userInfo) {
		this.mypin = AppConfig.getInst().mMy.pin;
		this.pin = userInfo.pin;
		this.avatar = userInfo.avatar;
		this.userClass = userInfo.userClass;
		this.nickname = userInfo.nickname;
		this.sex = userInfo.sex;
		this.grade = userInfo.grade;
		this.datetime = AppConfig.getInst().getSynchronizedTime();
		return this;
	}

	/**
	 * Builds a profile from the stored fields only; datetime, mypin and the three status fields
	 * are not carried over.
	 */
	public IepUserInfo convertTbCustomerToIepUserInfo() {
		IepUserInfo customer = new IepUserInfo();
		customer.avatar = this.avatar;
		customer.pin = this.pin;
		customer.nickname = this.nickname;
		customer.sex = this.sex;
		customer.userClass = this.userClass;
		customer.grade = this.grade;
		return customer;
	}
}
