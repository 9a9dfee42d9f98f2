/*
 * Hands the system the authenticator binder for the app's account type. onCreate builds one
 * Authenticator with the service as its context, and onBind returns that authenticator's binder.
 * The authenticator answers token requests with the token SettingsDAC holds and reports no
 * features. Every other request gives null, except editProperties, which throws.
 */
package app.velvelio.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.velvelio.DAC.SettingsDAC;

/**
 * Autenticador de las cuentas de tipo app.velvelio (res/xml/authenticator.xml). Sin él el sistema no
 * acepta la cuenta que SettingsDAC.getAccount crea con addAccountExplicitly, y ninguna
 * sincronización corre. La cuenta se crea desde la app, así que no ofrece pantallas propias.
 */
public class VelvelioAuthenticatorService extends Service {

    /**
     * Built in onCreate, which the service lifecycle runs before any onBind.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    public static class Authenticator extends AbstractAccountAuthenticator {

        private final Context context;

        public Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Any attempt to edit this account type's properties fails with this exception rather
            // than getting an empty answer.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // The null bundle carries neither an intent nor a result, so no screen is offered for
            // adding an account here.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        /**
         * The token is the one saved at login (SettingsDAC.updateAuthToken stores the same value).
         */
        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            // The answer is given at once, with no KEY_INTENT, so no login screen is shown. The
            // token is read from settings again on every request.
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, new SettingsDAC(context).getToken());
            return result;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // Any list of features, even an empty one, is answered as not supported.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
