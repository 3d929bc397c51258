/*
 * Builds, for a list of entities, a list of their primary keys and a matching string of
 * comma-separated "?" placeholders for a parameterised query. The constructor runs generate once.
 * addObject only extends the list, so generate must be called again before the keys or
 * placeholders reflect the new object.
 */
package com.bralador.asq.database;

import com.bralador.asq.database.entities.GenericEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametersGenerator<T extends GenericEntity> {
    private final List<Object> primaryKeys = new ArrayList<>();
    private final List<T> objects;
    private String query;

    public ParametersGenerator(final List<T> objects) {
        this.objects = objects;
        generate();
    }

    /**
     * Copies the varargs into an ArrayList because Arrays.asList alone gives a fixed-size list,
     * and addObject would then fail on it.
     */
    public ParametersGenerator(final T... objects) {
        this(new ArrayList<>(Arrays.asList(objects)));
    }

    public List<Object> getPrimaryKeys() {
        return primaryKeys;
    }

    public String getQuestionMarks() {
        return query;
    }

    public List<T> getObjects() {
        return objects;
    }

    public Object[] getPrimaryKeysAsArray() {
        return primaryKeys.toArray();
    }

    public void addObject(final T object) {
        objects.add(object);
    }

    /**
     * Example: three objects give "?,?,?" and their three keys in list order, while an empty list
     * gives "" and no keys.
     */
    public final void generate() {
        // Clearing first stops repeated calls from appending the same keys twice.
        primaryKeys.clear();
        final StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < objects.size(); i++) {
            final T object = objects.get(i);
            primaryKeys.add(object.getPrimaryKey());

            if (i == 0) {
                sb.append('?');
            } else {
                sb.append(",?");
            }
        }
        this.query = sb.toString();
    }
}
