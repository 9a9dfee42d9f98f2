/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package app.velvelio.entities.responses;

@SuppressWarnings("unused")
public class NtFormListItemResponse {
}
