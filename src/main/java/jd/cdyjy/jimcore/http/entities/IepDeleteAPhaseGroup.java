package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

/**
 * Holds no fields; only its type marks the response.
 */
public class IepDeleteAPhaseGroup implements Serializable {
}
