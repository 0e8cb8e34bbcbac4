package jd.dd.seller.db.dbtable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

/**
 * 登录成功的账号
 */
@Table(name = "account_info")
public class TbLoginer extends TbBase {

    /**
     * 登录成功的密码
     */
    @Column(column = "pwd")
    public String pwd ;
    /**
     * 登录成功的PIN
     */
    @Column(column = "mypin")
    public String mypin ;

    /**
     * AID
     */
    @Column(column = "aid")
	public String aid ;

	/**
	 * 聊天状态
	 */
	@Column(column = "chat_state")
	public String chat_state ;

	/**
	 * 登录时间
	 */
	@Column(column = "datetime")
	public String datetime ;

	/**
	 * 登录状态
	 */
	@Column(column = "login_state")
	public int login_state ;

}
