/*
 * Persists a product in Sugar ORM with a parent sid, names and descriptions in three language
 * variants, price, type, image, position and an included flag. getName and getDescription pick the
 * variant for the current language from Application.localeManager. They fall back to the default
 * field when the picked one is null or empty. Cart reads getPrice to total the cart, and
 * getFormattedPrice passes the price to AndroidUtilities for display.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;

public class Products extends SugarRecord {

    @Unique
    private String sid;
    private String parent, name, name_uz, name_en, description, description_uz, description_en, type, image;
    /**
     * Held as a double; Cart multiplies it by an int quantity when summing.
     */
    private double price;
    private long position;
    private int included;

    public Products() {
    }

    public Products(String sid, String parent, String name, String name_uz, String name_en, String description, String description_uz, String description_en, double price, String type, String image, long position, int included) {
        this.sid = sid;
        this.parent = parent;
        this.name = name;
        this.name_uz = name_uz;
        this.name_en = name_en;
        this.description = description;
        this.description_uz = description_uz;
        this.description_en = description_en;
        this.price = price;
        this.type = type;
        this.image = image;
        this.position = position;
        this.included = included;
    }

    public String getSid() {
        return sid;
    }

    public String getParent() {
        return parent;
    }

    public String getName() {
        String mName;
        switch (Application.localeManager.getLanguage()) {
            case "uz":
                mName = name_uz;
                break;
            case "en":
                mName = name_en;
                break;
            default:
                mName = name;
        }
        // Fallback example: "uz" with an empty name_uz returns name.
        if(mName == null || mName.isEmpty())
            mName = name;
        return mName;
    }

    public String getName_uz() {
        return name_uz;
    }

    public String getName_en() {
        return name_en;
    }

    public String getDescription() {
        String mDesc;
        switch (Application.localeManager.getLanguage()) {
            case "uz":
                mDesc = description_uz;
                break;
            case "en":
                mDesc = description_en;
                break;
            default:
                mDesc = description;
        }
        // Same fallback as getName, so an empty description_en yields description.
        if(mDesc == null || mDesc.isEmpty())
            mDesc = description;
        return mDesc;
    }

    public String getDescription_uz() {
        return description_uz;
    }

    public String getDescription_en() {
        return description_en;
    }

    public double getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public long getPosition() {
        return position;
    }

    public int getIncluded() {
        return included;
    }

    /**
     * Formats this single price. Cart.getTotalPrice uses the same formatter on the summed total.
     */
    public String getFormattedPrice() {
        return AndroidUtilities.getFormattedPrice(price);
    }

}
