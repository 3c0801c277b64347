/*
 * Declares an empty public class in the database package, with no fields or methods.
 */
package com.solbevex.database;

public class DatabaseHelper
{
}
