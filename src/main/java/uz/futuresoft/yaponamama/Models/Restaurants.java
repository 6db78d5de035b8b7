/*
 * Persists a restaurant entry in Sugar ORM with cover, localized names and descriptions, phone,
 * map and tour strings. getName and getDescription choose the field for the current language from
 * Application.localeManager. Unlike Actions, Groups and Products, they never fall back, so an
 * empty name_en is returned as it is when the language is "en".
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import uz.futuresoft.yaponamama.Utils.Application;

public class Restaurants extends SugarRecord {

    /**
     * Unique column, so no two stored rows can share a sid.
     */
    @Unique
    private String sid;
    private String cover, name, description, name_uz, description_uz, name_en, description_en, phone, map, tour;

    public Restaurants() {

    }

    public Restaurants(String sid, String cover, String name, String description, String name_uz, String description_uz, String name_en, String description_en, String phone, String map, String tour) {
        this.sid = sid;
        this.cover = cover;
        this.name = name;
        this.description = description;
        this.name_uz = name_uz;
        this.description_uz = description_uz;
        this.name_en = name_en;
        this.description_en = description_en;
        this.phone = phone;
        this.map = map;
        this.tour = tour;
    }

    public String getSid() {
        return sid;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Language codes other than "uz" and "en" select the default name field.
     */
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
        return mName;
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
        return mDesc;
    }

    public String getPhone() {
        return phone;
    }

    public String getMap() {
        return map;
    }

    public String getTour() {
        return tour;
    }

}
