package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

/**
 * 修改组问题body
 */

public class IepUpdateAPhase implements Serializable {

}
