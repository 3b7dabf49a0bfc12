/*
 * Immutable order the game hands to pay, holding the subject and amount as strings, for example
 * "60 钻石" and "6.00".
 */
package com.telvora.entity;

/**
 * The order the game passes to pay.
 */
public class OrderInfo {
    private final String orderSubject;
    private final String amount;

    public OrderInfo(String orderSubject, String amount) {
        this.orderSubject = orderSubject;
        this.amount = amount;
    }

    public String getOrderSubject() {
        return orderSubject;
    }

    public String getAmount() {
        return amount;
    }
}
