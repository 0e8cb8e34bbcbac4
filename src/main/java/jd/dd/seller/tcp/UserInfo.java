package jd.dd.seller.tcp;

import java.io.Serializable;

/**
 * 我的用户信息
 */
public final class UserInfo implements Serializable {

	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = -473506597581815279L;

	/**
	 * aid(waiter用其标识业务类型)
	 */
	public String aid;

	/**
	 * 用户pin
	 */
	public String pin;

	/**
	 * 用户密码
	 */
	public String pwd;

	/**
	 * 登录时间
	 */
	public String datetime;

	/**
	 * 状态
	 */
	public int status;
	/**
	 * 在线状态
	 */
	public int presence;
}
