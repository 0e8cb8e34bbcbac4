package jd.cdyjy.jimcore.tcp.protocol.down;

import java.io.Serializable;

/**
 * body基类
 */
public class down_base_body implements Serializable
{
}
