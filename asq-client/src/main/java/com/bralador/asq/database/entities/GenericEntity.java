package com.bralador.asq.database.entities;

/**
 * Interface useable by every entity
 */
@FunctionalInterface
public interface GenericEntity {

    /**
     * If you can return numerous primary key values for your entity (which should not happen often), simply do something like that:
     * <pre><code>
     * return String.valueOf(first) + '|' + String.valueOf(second); // etc ...
     * </code></pre>
     *
     * Or return a list instead!
     *
     * @return the entity's primary key
     */
    Object getPrimaryKey();
}
