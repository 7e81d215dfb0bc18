/*
 * Marker interface for sign-in clients; it adds nothing to ServiceApi.Client.
 */
package app.auth.signin;

import api.ServiceApi;

public interface SignInApiOptions extends ServiceApi.Client {
}
