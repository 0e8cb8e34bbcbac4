/*
 * Walks the given product list in order and returns the first element whose getId equals the id,
 * so later duplicates are never found.
 */
package jd.dd.waiter.ui.util;

import android.text.TextUtils;

import java.util.List;

import jd.cdyjy.jimcore.http.entities.Product;

/**
 * Look-ups in the lists of goods.
 */
public class CollectionItemUtils {

    /** The first product with the id, or null (also for an empty id or a null list). */
    public static <T extends Product> T getProductAtId(String id, List<T> products) {
        if (TextUtils.isEmpty(id) || products == null) {
            return null;
        }
        for (T product : products) {
            // Null elements are skipped, and equals is called on the id, so a product with a null
            // id simply does not match.
            if (product != null && id.equals(product.getId())) {
                return product;
            }
        }
        return null;
    }
}
