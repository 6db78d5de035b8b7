/*
 * Persists a group in Sugar ORM with a parent sid, localized names, image, position and an
 * included flag. getName picks the name for the current language and falls back to the default
 * name. hasSubGroups counts stored groups whose parent is this group's sid.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import uz.futuresoft.yaponamama.Utils.Application;

public class Groups extends SugarRecord {

    @Unique
    private String sid;
    private String parent, name, name_uz, name_en, image;
    private long position;
    private int included;

    public Groups() {
    }

    public Groups(String sid, String parent, String name, String name_uz, String name_en, String image, long position, int included) {
        this.sid = sid;
        this.parent = parent;
        this.name = name;
        this.name_uz = name_uz;
        this.name_en = name_en;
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
        // A null or empty localized name falls back to name; e.g. "en" with an empty name_en
        // returns name.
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
     * Only children with included equal to 1 count, so a group whose children all hold another
     * included value reports none.
     */
    public boolean hasSubGroups() {
        return SugarRecord.count(Groups.class, "parent=? and included=1", new String[]{sid}) != 0;
    }

}
