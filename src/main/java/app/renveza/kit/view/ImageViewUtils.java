/*
 * Empty utility class; it declares no fields or methods.
 */
package app.renveza.kit.view;

public class ImageViewUtils {
}
