/*
 * Stores one order line in Sugar ORM, linked to an order through orderid and to an item through
 * itemid. Price, amount and total are strings kept as passed in, so nothing here ties total to
 * price times amount. Having no unique column, it allows duplicate lines.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;

public class OrderItems extends SugarRecord {

    private String orderid, itemid, name, price, amount, total;

    public OrderItems() {

    }

    public OrderItems(String orderid, String itemid, String name, String price, String amount, String total) {
        this.orderid = orderid;
        this.itemid = itemid;
        this.name = name;
        this.price = price;
        this.amount = amount;
        this.total = total;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getItemid() {
        return itemid;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getAmount() {
        return amount;
    }

    public String getTotal() {
        return total;
    }

}
