/*
 * Checked exception with no message or cause, built through its one no-argument constructor.
 */
package app.velvelio.helpers.exceptions;

public class UnsettedAmazonCredentials extends Exception {

    public UnsettedAmazonCredentials()
    {
        super();
    }
}
