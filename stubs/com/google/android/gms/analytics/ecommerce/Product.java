/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.Product (Google Analytics v4 enhanced
 * ecommerce): a product added to a hit; its fields become "&pr<n><field>" hit parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The public build(prefix) exists only in this stub. The SDK's Product has no public method that
 * turns its fields into hit parameters.
 */
public class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product() {
    }

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    public Product setBrand(String brand) {
        fields.put("br", brand);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("ca", category);
        return this;
    }

    public Product setVariant(String variant) {
        fields.put("va", variant);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("qt", Integer.toString(quantity));
        return this;
    }

    public Product setPosition(int position) {
        fields.put("ps", Integer.toString(position));
        return this;
    }

    public Product setCustomDimension(int index, String value) {
        fields.put("cd" + index, value);
        return this;
    }

    /** The hit parameters of this product, each name prefixed with e.g. "&pr1". */
    public Map<String, String> build(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.put(prefix + field.getKey(), field.getValue());
        }
        return params;
    }
}
