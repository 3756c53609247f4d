package com.sylatia.sdk.model;

/**
 * Price text from /price. The default constructor gives Gson an empty starting value for the
 * field.
 */
public class ShazingPrice {

    private final String price;

    public ShazingPrice() {
        this.price = "";
    }

    @Override
    public String toString() {
        return "ShazingPrice [price=" + price + "]";
    }

    public String getPrice() {
        return price;
    }

}
