/*
 * Persists one order in Sugar ORM under a unique sid, with address parts, self-service and payment
 * fields, total, date, comment, status, reason and url. Every field is a string stored and
 * returned unchanged. Flags such as is_paid and is_self_service therefore carry whatever text the
 * caller supplied, since the class adds no parsing or validation.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class Orders extends SugarRecord {

    /**
     * Unique column, so no two stored orders can share a sid.
     */
    @Unique
    private String sid;
    private String system, street, home, apartment, entrance, floor, is_self_service, payment_type, is_paid, total, date, comment, status, reason, url;

    /**
     * Needed by Sugar ORM, which creates instances without arguments and then fills the fields
     * from columns.
     */
    public Orders() {

    }

    /**
     * Arguments map one to one onto fields in this order. Since all of them are strings, swapping
     * two of them still compiles and stores the values in the wrong fields.
     */
    public Orders(String sid, String system, String street, String home, String apartment, String entrance, String floor,
                  String is_self_service, String payment_type, String is_paid, String total, String date, String comment,
                  String status, String reason, String url) {
        this.sid = sid;
        this.system = system;
        this.street = street;
        this.home = home;
        this.apartment = apartment;
        this.entrance = entrance;
        this.floor = floor;
        this.is_self_service = is_self_service;
        this.payment_type = payment_type;
        this.is_paid = is_paid;
        this.total = total;
        this.date = date;
        this.comment = comment;
        this.status = status;
        this.reason = reason;
        this.url = url;
    }

    public String getSid() {
        return sid;
    }

    public String getSystem() {
        return system;
    }

    public String getStreet() {
        return street;
    }

    public String getHome() {
        return home;
    }

    public String getApartment() {
        return apartment;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getFloor() {
        return floor;
    }

    public String getIs_self_service() {
        return is_self_service;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public String getTotal() {
        return total;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getUrl() {
        return url;
    }

}
