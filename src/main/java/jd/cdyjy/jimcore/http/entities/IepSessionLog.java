package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

/**
 * Holds no fields; only its type marks the response (the caller reads code and msg).
 */
public class IepSessionLog implements Serializable {
}
