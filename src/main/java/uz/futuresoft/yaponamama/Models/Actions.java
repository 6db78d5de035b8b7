/*
 * Persists, through Sugar ORM, one record with a title, text and image in three language variants,
 * plus an integer position. The localized getters read the current language from
 * Application.localeManager on every call and pick the uz, en or default field. When the picked
 * value is null or empty they fall back to another field.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import uz.futuresoft.yaponamama.Utils.Application;

public class Actions extends SugarRecord {

    /**
     * Unique column, so no two stored rows can share a sid.
     */
    @Unique
    private String sid;
    private String title;
    private String text;
    private String image;

    private String title_uz;
    private String text_uz;
    private String image_uz;

    private String title_en;
    private String text_en;
    private String image_en;

    private int position;

    /**
     * No-argument constructor that Sugar ORM needs to build instances when reading rows.
     */
    public Actions() {

    }

    public Actions(String sid, String title, String text, String image, String title_uz, String text_uz, String image_uz, String title_en, String text_en, String image_en, int position) {
        this.sid = sid;
        this.title = title;
        this.text = text;
        this.image = image;

        this.title_uz = title_uz;
        this.text_uz = text_uz;
        this.image_uz = image_uz;

        this.title_en = title_en;
        this.text_en = text_en;
        this.image_en = image_en;

        this.position = position;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Falls back to title_uz, not title. With language "en" and an empty title_en the uz title is
     * returned. With "uz" and an empty title_uz the result stays null or empty.
     */
    public String getTitle() {
        String mTitle;
        switch (Application.localeManager.getLanguage()) {
            case "uz":
                mTitle = title_uz;
                break;
            case "en":
                mTitle = title_en;
                break;
            default:
                mTitle = title;
                break;
        }
        if (mTitle == null || mTitle.isEmpty())
            mTitle = title_uz;
        return mTitle;
    }

    /**
     * Unlike getTitle, this falls back to the default text field. For a language other than "uz"
     * or "en" it returns text whatever its value.
     */
    public String getText() {
        String mText;
        switch (Application.localeManager.getLanguage()) {
            case "uz":
                mText = text_uz;
                break;
            case "en":
                mText = text_en;
                break;
            default:
                mText = text;
                break;
        }
        if (mText == null || mText.isEmpty())
            mText = text;
        return mText;
    }

    public String getImage() {
        String mImg;
        switch (Application.localeManager.getLanguage()) {
            case "uz":
                mImg = image_uz;
                break;
            case "en":
                mImg = image_en;
                break;
            default:
                mImg = image;
                break;
        }
        if (mImg == null || mImg.isEmpty())
            mImg = image;
        return mImg;
    }

    public int getPosition() {
        return position;
    }

}
