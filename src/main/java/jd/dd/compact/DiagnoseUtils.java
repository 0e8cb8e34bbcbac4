/*
 * Declares a public class in this package that has no members.
 */
package jd.dd.compact;

public class DiagnoseUtils {
}
