/*
 * Entity for the user_info table: after TbBase's key and reserve columns it adds mypin, pwd, aid,
 * jdme_token and status, each in a column of the same name.
 */
package jd.cdyjy.jimcore.core.dblib.entity;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;

/**
 * The signed-in user's account record: one row.
 */
@Table(name = "user_info")
public class TbUserInfo extends TbBase {

    @Column(column = "mypin")
    public String mypin;

    @Column(column = "pwd")
    public String pwd;

    @Column(column = "aid")
    public String aid;

    @Column(column = "jdme_token")
    public String jdme_token;

    @Column(column = "status")
    public int status;
}
