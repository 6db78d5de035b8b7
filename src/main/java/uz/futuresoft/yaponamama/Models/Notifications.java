/*
 * Holds one stored notification with a unique sid, a title, a text and a date, all kept as strings
 * exactly as given. The no-argument constructor lets Sugar ORM rebuild instances from rows.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class Notifications extends SugarRecord {

    @Unique
    private String sid;
    private String title, text, date;

    public Notifications() {

    }

    public Notifications(String sid, String title, String text, String date) {
        this.sid = sid;
        this.title = title;
        this.text = text;
        this.date = date;
    }

    public String getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

}
