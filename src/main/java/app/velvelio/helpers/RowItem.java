/*
 * Declares an empty class with no fields or methods.
 */
package app.velvelio.helpers;

public class RowItem {}
