// Stand-in for the drone SDK's product keys that the app reads.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.product.ProductType;

public final class ProductKey {
    public static final DJIKeyInfo<ProductType> KeyProductType = new DJIKeyInfo<>("Product", "ProductType");

    private ProductKey() {
    }
}
