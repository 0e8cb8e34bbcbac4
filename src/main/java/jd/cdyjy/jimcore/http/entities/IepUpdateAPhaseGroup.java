/*
 * Empty serializable type with no fields, so it carries no JSON data.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

public class IepUpdateAPhaseGroup implements Serializable {

}
