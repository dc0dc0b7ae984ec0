/* Stand-in for the lidroid xUtils ORM's WhereBuilder, which no registry serves. */
package com.lidroid.sn.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append(column).append(' ').append(op).append(" ?");
        // A null value is bound as the text "null" here; xUtils writes IS NULL instead.
        args.add(String.valueOf(toColumnValue(value)));
        return this;
    }

    /** A Date is stored as epoch milliseconds and a boolean as 1 or 0. */
    public static Object toColumnValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value;
    }

    public String getClause() {
        return clause.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
