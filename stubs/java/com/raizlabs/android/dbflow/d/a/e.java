// Stand-in for DBFlow's ConditionGroup: conditions joined with AND, values kept as parameters.
package com.raizlabs.android.dbflow.d.a;

import java.util.ArrayList;
import java.util.List;

public class e {

    private final List<l> conditions = new ArrayList<>();

    /** clause() */
    public static e h() {
        return new e();
    }

    /** and(condition) */
    public e a(l condition) {
        conditions.add(condition);
        return this;
    }

    /** the WHERE text, or null when there are no conditions */
    public String query() {
        if (conditions.isEmpty()) return null;
        StringBuilder sql = new StringBuilder();
        for (l condition : conditions) {
            if (sql.length() > 0) sql.append(" AND ");
            sql.append(condition.query());
        }
        return sql.toString();
    }

    public String[] args() {
        List<String> args = new ArrayList<>();
        for (l condition : conditions) {
            if (condition.value() != null) args.add(String.valueOf(condition.value()));
        }
        return args.toArray(new String[0]);
    }
}
