/*
 * Records sids in Sugar ORM, each with an account id. has reports whether any row holds the given
 * sid, ignoring the account id.
 */
package uz.futuresoft.yaponamama.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

public class Favorites extends SugarRecord {

    @Unique
    private String sid;
    private long acountid;

    public Favorites() {
    }

    public Favorites(String sid, long acountid) {
        this.sid = sid;
        this.acountid = acountid;
    }

    public static boolean has(String uuid) {
        return Select.from(Favorites.class).where(Condition.prop("sid").eq(uuid)).first() != null;
    }

}
