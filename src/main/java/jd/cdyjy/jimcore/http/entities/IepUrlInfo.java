package jd.cdyjy.jimcore.http.entities;

/**
 * Url info reply handed to TbUrlInfo.fillByIepUrlInfo; the url reply itself is read as TbUrlInfo.
 */
public class IepUrlInfo {
}
