/*
 * Maps CctvCfg objects to and from the CctvCfg table, and returns that table's CREATE and INSERT
 * SQL as strings. Every column is TEXT and serverIp is the only primary key column, so the key
 * clause and the existence check both rely on serverIp alone. The one-letter overrides only cast
 * the generic h model to CctvCfg and hand it to the typed methods. The column order serverIp,
 * userName, password, httpPort is shared by the CREATE TABLE text, the INSERT text and
 * bindToStatement, and must stay the same in all three.
 */
package ralbetix.ecv.ecvmonitoring.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.d.a.j;
import com.raizlabs.android.dbflow.d.a.m;
import com.raizlabs.android.dbflow.e.h;
import com.raizlabs.android.dbflow.e.i;

public final class CctvCfgAdapter extends i {



    public CctvCfgAdapter(com.raizlabs.android.dbflow.config.c databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public h a() {
        return createModel();
    }


    @Override
    public void a(ContentValues contentValues, h model) {
        // Insert values and content values are filled the same way, through bindToInsertValues and
        // then bindToContentValues.
        bindToInsertValues(contentValues, (CctvCfg) model);
    }

    /**
     * Each field is stored under its back-quoted column key. A null field is written with putNull,
     * so the column is set to SQL NULL instead of being left out of the values.
     */
    public final void bindToContentValues(ContentValues values, CctvCfg model) {
        if (model.serverIp != null) {
            values.put("`serverIp`", model.serverIp);
        } else {
            values.putNull("`serverIp`");
        }

        if (model.userName != null) {
            values.put("`userName`", model.userName);
        } else {
            values.putNull("`userName`");
        }

        if (model.password != null) {
            values.put("`password`", model.password);
        } else {
            values.putNull("`password`");
        }

        if (model.httpPort != null) {
            values.put("`httpPort`", model.httpPort);
        } else {
            values.putNull("`httpPort`");
        }
    }

    @Override
    public void a(Cursor cursor, h model) {
        loadFromCursor(cursor, (CctvCfg) model);
    }

    /**
     * Loads the contents of the Cursor into the given model
     *
     * @param cursor     The cursor
     * @param model      The model
     */
    public final void loadFromCursor(Cursor cursor, CctvCfg model) {
        // Column names are looked up without quotes. When the cursor lacks the column,
        // getColumnIndex returns -1, and that case is handled like a SQL NULL: the field is set to
        // null. A partial projection therefore gives a model with nulls rather than an exception.
        int index_serverIp = cursor.getColumnIndex("serverIp");
        if (index_serverIp != -1 && !cursor.isNull(index_serverIp)) {
            model.serverIp = cursor.getString(index_serverIp);
        } else {
            model.serverIp = null;
        }

        int index_userName = cursor.getColumnIndex("userName");
        if (index_userName != -1 && !cursor.isNull(index_userName)) {
            model.userName = cursor.getString(index_userName);
        } else {
            model.userName = null;
        }

        int index_password = cursor.getColumnIndex("password");
        if (index_password != -1 && !cursor.isNull(index_password)) {
            model.password = cursor.getString(index_password);
        } else {
            model.password = null;
        }

        int index_httpPort = cursor.getColumnIndex("httpPort");
        if (index_httpPort != -1 && !cursor.isNull(index_httpPort)) {
            model.httpPort = cursor.getString(index_httpPort);
        } else {
            model.httpPort = null;
        }
    }

    @Override
    public void a(com.raizlabs.android.dbflow.e.a.e statement, h model, int start) {
        bindToStatement(statement, (CctvCfg) model, start);
    }

    /**
     * Binds the model's values to the insert statement
     *
     * @param sqLiteStatement THe output SQLiteStatement
     * @param model           The model
     * @param start           The position to start
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.e.a.e sqLiteStatement, CctvCfg model, int start) {
        // Indexes are 1-based and offset by start. With start 0, serverIp binds at 1 and httpPort
        // at 4, matching the four ? placeholders of the INSERT text in e(). Null fields go to the
        // single-argument a overload instead of the value overload.
        if (model.serverIp != null) {
            sqLiteStatement.a(start + 1, model.serverIp);
        } else {
            sqLiteStatement.a(start + 1);
        }
        if (model.userName != null) {
            sqLiteStatement.a(start + 2, model.userName);
        } else {
            sqLiteStatement.a(start + 2);
        }
        if (model.password != null) {
            sqLiteStatement.a(start + 3, model.password);
        } else {
            sqLiteStatement.a(start + 3);
        }
        if (model.httpPort != null) {
            sqLiteStatement.a(start + 4, model.httpPort);
        } else {
            sqLiteStatement.a(start + 4);
        }
    }

    @Override
    public boolean b(h model) {
        return exists((CctvCfg) model);
    }

    /**
     * @param model The model.
     * @return true if a model exists in the DB by specific conditions of the object given.
     */
    public final boolean exists(CctvCfg model) {
        // The chain is built from CctvCfg.class and the serverIp clause. The model counts as
        // existing when the long the chain yields is above 0. A model with a null serverIp still
        // produces a clause built from that null.
        return new m(j.a(new com.raizlabs.android.dbflow.d.a.a.b[0])).a(CctvCfg.class)
                .a(getPrimaryConditionClause(model)).d() > 0L;
    }

    @Override
    public com.raizlabs.android.dbflow.d.a.e c(h model) {
        return getPrimaryConditionClause((CctvCfg) model);
    }

    /**
     * @return The primary conditional clause of this model
     */
    public final com.raizlabs.android.dbflow.d.a.e getPrimaryConditionClause(CctvCfg model) {
        // Only serverIp goes into the clause because it is the sole primary key column declared in
        // d().
        com.raizlabs.android.dbflow.d.a.e clause = com.raizlabs.android.dbflow.d.a.e.h();
        clause.a(CctvCfgProperties.serverIpProperty.a(model.serverIp));
        return clause;
    }

    @Override
    public final String b() {
        return "`CctvCfg`";
    }

    @Override
    public final String d() {
        // Rows are unique per serverIp value. The other three columns have no constraints and
        // accept NULL.
        return "CREATE TABLE IF NOT EXISTS `CctvCfg`(`serverIp` TEXT,`userName` TEXT,`password` TEXT,`httpPort` TEXT, PRIMARY KEY(`serverIp`));";
    }

    @Override
    public final String e() {
        // The placeholder order here fixes the positions that bindToStatement binds to.
        return "INSERT INTO `CctvCfg`(`serverIp`,`userName`,`password`,`httpPort`) VALUES (?,?,?,?)";
    }

    @Override
    public final Class<CctvCfg> g() {
        return CctvCfg.class;
    }

    /**
     * Creates an instance of CctvCfg.
     *
     * @return A new instance of CctvCfg.
     */
    public final CctvCfg createModel() {
        // Returns a model with all four fields null, which loadFromCursor then fills.
        return new CctvCfg();
    }

    /**
     * Puts the fields of the model into the given {@link ContentValues}.
     *
     * @param contentValues The {@link ContentValues} to fill
     * @param model         The model to read from.
     */
    public final void bindToInsertValues(ContentValues contentValues, CctvCfg model) {
        bindToContentValues(contentValues, model);
    }

}
