/*
 * Holds one product as a row of the product table: its pid, name, price kept as text, image and
 * page urls, and a spare reserve1 column.
 */
package jd.dd.seller.db.dbtable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

/**
 * 商品信息
 */
@Table(name = "product")
public class TbProduct extends TbBase {
    @Column(column = "pid")
    public long pid;

    @Column(column = "name")
    public String name ;

    @Column(column = "price")
    public String price ;

    @Column(column = "imgurl")
    public String imgurl ;

    @Column(column = "url")
    public String url ;


    @Column(column = "reserve1")
    public String reserve1 ;
}
