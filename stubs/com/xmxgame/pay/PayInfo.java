package com.xmxgame.pay;

/**
 * Stand-in for the order description of a TV billing SDK (com.xmxgame.pay), which is not served.
 * The app fills in name, quantity and price; {@link TVPayment#create} gives the order its id.
 */
public class PayInfo {
    private String name;
    private int quantity;
    private double price;
    String callbackOrderID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /** The order id that {@link TVPayment#create} generated; null before that. */
    public String getCallbackOrderID() {
        return callbackOrderID;
    }
}
