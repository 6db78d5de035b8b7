/*
 * Keeps cart lines in Sugar ORM, one row per sid with a quantity, and derives totals by looking up
 * each line's Products row by the same sid. getTotalPrice formats the sum for display.
 * getDeliveryItem turns the same sum into a one-unit cart line whose sid getDeliveryId picks, and
 * isDeliveryItem recognises those sids.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import uz.futuresoft.yaponamama.Utils.AndroidUtilities;

public class Cart extends SugarRecord {

    @Unique
    private String sid;
    private int quantity;

    public Cart() {
    }

    public Cart(String sid, int quantity) {
        this.sid = sid;
        this.quantity = quantity;
    }

    /**
     * Returns the first row with a matching sid, or null when none is stored.
     */
    public static Cart get(String uuid) {
        return Select.from(Cart.class).where(Condition.prop("sid").eq(uuid)).first();
    }

    public String getSid() {
        return sid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Sums quantity times price over every line, running one product query per line. For example,
     * 2 of a 25000 item plus 1 of a 10000 item gives 60000 before formatting; an empty cart gives
     * 0.
     */
    public static String getTotalPrice() {
        List<Cart> carts = Select.from(Cart.class).list();
        double total = 0;
        for (int i = 0; i < carts.size(); i++) {
            Cart cart = carts.get(i);
            Products product = Select.from(Products.class).where(Condition.prop("sid").eq(cart.getSid())).first();
            total += cart.getQuantity() * product.getPrice();
        }
        return AndroidUtilities.getFormattedPrice(total);
    }

    /**
     * Computes the same sum as getTotalPrice. The returned Cart is built here but not saved.
     */
    public static Cart getDeliveryItem() {
        List<Cart> carts = Select.from(Cart.class).list();
        double total = 0;
        for (int i = 0; i < carts.size(); i++) {
            Cart cart = carts.get(i);
            Products product = Select.from(Products.class).where(Condition.prop("sid").eq(cart.getSid())).first();
            total += cart.getQuantity() * product.getPrice();
        }
        return new Cart(getDeliveryId(total), 1);
    }

    /**
     * Matches exactly the three sids that getDeliveryId can return.
     */
    public static boolean isDeliveryItem(String sid) {
        return sid.equals("5a8930a8-a762-4d2c-8d0d-2d50c287e220") ||
                sid.equals("73101c2f-5930-4f49-b71a-7d5b1a9951f5") ||
                sid.equals("e1b41e0a-9c69-4c70-b771-1834c984f02f");
    }

    /**
     * Bounds are inclusive. A total of 50000 selects the first id, 50001 through 150000 the
     * second, and anything above that the third.
     */
    private static String getDeliveryId(double total) {
        if (total <= 50000)
            return "e1b41e0a-9c69-4c70-b771-1834c984f02f";
        else if (total <= 150000)
            return "73101c2f-5930-4f49-b71a-7d5b1a9951f5";
        else
            return "5a8930a8-a762-4d2c-8d0d-2d50c287e220";
    }

}
