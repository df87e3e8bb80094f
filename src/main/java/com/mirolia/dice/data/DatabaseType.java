package com.mirolia.dice.data;

/**
 * Defines the supported database backends.
 */
public enum DatabaseType {
    /**
     * Exactly two backends exist; anything else has no matching constant.
     */
    SQLITE,
    MYSQL
}
