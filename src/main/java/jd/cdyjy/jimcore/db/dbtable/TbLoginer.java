/*
 * Maps one login record of the account_info table: account id, pin, stored password, login and
 * chat-server state, remember-password and hang flags, and login time; it is plain data with no
 * behaviour.
 */
package jd.cdyjy.jimcore.db.dbtable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

@Table(name = "account_info")
public class TbLoginer extends TbBase {

	@Column(column = "aid")
	public String aid;//用户账号

	@Column(column = "mypin")
	public String mypin;//用户mypin

	@Column(column = "pwd")
	public String pwd;//用户密码

	@Column(column = "login_state")
	public int login_state;//登录状态 是java的状态。 如登录，没有登录

	@Column(column = "chat_state")
	public String chat_state;//聊天服务器状态 自定义

	@Column(column = "remenber_pwd")
	public boolean remenber_pwd = false;//是否记住密码

	@Column(column = "hang")
	public boolean hang = false;//是否已经登录了，还是站起  是否挂了

	@Column(column = "datetime")
	public String datetime;//登陆时间

}
